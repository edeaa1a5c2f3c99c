/*
 * Shows one user vocabulary card and lets the user switch it between viewing and editing: the
 * source word, language flag, image, sound button, translation rows and attribute rows.
 * newInstance stores the card and a scale in the arguments, onCreate reads them back, and
 * onViewCreated finds the views, wires the buttons, forces the view state, runs updateState and
 * then loadSource to build the cells. controllerState drives updateState, which toggles the edit
 * controls and, while editing, keeps one untagged trailing "fake" cell at the end of each list; a
 * cell's tag holds its entity, and a null tag marks the fake. Edits change the shared card entity
 * in memory and are written through AsyncTasks calling the sync manager, while okBtn or back runs
 * sync, which validates before it persists and flips back.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import ru.dortaria.engster.R;
import ru.dortaria.engster.animation.AnimationFactory;
import ru.dortaria.engster.animation.FlipAnimation;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.view.MyEditText;
import ru.dortaria.engster.view.MyFrameLayout;
import ru.dortaria.engster.view.TranslationCell;

/**
 * Receives MyEditText back and enter callbacks for the title and attribute fields, and
 * TranslationCell callbacks for plus, minus, key, editor-action and focus events on translation
 * rows.
 */
public class UserCardFragment extends BaseController implements MyEditText.MyEditTextDelegate,
		TranslationCell.TranslationCellListener {

	/**
	 * In EDIT, updateState shows the editing controls; VIEW is read-only; in BLOCK, updateState
	 * only tags editBtn as "blocked" so that editBtnPressed ignores it, and it leaves the layout
	 * untouched.
	 */
	public static final int MCC_STATE_EDIT = 1;
	public static final int MCC_STATE_VIEW = 2;
	public static final int MCC_STATE_BLOCK = 3;
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String PARAM_CARD = "card";
	private static final String PARAM_INITIAL_SCALE = "scale";
	private static final String PARAM_CARD_CACHE_INDEX = "card_cache_index";

	/**
	 * Scale applied to rootFrameLayout in onViewCreated; onCreate overwrites this default with the
	 * argument value.
	 */
	float initialScale = 1.0f;

	/**
	 * The card being shown; every edit mutates this one object, and background tasks reach it
	 * through getSourceCard.
	 */
	private CDCardEntity cdCardEntity;
	private MyFrameLayout rootFrameLayout;
	private ScrollView scrollContentView;
	private LinearLayout cardContentView;
	private ImageView cardImageView;
	private ProgressBar imageProgress;
	private ImageButton playSoundBtn;
	private MyEditText cardTitleText;
	private ImageView cardLanguageView;
	private Button editBtn;
	private Button delBtn;
	private Button okBtn;
	/**
	 * Set in onAttach from the parent; delBtnPressed hands the card to it.
	 */
	private UserCardDeleteListener cardDeleteListener;
	
	/**
	 * Current mode; flip and sync set it, and updateState reads it to decide what is visible and
	 * editable.
	 */
	int controllerState = MCC_STATE_VIEW;

	ArrayList<View> translateCells = new ArrayList<View>(10);
	ArrayList<View> attributeCells = new ArrayList<View>(10);
	/**
	 * Cast from getParentFragment in onCreate, so a parent of any other type makes that cast throw
	 * ClassCastException.
	 */
	UserCardsTabController parentController = null;

	/**
	 * Puts the card (as a Parcelable) and the scale into the arguments bundle, so onCreate reads
	 * them from there rather than from constructor state, which lets the fragment be recreated
	 * from its arguments.
	 */
	public static UserCardFragment newInstance(CDCardEntity card, float scale) {
		UserCardFragment userCardFragment = new UserCardFragment();
		Bundle args = new Bundle();
		args.putParcelable(PARAM_CARD, card);
		args.putFloat(PARAM_INITIAL_SCALE, scale);
		userCardFragment.setArguments(args);
		return userCardFragment;
	}

	/*
	 * ### FIELDS ### # GETTERS #
	 */
	public MyFrameLayout getRootLayout() {
		return this.rootFrameLayout;
	}

	private CDCardEntity getSourceCard() {
		return this.cdCardEntity;
	}

	/*
	 * 
	 * #####################---------------------#####################
	 * ##################### #LIFE CYCLE# #####################
	 * #####################---------------------#####################
	 * 
	 * %ATATCHING%
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The delete listener is resolved here, before any view exists, so delBtnPressed can use
		// it once the buttons are wired.
		cardDeleteListener = getParentAsListener(UserCardDeleteListener.class);
	}

	/* %CREATING% */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.parentController = (UserCardsTabController) getParentFragment();
		// Both typefaces are built here, before any view is created; bookTF is later applied to
		// the title field and to every inflated attribute cell.
		bookTF = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OfficinaSerifBookC.otf");
		boldTF = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OfficinaSerifBoldC.otf");

        cdCardEntity = getArguments().getParcelable(PARAM_CARD);
        initialScale = getArguments().getFloat(PARAM_INITIAL_SCALE);
	}

	/* %STARTING% */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_user_card, container, false);
	}

	/* %VIEW_CREATED% */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		cardImageView = (ImageView) getView().findViewById(R.id.mclImageIV);
		imageProgress = (ProgressBar) getView().findViewById(R.id.image_progress);
		playSoundBtn = (ImageButton) getView().findViewById(R.id.mclPlayBtn);
		cardTitleText = (MyEditText) getView().findViewById(R.id.mclWordTitleET);
		rootFrameLayout = (MyFrameLayout) view.findViewById(R.id.mclScaleMFL);
		// Applies the initial scale before first layout so the card appears at that size from the
		// first frame.
		rootFrameLayout.setScaleBoth(initialScale);
		scrollContentView = (ScrollView) view.findViewById(R.id.mclContentSV);
		cardContentView = (LinearLayout) view.findViewById(R.id.mclContentLLV);
		cardLanguageView = (ImageView) view.findViewById(R.id.mclFlagImg);
		editBtn = (Button) view.findViewById(R.id.mclEditBtn);
		delBtn = (Button) view.findViewById(R.id.mclDelBtn);
		okBtn = (Button) view.findViewById(R.id.mclOkBtn);
		// On the first pre-draw the scroll view has its real height, so the content's minimum
		// height is set to the scroll view's inner height, making the content fill the visible
		// area; for example, a height of 800 with paddings of 16 and 16 gives 768. The listener
		// removes itself, so this runs once, and requestLayout makes the new minimum take effect.
		scrollContentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						UserCardFragment.this.cardContentView.setMinimumHeight(
								scrollContentView.getHeight()
										- scrollContentView.getPaddingTop()
										- scrollContentView
												.getPaddingBottom());
						UserCardFragment.this.scrollContentView
								.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						rootFrameLayout.requestLayout();
						return true;
					}
				});

		playSoundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCardFragment.this.playBtnPressed(v);
			}
		});

		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCardFragment.this.editBtnPressed(v);
			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCardFragment.this.delBtnPressed(v);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCardFragment.this.okBtnPressed(v);
			}
		});

		cardTitleText.setDelegate(this);
		cardTitleText.setTypeface(bookTF);

		// The fragment always opens in view mode; updateState runs before loadSource, so the cells
		// loadSource adds are already built non-editable by addTranslationCell(false, ...) and
		// addEmptyAC(false).
		controllerState = MCC_STATE_VIEW;
		updateState();
		loadSource();
	}

	/**
	 * Brings every control in line with controllerState: header buttons, title editability, the
	 * attribute block, each translation and attribute cell, the dividers, and the trailing fake
	 * cells. It runs after loadSource's initial setup and again from flip at the end of the first
	 * half of the animation.
	 */
	public void updateState() {
		editBtn.setTag(controllerState == MCC_STATE_BLOCK ? "blocked"
				: "unblocked");

		// In BLOCK only the tag above changes, which leaves the current layout as it is.
		if (controllerState != MCC_STATE_BLOCK) // else - do nothing
		{
			// get layouts to manage
			LinearLayout wordLLV = (LinearLayout) getView().findViewById(
					R.id.mclWordLLV);
			LinearLayout attrLLV = (LinearLayout) getView().findViewById(
					R.id.mclAttributesLLV);
			LinearLayout transContainerLLV = (LinearLayout) getView()
					.findViewById(R.id.mclTranslateLLV);
			LinearLayout attrContainerLLV = (LinearLayout) getView()
					.findViewById(R.id.mclAttributesContainerLLV);
			View tetBB = getView().findViewById(R.id.mclWordTitleLLV)
					.findViewById(R.id.etbbInputBottomFL);

			// calculate state vars
			boolean edit = (controllerState == MCC_STATE_EDIT);
			// The attribute block shows in edit mode, or in view mode when the container holds a
			// real attribute: more than one child, or one child with a tag. For example, a
			// container holding only one untagged fake cell stays hidden in view mode.
			boolean attr = edit
					|| (attrContainerLLV.getChildCount() > 1 ||
							// watch out for fake cell
							(attrContainerLLV.getChildCount() == 1 && attrContainerLLV
									.getChildAt(0).getTag() != null));

			// edit/view main titles
			editBtn.setVisibility(edit ? View.GONE : View.VISIBLE);
			delBtn.setVisibility(edit ? View.VISIBLE : View.GONE);
			okBtn.setVisibility(edit ? View.VISIBLE : View.GONE);
			enableET(cardTitleText, edit);
			tetBB.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
			attrLLV.setVisibility(attr ? View.VISIBLE : View.GONE);
			wordLLV.setVisibility(View.VISIBLE);

			// change all cells...
			int i;
			// The first argument is the "last" flag of setIsEdit; here it is false for every row,
			// and the trailing fake row is fixed up below.
			for (i = 0; i < transContainerLLV.getChildCount(); ++i) {
				((TranslationCell) transContainerLLV.getChildAt(i))
						.setIsEdit(false, edit);
			}
			// Attribute children alternate cell, divider, cell (addEmptyAC puts a divider before
			// every cell except the first), so even indices are cells and odd indices are
			// dividers.
			for (i = 0; i < attrContainerLLV.getChildCount(); i += 2) {
				setEditableAC(attrContainerLLV.getChildAt(i), edit);
			}
			// Dividers show only in view mode; INVISIBLE in edit mode keeps their space so rows
			// don't shift.
			for (i = 1; i < attrContainerLLV.getChildCount(); i += 2) {
				View devider = attrContainerLLV.getChildAt(i);
				devider.setVisibility(controllerState == MCC_STATE_VIEW ? View.VISIBLE
						: View.INVISIBLE);
			}

			// including fake cells
			TranslationCell lastTC = null;
			if (transContainerLLV.getChildCount() != 0) {
				lastTC = (TranslationCell) transContainerLLV
						.getChildAt(transContainerLLV.getChildCount() - 1);
			}
			// In edit mode the list must end with one untagged fake cell: an existing one is
			// reused and given its plus button, otherwise a new one is appended. Outside edit mode
			// the fake is hidden, not removed, so it can be reused on the next edit.
			if (edit) {
				if (lastTC != null && lastTC.getTag() == null) {
					lastTC.updateButtons(true, true);
					lastTC.setVisibility(View.VISIBLE);
				} else {
					addFakeTranslationCell();
				}
			} else {
				if (lastTC != null && lastTC.getTag() == null) {
					lastTC.setVisibility(View.GONE);
				}
			}

			View lastAC = null;
			if (attrContainerLLV.getChildCount() != 0) {
				lastAC = attrContainerLLV.getChildAt(attrContainerLLV
						.getChildCount() - 1);
			}
			// Same rule for attributes: reuse or append the untagged trailing cell in edit mode,
			// hide it otherwise.
			if (edit) {
				if (lastAC != null && lastAC.getTag() == null) {
					setLastAC(lastAC, true);
					lastAC.setVisibility(View.VISIBLE);
				} else
					addFakeAC();
			} else {
				if (lastAC != null && lastAC.getTag() == null) {
					lastAC.setVisibility(View.GONE);
					// remove last devider
					View childAt = (attrContainerLLV.getChildCount() > 1 ? attrContainerLLV
							.getChildAt(attrContainerLLV.getChildCount() - 2)
							: null);
					if (childAt != null) {
						childAt.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// add (fake === invisible but logical subview!) cells
	private void addFakeTranslationCell() {
		// A fake row is editable, has no source entity and therefore no tag, and is marked last so
		// it shows the plus button.
		addTranslationCell(true, null, true);
	}

	/**
	 * The tag is set only when a source entity is given, so a cell built without one stays
	 * untagged and counts as the fake row.
	 */
	private void addTranslationCell(boolean edit, CDTranslationEntity source,
			boolean last) {
		TranslationCell cell = new TranslationCell(getActivity());
		cell.setListener(this);
		cell.setEditTextDelegate(this);
		cell.setIsEdit(last, edit);

		if (source != null) {
			cell.setText(source.text);
			cell.setTag(source);
		}

		LinearLayout containerLLV = (LinearLayout) getView().findViewById(
				R.id.mclTranslateLLV);
		containerLLV.addView(cell);
	}

	/**
	 * Appends an editable, untagged attribute cell and switches it to the last-cell button layout,
	 * with plus shown and minus hidden.
	 */
	public View addFakeAC() {
		View aCell = addEmptyAC(true);
		setLastAC(aCell, true);
		return aCell;
	}

	/**
	 * Adds an attribute cell at the end of the container, preceded by a divider unless the
	 * container is empty. Adding to an empty container gives [cell], and adding again gives [cell,
	 * divider, cell]. The null tag means the cell has no attribute entity yet.
	 */
	public View addEmptyAC(boolean edit) {
		View aCell = inflateAttributeCell();
		aCell.setTag(null);
		LinearLayout containerLLV = (LinearLayout) getView().findViewById(
				R.id.mclAttributesContainerLLV);

		if (containerLLV.getChildCount() != 0) // to prevent devider on
												// beginning
		{
			// The divider starts visible only in view mode, which matches the rule updateState
			// applies to odd children.
			View devider = inflateDevider(containerLLV);
			devider.setVisibility(controllerState == MCC_STATE_VIEW ? View.VISIBLE
					: View.INVISIBLE);
		}

		containerLLV.addView(aCell);

		if (edit) {
			setEditableAC(aCell, true);
		}

		return aCell;
	}

	/**
	 * The last row offers plus, for adding; every other row offers minus, for removing.
	 */
	public void setLastTC(View cell, boolean last) {
		ImageButton plusBtn = (ImageButton) cell.findViewById(R.id.mclTcPlusIBtn);
		ImageButton minusBtn = (ImageButton) cell.findViewById(R.id.mclTcMinusIBtn);
		plusBtn.setVisibility(last ? View.VISIBLE : View.GONE);
		minusBtn.setVisibility(!last ? View.VISIBLE : View.GONE);
	}

	/**
	 * Toggles the input underlines, the minus buttons and field editability. Both plus buttons are
	 * hidden on every call; setLastAC is what shows them, and only for the trailing cell.
	 */
	public void setEditableAC(View cell, boolean edit) {
		EditText attrET = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		View aetBB = cell.findViewById(R.id.mclAcAttributeLLV).findViewById(
				R.id.etbbInputBottomFL);
		EditText valueET = (EditText) cell.findViewById(R.id.mclAcValueET);
		View vetBB = cell.findViewById(R.id.mclAcValueLLV).findViewById(
				R.id.etbbInputBottomFL);
		ImageButton apBtn = (ImageButton) cell.findViewById(R.id.mclAcApIBtn);
		ImageButton amBtn = (ImageButton) cell.findViewById(R.id.mclAcAmIBtn);
		ImageButton vpBtn = (ImageButton) cell.findViewById(R.id.mclAcVpIBtn);
		ImageButton vmBtn = (ImageButton) cell.findViewById(R.id.mclAcVmIBtn);
		if (edit) {
			aetBB.setVisibility(View.VISIBLE);
			vetBB.setVisibility(View.VISIBLE);
			amBtn.setVisibility(View.VISIBLE);
			vmBtn.setVisibility(View.VISIBLE);
		} else {
			aetBB.setVisibility(View.INVISIBLE);
			vetBB.setVisibility(View.INVISIBLE);
			amBtn.setVisibility(View.GONE);
			vmBtn.setVisibility(View.GONE);
		}
		enableET(attrET, edit);
		enableET(valueET, edit);
		apBtn.setVisibility(View.GONE);
		vpBtn.setVisibility(View.GONE);
	}

	/**
	 * A last cell shows only the plus buttons and any other cell only the minus buttons, for both
	 * the name and the value fields.
	 */
	public void setLastAC(View cell, boolean last) {
		ImageButton apBtn = (ImageButton) cell.findViewById(R.id.mclAcApIBtn);
		ImageButton amBtn = (ImageButton) cell.findViewById(R.id.mclAcAmIBtn);
		ImageButton vpBtn = (ImageButton) cell.findViewById(R.id.mclAcVpIBtn);
		ImageButton vmBtn = (ImageButton) cell.findViewById(R.id.mclAcVmIBtn);

		apBtn.setVisibility(last ? View.VISIBLE : View.GONE);
		amBtn.setVisibility(last ? View.GONE : View.VISIBLE);
		vpBtn.setVisibility(last ? View.VISIBLE : View.GONE);
		vmBtn.setVisibility(!last ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds the content from the card: flag, title, translation rows, attribute rows, attribute
	 * block visibility, image and sound. It returns early without a card, without a translations
	 * list, or without a view, so in those cases attributes are not loaded either.
	 */
	public void loadSource() {
		CDCardEntity source = getSourceCard();

		if (source == null || source.translations == null || getView() == null) {
			return;
		}

		cardLanguageView.setImageResource(
				LangManager.getInstance().getLang(source.lang).getImageRes());

		LinearLayout wordsLLV = (LinearLayout) getView().findViewById(
				R.id.mclTranslateLLV);
		LinearLayout attrsLLV = (LinearLayout) getView().findViewById(
				R.id.mclAttributesContainerLLV);

		cardTitleText.setText(source.source);
		// Existing rows are removed first so repeated calls don't duplicate cells.
		wordsLLV.removeAllViews();

		// load translations
		for (CDTranslationEntity word : source.translations) {
			addTranslationCell(false, word, false);
		}

		// load attributes
		attrsLLV.removeAllViews();
		if (source.attributes != null && source.attributes.size() != 0) {
			for (CDAttributeEntity attr : source.attributes) {
				View aCell = addEmptyAC(false);
				loadAttribute(aCell, attr);
			}
		}
		LinearLayout attrBlockLLV
				= (LinearLayout) getView().findViewById(R.id.mclAttributesLLV);
		// Visibility here follows only the card's attribute list; updateState recomputes it from
		// the container on the next mode change.
		boolean attrVisibale = (source.attributes != null && source.attributes.size() != 0);
		attrBlockLLV.setVisibility(!attrVisibale ? View.GONE : View.VISIBLE);

		updateImage(source.image);
		updateSound();

		// The sound is downloaded only when the card names a sound and has no loaded sound entity
		// yet; the result arrives in soundDownloadDelegate.
		if (source.sound != null && source.sound.length() != 0 && source.cdSound == null) {
			AppManager.defaultManager().networkManager.downloadSoundAsync(source, soundDownloadDelegate);
		}
	}

	/**
	 * An empty path or the literal text "null" shows the placeholder drawable right away.
	 * Otherwise the image loader fills cardImageView, and the progress bar is shown at load start
	 * and hidden on completion or failure.
	 */
	private void updateImage(String path) {
		if (!TextUtils.isEmpty(path) && ! path.equals("null")) {
			ImageLoader.getInstance().displayImage(path,
					new ImageViewAware(cardImageView, false),
					options,
					new SimpleImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							imageProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageProgress.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							imageProgress.setVisibility(View.INVISIBLE);
						}
					});
		} else {
			imageProgress.setVisibility(View.INVISIBLE);
			cardImageView.setImageResource(R.drawable.image_fake);
		}
	}

	/**
	 * Handles the result of downloadSoundAsync; failure is ignored, leaving the play button as
	 * updateSound last set it.
	 */
	private NetworkManager.CDSoundDownloaderInterface soundDownloadDelegate = new NetworkManager.CDSoundDownloaderInterface() {

		@Override
		public void cdSoundDownloadingFailed() {
		}

		@Override
		public void cdSoundDownloadedSuccess(final CDCardEntity card, final CDSoundEntity cdSound) {
		// The result is applied only while the fragment still has a view; it links card and sound
		// both ways, refreshes the play button, and in the background deletes any stored sound for
		// the card before inserting the new one, so the two calls must stay in that order.
		if (UserCardFragment.this.getView() != null) {
			card.cdSound = cdSound;
			cdSound.card = card;
			cdSound.card_id = card._id;
			updateSound();

			AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					AppManager.defaultManager().cdManager.removeSoundByCardId(card._id);
					AppManager.defaultManager().cdManager.insertSound(cdSound);
					return null;
				}
			};
			task.execute();
			}
		}
	};

	/**
	 * The play button shows only when the card holds sound data of non-zero length; INVISIBLE
	 * keeps its space in the layout.
	 */
	public void updateSound(){
		CDCardEntity source = getSourceCard();
		if (source.cdSound != null && source.cdSound.data != null && source.cdSound.data.length != 0) {
			playSoundBtn.setVisibility(View.VISIBLE);
		} else {
			playSoundBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Tagging the cell with the entity marks it as a real attribute, which updateState and
	 * attrCellFocusBreak rely on.
	 */
	public void loadAttribute(View aCell, CDAttributeEntity source) {
		if (aCell == null || source == null) {
			return;
		}

		aCell.setTag(source);
		EditText nameET = (EditText) aCell.findViewById(R.id.mclAcAttributeET);
		EditText valueET = (EditText) aCell.findViewById(R.id.mclAcValueET);

		nameET.setText(source.name);
		valueET.setText(source.value);
	}

	/**
	 * The divider is added to its parent before its layout params are touched, because a new View
	 * has no layout params until addView assigns defaults. It is 1dp tall, rounded; for example,
	 * density 2.0 gives 2.0 + 0.5 = 2.5, truncated to 2 px. It has 2dp margins above and below,
	 * and every divider gets the same id.
	 */
	public View inflateDevider(ViewGroup superView) {
		View devider = new View(getActivity());
		superView.addView(devider);
		devider.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		devider.getLayoutParams().height = (int) (0.5f + dipToPixels(1.0f));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) devider
				.getLayoutParams();
		lp.setMargins(0, pixelsFromDip(2.0f), 0, pixelsFromDip(2.0f));
		devider.setBackgroundColor(Color.rgb(50, 49, 49));
		devider.setId("devider".hashCode());
		return devider;
	}

	/**
	 * Converts dp to fractional pixels using the activity's current display density.
	 */
	public float dipToPixels(float dipValue) {
		DisplayMetrics metrics = getActivity().getResources()
				.getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example, 2dp
	 * at density 1.5 is 3.0 + 0.5, truncated to 3.
	 */
	public int pixelsFromDip(float dipValue) {
		return (int) (0.5f + dipToPixels(dipValue));
	}

	
	
	/*
	 * #####################---------------------#####################
	 * ##################### #FRAGMENT_LIFE# #####################
	 * #####################---------------------#####################
	 */
	@Override
	public void onDestroyView() {
		// The two lists are cleared along with the view so they keep no references to destroyed
		// cells.
		super.onDestroyView();
		this.translateCells.clear();
		this.attributeCells.clear();
	}

	/* #UTILS# */
	public void enableET(EditText et, boolean enabled) {
		if (et != null) {
			et.setFocusable(enabled);
			et.setFocusableInTouchMode(enabled);
			et.setClickable(enabled);
			et.setLongClickable(enabled);
		}
	}

	/* #USER_ACTIONS_LISTENERS# */

	public void playBtnPressed(View v) {
        // Plays the sound named on the card through the shared sound manager.
        AppManager.defaultManager().soundManager.playSound(getSourceCard().sound);
	}

	public void editBtnPressed(View v) {
		// The tag is the "blocked" or "unblocked" string written by updateState. The state becomes
		// EDIT at once and is set again when flip's first half ends.
		if (!v.getTag().equals("blocked")) {
			flip(true);
			controllerState = MCC_STATE_EDIT;
		}
	}

	/**
	 * Two-step 3D flip of the whole card: the outgoing half rotates away while scaling down, and
	 * when it ends the incoming half starts. The state is set and updateState swaps the controls
	 * at the turn, so the change happens while the card is edge-on. The centre uses integer
	 * division; a width of 301 gives 150.
	 */
	public void flip(final boolean edit) {
		final float centerX = getView().getWidth() / 2;
		final float centerY = getView().getHeight() / 2;
        final AnimationFactory.FlipDirection inDirection = edit ? AnimationFactory.FlipDirection.RIGHT_LEFT
                : AnimationFactory.FlipDirection.LEFT_RIGHT;
        AnimationFactory.FlipDirection outDirection = edit ? AnimationFactory.FlipDirection.RIGHT_LEFT
                : AnimationFactory.FlipDirection.LEFT_RIGHT;
		
		final Animation outFlip = new FlipAnimation(
				outDirection.getStartDegreeForFirstView(),
				outDirection.getEndDegreeForFirstView(), centerX, centerY,
				0.7f, FlipAnimation.ScaleUpDownEnum.SCALE_DOWN);
		// Each half takes 250 ms, so a full flip takes 500 ms; fillAfter keeps the final rotation
		// applied once the animation ends.
		outFlip.setDuration(250);
		outFlip.setFillAfter(true);
		outFlip.setInterpolator(new AccelerateInterpolator());
		outFlip.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation inFlip = new FlipAnimation(
						inDirection.getStartDegreeForSecondView(),
						inDirection.getEndDegreeForSecondView(), centerX,
						centerY, 0.7f, FlipAnimation.ScaleUpDownEnum.SCALE_UP);
				inFlip.setDuration(250);
				inFlip.setFillAfter(true);
				inFlip.setInterpolator(new DecelerateInterpolator());
				getView().startAnimation(inFlip);
				controllerState = edit ? MCC_STATE_EDIT : MCC_STATE_VIEW;
				
				updateState();
			}
		});
		getView().startAnimation(outFlip);
	}

	/**
	 * Confirming edits runs the same path as the back button in edit mode.
	 */
	public void okBtnPressed(View v) {
		sync();
	}

	/**
	 * Copies the title into the card and marks the card unsynchronized only if it changed, then
	 * validates in order: title, at least one translation, each translation, each attribute. The
	 * first failure shows a toast and returns, leaving the card in edit mode. On success it writes
	 * the card in the background and flips back to view.
	 */
	public void sync() {
		final CDCardEntity source = getSourceCard();
		if (!cardTitleText.getText().toString().equals(source.source)) {
			source.source = cardTitleText.getText().toString();
			source.isSynchronized = false;
		}
		LinearLayout containerLLV = (LinearLayout) getView().findViewById(
				R.id.mclTranslateLLV);
		lastSubview(containerLLV);

		boolean cardValid = validateCard(source);
		if (!cardValid) {
			Toast.makeText(getActivity(), R.string.invalid_title,
					Toast.LENGTH_SHORT).show();
			return;
		}

		boolean translationExists = source.translations != null
				&& source.translations.size() != 0;
		if (translationExists) {
			for (int i = 0, count = source.translations.size(); i < count; ++i) {
				CDTranslationEntity word = source.translations.get(i);
				boolean validTranslation = validateTranslation(word);
				if (!validTranslation) {
					// The reported position is 1-based, so the first bad translation is reported
					// as 1.
					Toast.makeText(
							getActivity(),
							App.instance.getString(
									R.string.invalid_translaton_format, i + 1),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.no_translations,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (source.attributes != null && source.attributes.size() != 0) {
			for (int i = 0, count = source.attributes.size(); i < count; ++i) {
				CDAttributeEntity attr = source.attributes.get(i);
				boolean validAttr = validateAttribute(attr);
				if (!validAttr) {
					Toast.makeText(
							getActivity(),
							App.instance.getString(
									R.string.invalid_attribute_format, i + 1),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		// The background updateCard passes true, unlike syncTitle, which passes false.
		AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AppManager.defaultManager().syncManager.updateCard(getSourceCard(), true);
				return null;
			}
		};
		task.execute();

		flip(false);
		// The state becomes VIEW immediately, even though flip also sets it when its first half
		// ends.
		controllerState = MCC_STATE_VIEW;
	}

	/**
	 * Returns true, consuming the back press, whenever the card is in edit mode, even if sync
	 * rejects the input and stays in edit mode; in view or block mode it returns false so the
	 * caller handles back.
	 */
	public boolean backBtnPressed() {
		boolean response = true;
		if (controllerState == MCC_STATE_EDIT) {
			sync();
		} else {
			response = false;
		}

		return response;
	}

	public void delBtnPressed(View v) {
		// Deleting is delegated entirely; nothing is removed from the layout or storage here.
		cardDeleteListener.deleteUserCard(getSourceCard());
	}

	/* #HELPERS# */

	public int indexOfSubview(LinearLayout llv, View cell) {
		int idx = -1;
		for (int i = 0, count = llv.getChildCount(); i < count; ++i) {
			View subview = llv.getChildAt(i);
			if (subview == cell) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Returns null for an empty layout instead of failing on index -1.
	 */
	public View lastSubview(LinearLayout llv) {
		int count = llv.getChildCount();
		return count != 0 ? llv.getChildAt(count - 1) : null;
	}

	/**
	 * Returns null for any index outside 0 to childCount-1.
	 */
	public View viewAtIndex(LinearLayout llv, int idx) {
		return (idx >= 0 && idx < llv.getChildCount()) ? llv.getChildAt(idx)
				: null;
	}

	/* #VALIDATORS# */

	public boolean validateTranslation(CDTranslationEntity word) {
		return !(word == null || word.text == null || word.text.length() == 0 || word.text
				.length() < 2);
	}

	/**
	 * Both name and value must be non-null and at least two characters long; for example, name
	 * "of" with value "x" fails on the value.
	 */
	public boolean validateAttribute(CDAttributeEntity attr) {
		return !(attr == null || attr.name == null || attr.value == null
				|| attr.name.length() == 0 || attr.value.length() == 0
				|| attr.value.length() < 2 || attr.name.length() < 2);
	}

	/**
	 * The card's source word must be non-null and at least two characters long.
	 */
	public boolean validateCard(CDCardEntity card) {
		return !(card == null || card.source == null
				|| card.source.length() == 0 || card.source.length() < 2);
	}

	/* #COLLECTIONS_MANAGERS# */

	public void updateTranslation(TranslationCell cell) {
		if (cell == null) {
			return;
		}

		final CDTranslationEntity trans = (CDTranslationEntity) cell.getTag();
		if (trans == null) {
			return;
		}

		trans.isSynchronized = false;
		trans.text = cell.getText();
		AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AppManager.defaultManager().syncManager.updateTranslation(trans);
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Removes the row from the layout, deletes the entity in the background, drops it from the
	 * card's translations, and records it in removedTrs, which is created on first use. The entity
	 * is then detached, with card null and card_id -1.
	 */
	public void removeTranslationCell(View tCell) {
		CDCardEntity source = getSourceCard();
		LinearLayout llv = (LinearLayout) tCell.getParent();
		llv.removeView(tCell);
		final CDTranslationEntity word = (CDTranslationEntity) tCell.getTag();

		AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AppManager.defaultManager().syncManager.rmTranslation(word);
				return null;
			}
		};
		task.execute();

		source.translations.remove(word);
		if (source.removedTrs == null) {
			source.removedTrs = new ArrayList<CDTranslationEntity>(5);
		}
		source.removedTrs.add(word);

		word.card = null;
		word.card_id = -1;
	}

	/**
	 * Removes the cell and the divider that follows it. The divider at idx+1 goes first so that
	 * idx still points at the cell; for [c0, d, c1, d, c2], removing c1 at index 2 removes index
	 * 3, then index 2. A cell not found in the container is ignored.
	 */
	public void removeAttributeCell(View aCell) {
		LinearLayout containerLLV = (LinearLayout) aCell.getParent();
		int idx = indexOfSubview(containerLLV, aCell);
		if (idx == -1 || containerLLV == null) {
			return;
		}

		if (idx + 1 < containerLLV.getChildCount()) {
			containerLLV.removeViewAt(idx + 1);
		}
		try {
			containerLLV.removeViewAt(idx);
		} catch (NullPointerException npe) {
		}

		final CDAttributeEntity attr = (CDAttributeEntity) aCell.getTag();
		AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The background task sets the card links on the entity and calls removeAttribute
				// only for an attribute that has a stored id.
				attr.remote_card_id = getSourceCard().remote_id;
				attr.card = getSourceCard();
				if (attr._id != CDAttributeEntity.CDAE_NO_ID) {
					AppManager.defaultManager().syncManager.removeAttribute(attr);
				}
				return null;
			}
		};
		task.execute();

		// Moves the attribute from the card's list to removedAttrs, which is created on first use,
		// and detaches it using the no-card id constant.
		CDCardEntity source = getSourceCard();
		source.attributes.remove(attr);
		if (source.removedAttrs == null) {
			source.removedAttrs = new ArrayList<CDAttributeEntity>(5);
		}
		source.removedAttrs.add(attr);

		attr.card = null;
		attr.card_id = CDAttributeEntity.CDAE_NO_CARD_ID;
	}

	/* #AC#AC#AC#AC#AC# */
	public void addAttribute(View aCell, final String name, final String value) {
		CDCardEntity source = getSourceCard();

		setLastAC(aCell, false);
		CDAttributeEntity attribute = new CDAttributeEntity();
		attribute.name = name;
		attribute.value = value;
		aCell.setTag(attribute);

		addFakeAC();

		attribute.card = source;
		attribute.card_id = source._id;

		if (source.attributes == null) {
			source.attributes = new ArrayList<CDAttributeEntity>(10);
		}
		source.attributes.add(attribute);

	}

	/**
	 * Turns the trailing fake row into a real translation. The row is tagged before the new fake
	 * is appended, so updateTCs sees the new fake as the last, untagged row and skips it. The
	 * entity is linked to the card's local and remote ids, added to the card's list (created on
	 * first use), and inserted in the background.
	 */
	public void addTranslation(final View tCell, final String text) {
		final CDCardEntity source = getSourceCard();
		final CDTranslationEntity word = new CDTranslationEntity();
		setLastTC(tCell, false);

		tCell.setTag(word);
		addFakeTranslationCell();
		updateTCs();

		word.text = text;
		word.card = source;
		word.card_id = source._id;
		word.remote_card_id = source.remote_id;

		if (source.translations == null) {
			source.translations = new ArrayList<CDTranslationEntity>(10);
		}
		source.translations.add(word);
		AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AppManager.defaultManager().syncManager.insertTranslation(word);
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Strips one trailing "." or ";" from every real row, skipping the trailing fake; for example,
	 * "cat." becomes "cat" and "dog;" becomes "dog". The suffix appended is empty, so only the
	 * strip takes effect.
	 */
	public void updateTCs() {
		LinearLayout containerLLV = (LinearLayout) getView().findViewById(
				R.id.mclTranslateLLV);
		TranslationCell lastCell = (TranslationCell) lastSubview(containerLLV);
		boolean empty = (lastCell == null || lastCell.getTag() == null);
		int count = containerLLV.getChildCount() - (empty ? 1 : 0);
		for (int i = 0; i < count; ++i) {
			TranslationCell cell = (TranslationCell) containerLLV.getChildAt(i);
			String text = cell.getText();

			String suffix = "";
			if (text.endsWith(".")) {
				cell.setText(text.substring(0,
						text.length() - ".".length())
						+ suffix);
			} else if (text.endsWith(";")) {
				cell.setText(text.substring(0,
						text.length() - ";".length()) + suffix);
			}
		}
	}

	/* #ATTRIBUTE_CELL# */
	public View inflateAttributeCell() {

		final View cell = getLayoutInflater(this.getArguments()).inflate(
				R.layout.mcl_attribute_cell, null, false);
		final EditText aiET = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		final ImageButton apBtn = (ImageButton) cell.findViewById(R.id.mclAcApIBtn);
		final ImageButton amBtn = (ImageButton) cell.findViewById(R.id.mclAcAmIBtn);
		final EditText viET = (EditText) cell.findViewById(R.id.mclAcValueET);
		final ImageButton vpBtn = (ImageButton) cell.findViewById(R.id.mclAcVpIBtn);
		final ImageButton vmBtn = (ImageButton) cell.findViewById(R.id.mclAcVmIBtn);

		aiET.setTypeface(bookTF);
		viET.setTypeface(bookTF);

		apBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attributePlusBtnPressed(cell);
			}
		});

		amBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attributeMinusBtnPressed(cell);
			}
		});

		vpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				valuePlusBtnPressed(cell);
			}
		});

		vmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				valueMinusBtnPressed(cell);
			}
		});

		aiET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				attributeTvFocussed(cell, hasFocus);
			}
		});

		viET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				valueTvFocussed(cell, hasFocus);
			}
		});

		aiET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return attrnameEditted(cell, actionId, event);
			}
		});

		viET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return attrvalueEditted(cell, actionId, event);
			}
		});

		MyEditText attrMET = (MyEditText) aiET;
		MyEditText valMET = (MyEditText) viET;

		attrMET.setDelegate(this);
		valMET.setDelegate(this);
		return cell;
	}

	/* #AC#ACSUBVIEW_ACTIONS# */

	public void attributePlusBtnPressed(View cell) {
		EditText et = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		RootActivity ra = (RootActivity) getActivity();
		ra.showKeybord(et);
	}

	/**
	 * Clears the name field and the entity's name. The cell is removed when the value text is
	 * empty and the cell is tagged, or when the value text is null.
	 */
	public void attributeMinusBtnPressed(View cell) {
		EditText attrET = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		EditText valET = (EditText) cell.findViewById(R.id.mclAcValueET);
		attrET.setText("");

		CDAttributeEntity attr = (CDAttributeEntity) cell.getTag();
		if (attr != null) {
			attr.name = null;
		}

		if (valET.getText() == null || (valET.getText().length() == 0 && attr != null)) {
			removeAttributeCell(cell);
		}
	}

	/**
	 * Opens the keyboard on the value field, like the plus button for the name.
	 */
	public void valuePlusBtnPressed(View cell) {
		EditText et = (EditText) cell.findViewById(R.id.mclAcValueET);
		RootActivity ra = (RootActivity) getActivity();
		ra.showKeybord(et);
	}

	/**
	 * Clears the value field and the entity's value, and removes the cell when the name text is
	 * empty too.
	 */
	public void valueMinusBtnPressed(View cell) {
		EditText attrET = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		EditText valueET = (EditText) cell.findViewById(R.id.mclAcValueET);

		valueET.setText("");
		CDAttributeEntity attr = (CDAttributeEntity) cell.getTag();
		if (attr != null) {
			attr.value = null;
		}

		if (attrET.getText() == null || attrET.getText().length() == 0) {
			removeAttributeCell(cell);
		}
	}

	/**
	 * Commits a cell when focus leaves it. Both fields empty on a tagged cell removes it. Any text
	 * on an untagged cell creates the attribute, passing null for an empty field; for example,
	 * typing only "color" gives addAttribute(cell, "color", null). Any text on a tagged cell
	 * copies both texts into the entity, marks it unsynchronized and updates it in the background.
	 */
	public void attrCellFocusBreak(View cell) {
		EditText attrET = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		EditText valueET = (EditText) cell.findViewById(R.id.mclAcValueET);

		final boolean attrNULL = (attrET.getText() == null || attrET.getText()
				.length() == 0);
		final boolean valueNULL = (valueET.getText() == null || valueET
				.getText().length() == 0);

		if (attrNULL && valueNULL) {
			if (cell.getTag() != null) {
				removeAttributeCell(cell);
			}
		} else {
			if (cell.getTag() == null) {
				addAttribute(cell, attrNULL ? null : attrET.getText()
						.toString(), valueNULL ? null : valueET.getText()
						.toString());
			} else if (cell.getTag() != null) {
				final CDAttributeEntity attr = (CDAttributeEntity) cell.getTag();
				attr.name = attrET.getText().toString();
				attr.value = valueET.getText().toString();
				attr.isSynchronized = false;
				AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						AppManager.defaultManager().syncManager.updateAttribute(attr);
						return null;
					}
				};
				task.execute();
			}
		}
	}

	/**
	 * While the name field has focus it is centred and the value part is hidden; losing focus
	 * restores both and commits the cell.
	 */
	public void attributeTvFocussed(View cell, boolean focussed) {
		EditText et = (EditText) cell.findViewById(R.id.mclAcAttributeET);
		et.setGravity(focussed ? Gravity.CENTER : Gravity.LEFT);

		LinearLayout valueLLV = (LinearLayout) cell
				.findViewById(R.id.mclAcValueLLV);
		valueLLV.setVisibility(focussed ? View.GONE : View.VISIBLE);
		if (!focussed) {
			attrCellFocusBreak(cell);
		}
	}

	/**
	 * Mirror of attributeTvFocussed for the value field; on focus loss it also hides the keyboard
	 * after committing.
	 */
	public void valueTvFocussed(View cell, boolean focussed) {
		EditText et = (EditText) cell.findViewById(R.id.mclAcValueET);
		et.setGravity(focussed ? Gravity.CENTER : Gravity.RIGHT);

		LinearLayout attrLLV = (LinearLayout) cell
				.findViewById(R.id.mclAcAttributeLLV);
		attrLLV.setVisibility(focussed ? View.GONE : View.VISIBLE);

		if (!focussed) {
			attrCellFocusBreak(cell);
		}

		if (!focussed) {
			RootActivity ra = (RootActivity) getActivity();
			ra.hideKeyboard();
		}
	}

	/**
	 * Back on the title writes it immediately; back on any other field only clears focus, which
	 * makes that field's focus listener commit the cell. Returning false leaves the key to its
	 * normal handling.
	 */
	@Override
	public boolean metBackPressed(MyEditText met) {
		if (met.getId() == R.id.mclWordTitleET) {
			syncTitle(met);
		} else {
			met.clearFocus();
		}
		return false;
	}

	/**
	 * Enter gets no special handling and is passed on.
	 */
	@Override
	public boolean metEnterPressed(MyEditText met) {
		return false;
	}

	/**
	 * Saves the title straight away with no validation, unlike sync, and writes the card in the
	 * background with false as the second argument.
	 */
	public void syncTitle(EditText et) {
		CDCardEntity source = getSourceCard();
		source.source = et.getText().toString();
		source.isSynchronized = false;
		AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AppManager.defaultManager().syncManager.updateCard(getSourceCard(), false);
				return null;
			}
		};
		task.execute();

	}

	/**
	 * Treats Enter key-up, IME Done or IME Next as finishing the name. It hides the keyboard and
	 * clears focus, which triggers attributeTvFocussed and so commits the cell. Returning true
	 * consumes the action.
	 */
	public boolean attrnameEditted(View ac, int actionId, KeyEvent keyevent) {
		boolean b0 = keyevent != null && keyevent.getAction() == KeyEvent.ACTION_UP
				&& keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		boolean b1 = actionId == EditorInfo.IME_ACTION_DONE;
		boolean b2 = actionId == EditorInfo.IME_ACTION_NEXT;

		boolean response = b0 || b1 || b2;

		if (response) {
			RootActivity ra = (RootActivity) getActivity();
			ra.hideKeyboard();
			ac.findViewById(R.id.mclAcAttributeET).clearFocus();
		}

		return response;
	}

	/**
	 * Same rule for the value field; clearing its focus triggers valueTvFocussed.
	 */
	public boolean attrvalueEditted(View ac, int actionId, KeyEvent keyevent) {
		boolean b0 = keyevent != null && keyevent.getAction() == KeyEvent.ACTION_UP
				&& keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		boolean b1 = actionId == EditorInfo.IME_ACTION_DONE;
		boolean b2 = actionId == EditorInfo.IME_ACTION_NEXT;

		boolean response = b0 || b1 || b2;

		if (response) {
			RootActivity ra = (RootActivity) getActivity();
			ra.hideKeyboard();
			ac.findViewById(R.id.mclAcValueET).clearFocus();
		}

		return response;
	}

	/* #ETC# */
	@Override
	public String toString() {
		CDCardEntity source = getSourceCard();
		return String.format("[MyCardController source=%s]",
				source == null ? "no" : Integer.toString(source._id));
	}

	public boolean isEdit() {
		return this.controllerState == MCC_STATE_EDIT;
	}

	/* #TRANSLATION_CELL_DELEGATE_METHODS# */
	@Override
	public void translatePlusBtnPressed(TranslationCell cell) {
		RootActivity ra = (RootActivity) getActivity();
		ra.showKeybord(cell.getEditText());
	}

	@Override
	public void translateMinusBtnPressed(TranslationCell cell) {
		removeTranslationCell(cell);
	}

	/**
	 * Consumes only the Enter key-down, routing it to translateEnterPressed, which currently does
	 * nothing.
	 */
	@Override
	public boolean translateKeyPressed(TranslationCell cell, int keycode,
			KeyEvent keyevent) {
		boolean response = false;
		if (keyevent.getAction() == KeyEvent.ACTION_DOWN
				&& keycode == KeyEvent.KEYCODE_ENTER) {

			translateEnterPressed(cell);
			response = true;
		}
		return response;
	}

	@Override
	public void translateEnterPressed(TranslationCell cell) {
	}

	/**
	 * Same completion rule as the attribute fields: Enter key-up, Done or Next hides the keyboard
	 * and clears the row's focus, which leads to translateCellFocused.
	 */
	@Override
	public boolean translateEditted(TranslationCell cell, int actionId,
			KeyEvent event) {
		boolean b0 = event != null && event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		boolean b1 = actionId == EditorInfo.IME_ACTION_DONE;
		boolean b2 = actionId == EditorInfo.IME_ACTION_NEXT;

		boolean response = b0 || b1 || b2;

		if (response) {
			RootActivity ra = (RootActivity) getActivity();
			ra.hideKeyboard();
			cell.clearInputFocus();
		}

		return response;
	}

	/**
	 * On focus loss a non-empty tagged row is updated, an empty tagged row is removed, and a
	 * non-empty untagged row becomes a new translation. For example, the fake row holding "house"
	 * skips updateTranslation (it has no tag) and goes through addTranslation. With an empty
	 * suffix, focus gain rewrites the same text.
	 */
	@Override
	public void translateCellFocused(TranslationCell cell, boolean hasFocus) {
		String suffix = "";

		String text = cell.getText();
		if (hasFocus) {
			if (text != null && text.endsWith(suffix)) {
				cell.setText(text.substring(0, text.length() - suffix.length()));
			}
		} else {
			if (text != null && text.length() != 0) {
				updateTranslation(cell);
				cell.setText(text + suffix);
			}

			if (cell.getTag() != null && (text == null || text.length() == 0)) {
				removeTranslationCell(cell);
			}

			if (cell.getTag() == null && text != null && text.length() != 0) {
				addTranslation(cell, text);
			}
		}
	}

	/*
	 * #####################---------------------#####################
	 * ##################### # STATIC # #####################
	 * #####################---------------------#####################
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cloneFrom(App.options)
			.showImageOnLoading(R.drawable.image_fake)
			.showImageOnFail(R.drawable.image_fake)
			.showImageForEmptyUri(R.drawable.image_fake)
			.build();
	/**
	 * Assigned in onCreate; inflateAttributeCell and onViewCreated read bookTF, so they must run
	 * after it.
	 */
	Typeface bookTF = null;
	Typeface boldTF = null;

    /**
     * Implemented by the parent resolved in onAttach; it receives the card when the delete button
     * is pressed.
     */
    public interface UserCardDeleteListener{
        void deleteUserCard(CDCardEntity card);
    }

}
