package ru.dortaria.engster.controller;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDHistoryEntity;
import ru.dortaria.engster.database.CDImageEntity;
import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.fragments.callbacks.TrainingTabControllerCallback;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.remote.async.PostQuestionResult;
import ru.dortaria.engster.utils.Globals;
import ru.dortaria.engster.utils.Log;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.TrainingManager;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;
import ru.dortaria.engster.view.PatternMaskedInputField;

public class AnswerPrintController extends BaseController implements CoreDataManager.CDManagerListener {

	//region->Constants

	public static AnswerPrintController newInstance(TrainingTabControllerCallback callback) {
		return new AnswerPrintController();
	}

	/**
	 * Для загрузки другого вопроса и отображения его на экранах
	 */
	public void loadNextQuestion() {
		// The random pick must come first because loadQuestion reads getCurrentQuestion;
		// showQuestionView then returns to the answer panel, so this needs the views to be bound.
		TrainingManager.getInstance().nextRandomQuestion();
		loadQuestion();
		showQuestionView();
	}

	/**
	 * Состояния отображения
	 * APC_STATE_ANSWER - Отображаются пользовательские вьюшки
	 * APC_STATE_RESULT - результат проверки ответа, пользователь нажал ОК
	 */
	public final static int APC_STATE_ANSWER = 1;
	public final static int APC_STATE_RESULT = 2;
	/**
	 * Starts from the app-wide App.options and shows the placeholder drawable both when loading
	 * fails and when the URI is empty.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cloneFrom(App.options)
			.showImageOnFail(R.drawable.image_fake)
			.showImageForEmptyUri(R.drawable.image_fake)
			.build();
	//endregion

	//region->Variables
	//ui
	private ImageButton playSoundButton;
	private ProgressBar imageProgress;
	private ProgressBar imageAnswerProgress;
	private Button checkBtn, iDontKnowBtn, continueBtn;
	private TextView answerStatusTextView, userAnswerTextView, translationTextView;
	/**
	 * Holds 0 until onViewCreated sets APC_STATE_ANSWER; updateState treats any value other than
	 * APC_STATE_ANSWER as the result state.
	 */
	public int controllerState = 0;                                    //Состояния отображения
	private ScrollView aplAnwerSV;
	private ScrollView aplResultSV;
	/**
	 * Card behind the shown question; when it is null, answered and loadCdSound fall back to
	 * rqLoaded.
	 */
	private CDCardEntity sourceCard = null;
	private NetworkManager.ResponseQuestion sourceRQ = null;            //вопрос
	/**
	 * Differs from sourceRQ in that it is set only when a server question is actually displayed;
	 * soundLoaded compares the two by identity.
	 */
	private NetworkManager.ResponseQuestion rqLoaded = null;            //rq который загружен на экранах
	private ImageView flagImageView;
	/**
	 * Set by lockTrainingScreen only for users who are not logged in, set unconditionally by
	 * lockLearnScreen, and cleared only by phoneDetached.
	 */
	public boolean isScreenLocked = false;
	boolean is404 = false;
	boolean requestBlocked = false;
	private PatternMaskedInputField patternInputField;

	//endregion
	private ImageView questionImageView;
	private ImageView answerImageView;
	private FrameLayout aplImageFL;
	private FrameLayout aplrImageFL;

	//region->Methods
	//region->LifeCycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeCdmListener in onDestroy, so the listener lives only as long as the
		// controller.
		AppManager.defaultManager().cdManager.addCdmListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.answer_print_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		aplImageFL = (FrameLayout) view.findViewById(R.id.aplImageFL);
		aplrImageFL = (FrameLayout) view.findViewById(R.id.aplrImageFL);

		flagImageView = (ImageView) view.findViewById(R.id.aplFlagIV);
		patternInputField = (PatternMaskedInputField) view.findViewById(R.id.pattern_input_field);
		// Set before loadNextQuestion at the end of this method, so the first question starts in
		// the answer state.
		controllerState = APC_STATE_ANSWER;
		playSoundButton = (ImageButton) view.findViewById(R.id.aplrPlayIBtn);
		playSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the CDQuestion stored by loadQuestion, so the sound played belongs to
				// the card loaded last.
				CDQuestion question = (CDQuestion) v.getTag();
				AppManager.defaultManager().soundManager.playSound(question.card.sound);
			}
		});
		imageProgress = (ProgressBar) view.findViewById(R.id.image_progress);
		imageAnswerProgress = (ProgressBar) view.findViewById(R.id.image_answer_progress);
		iDontKnowBtn = (Button) view.findViewById(R.id.aplIdnBtn);

		answerStatusTextView = (TextView) view.findViewById(R.id.aplrRWTV);
		userAnswerTextView = (TextView) view.findViewById(R.id.aplrYouAnswerTV);
		aplAnwerSV = (ScrollView) view.findViewById(R.id.aplAnswerSV);
		aplResultSV = (ScrollView) view.findViewById(R.id.aplResultSV);

		questionImageView = (ImageView) view.findViewById(R.id.aplImageIV);
		answerImageView = (ImageView) view.findViewById(R.id.aplrImageIV);
		// Enter in the input field submits through inputKeyPressedListener, the same path as the
		// check button.
		patternInputField.setKeyListener(inputKeyPressedListener);
		checkBtn = (Button) view.findViewById(R.id.aplCheckBtn);
		translationTextView = (TextView) view.findViewById(R.id.aplrTranslationTV);
		//кнопки
		iDontKnowBtn.setOnClickListener(answerButtonPressed);
		checkBtn.setOnClickListener(answerButtonPressed);
		continueBtn = (Button) view.findViewById(R.id.aplrContinueBtn);
		continueBtn.setOnClickListener(continuteClickListener);

		//шрифты
		TextView titleTV = (TextView) view.findViewById(R.id.aplTranslateTitleTV);
		// The font is created from assets once; the other text views reuse it by reading titleTV's
		// typeface.
		titleTV.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf"));
		((TextView) view.findViewById(R.id.aplSourceTextTV)).setTypeface(titleTV.getTypeface());
		userAnswerTextView.setTypeface(titleTV.getTypeface());
		// The status line takes the button's typeface, not the serif font.
		answerStatusTextView.setTypeface(iDontKnowBtn.getTypeface());
		((TextView) view.findViewById(R.id.aplrSourceTV)).setTypeface(titleTV.getTypeface());
		((TextView) view.findViewById(R.id.aplrStatTV)).setTypeface(titleTV.getTypeface());
		translationTextView.setTypeface(titleTV.getTypeface());

		// Runs last because loadQuestion writes into every view bound above.
		loadNextQuestion();
	}
	//endregion

	private void loadQuestion() {
		CDQuestion question = TrainingManager.getInstance().getCurrentQuestion();
		// With no current question nothing on screen changes.
		if (question != null) {
			String source;
			// Prompt and expected answer depend on direction. Example: RUS2ENG with card.source
			// "cat" and trans.text "кошка" gives prompt "кошка", expected "cat", and a hidden
			// sound button.
			if (question.direction == CDHistoryEntity.CDHE_DIRECTION_ENG2RUS)
				source = question.card.source;
			else source = question.trans.text;
			String translation;
			if (question.direction == CDHistoryEntity.CDHE_DIRECTION_RUS2ENG)
				translation = question.card.source;
			else translation = question.trans.text;
			loadSourceFrom(source, translation);
			translationTextView.setText(translation);
			playSoundButton.setVisibility(question.direction == CDHistoryEntity.CDHE_DIRECTION_RUS2ENG ? View.GONE : View.VISIBLE);
			playSoundButton.setTag(question);
			updateFlag(question.card.lang);
			// True when the word to type is the card's source, and only then is the question image
			// shown.
			boolean toSource = question.direction == CDHistoryEntity.CDHE_DIRECTION_RUS2ENG;
			// Both frames are shown by default; only the question frame is hidden below when
			// toSource is false.
			aplImageFL.setVisibility(View.VISIBLE);
			aplrImageFL.setVisibility(View.VISIBLE);
			String imageUrl = question.card.image;
			// The literal string "null" counts as no image, the same as an empty URL.
			if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("null")) {
				answerImageView.setVisibility(View.VISIBLE);
				questionImageView.setVisibility(View.VISIBLE);
				// The same ImageViews are reused for every card, so they are cleared to keep the
				// previous picture off screen while the new one loads.
				questionImageView.setImageBitmap(null);
				answerImageView.setImageBitmap(null);
				if (toSource) {
					// Only this load drives both progress bars; on success it loads the same URI
					// into the answer view as well.
					ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(questionImageView, false), options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							imageProgress.setVisibility(View.VISIBLE);
							imageAnswerProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							imageProgress.setVisibility(View.INVISIBLE);
							imageAnswerProgress.setVisibility(View.INVISIBLE);
							ImageLoader.getInstance().displayImage(imageUri, new ImageViewAware(answerImageView, false), options);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							imageProgress.setVisibility(View.INVISIBLE);
							imageAnswerProgress.setVisibility(View.INVISIBLE);
						}
					});
				} else {
					aplImageFL.setVisibility(View.GONE);
				}
				// The result view gets the image in both directions, while the question view gets
				// it only when toSource is true.
				ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(answerImageView, false), options);

			} else {
				// Without an image, both spinners are hidden and both views show the placeholder.
				imageProgress.setVisibility(View.INVISIBLE);
				imageAnswerProgress.setVisibility(View.INVISIBLE);
				questionImageView.setImageResource(R.drawable.image_fake);
				answerImageView.setImageResource(R.drawable.image_fake);
			}
			AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_question_screen);
		}
	}

	/**
	 * Установка вопроса, пришедшего из push
	 */
	public void setSourceRQFromPush(NetworkManager.ResponseQuestion rq) {
		// Sets both fields, so the push question counts as displayed without going through
		// _loadSourceFromRQ.
		rqLoaded = rq;
		sourceRQ = rq;
	}

	/**
	 * Установка вопроса
	 *
	 * @param rq - вопрос
	 */
	public void setSourceRQ(NetworkManager.ResponseQuestion rq) {
		// Only stores the question; it reaches the screen when _loadSourceFromRQ runs.
		sourceRQ = rq;
	}

	/**
	 * ResponseQuestion, который использовался при инициализации
	 */
	public NetworkManager.ResponseQuestion sourceRQ() {
		return sourceRQ;
	}

	/**
	 * Устанавливает rqLoaded
	 */
	public void setRqLoaded(NetworkManager.ResponseQuestion rq) {
		rqLoaded = rq;
	}

	/**
	 * Возвращает показанный вопрос
	 */
	public NetworkManager.ResponseQuestion rqLoaded() {
		return rqLoaded;
	}

	/**
	 * Обновление состава активных элементов интерфейса
	 */
	public void updateState() {
		// No-op before the view exists or after it is destroyed.
		if (getView() == null)
			return;
		// Exactly one of the two scroll views is visible, and the visible one is scrolled to the
		// top.
		aplAnwerSV.setVisibility(controllerState == APC_STATE_ANSWER ? View.VISIBLE : View.GONE);
		aplResultSV.setVisibility(controllerState != APC_STATE_ANSWER ? View.VISIBLE : View.GONE);
		if (controllerState == APC_STATE_ANSWER)
			aplAnwerSV.scrollTo(0, 0);
		else aplResultSV.scrollTo(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppManager.defaultManager().cdManager.removeCdmListener(this);
	}

	/**
	 * Помечает карточку показанного вопроса как отвеченную
	 */
	public void answered() {
		// Prefers sourceCard; otherwise marks the first cached card whose source and lang match
		// rqLoaded case-insensitively. With neither set, nothing is marked.
		if (sourceCard != null)
			sourceCard.isAnswered = true;
		else if (rqLoaded != null) {
			for (CDCardEntity card : TrainingManager.getInstance().getCardCache()) {
				if (card.source.equalsIgnoreCase(rqLoaded.source) && card.lang.equalsIgnoreCase(rqLoaded.lang)) {
					card.isAnswered = true;
					break;
				}
			}
		}
	}

	/**
	 * Пользователь нажал ОК
	 */
	public void okPressed() {
		AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_check_done);
		boolean learned = false;
		int count = Settings.getInstance().getInt("training_answered_count");
		long lastAnsweredTime = Settings.getInstance().getLong("training_last_answered_time");
		// 24*60*60*1000 = 86,400,000 ms fits in an int. If the last right answer is older than
		// that, the stored count is reset, but the local count keeps the value read above.
		boolean noAnswerFor1day = System.currentTimeMillis() - lastAnsweredTime > 24 * 60 * 60 * 1000;//1 day
		if (noAnswerFor1day) {
			Settings.getInstance().put("training_answered_count", 0);
		}
		hideKeyboard();
		CDQuestion question = TrainingManager.getInstance().getCurrentQuestion();
		String text = patternInputField.getTypedText();
		// Empty input only shows a toast: nothing is recorded and the answer panel stays up.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(getActivity(), R.string.toast_empty_word_entered, Toast.LENGTH_SHORT).show();
		} else {
			// Correctness is judged on the field's getText, while the emptiness test above uses
			// getTypedText.
			boolean rightAnswer = isAnswerRight(patternInputField.getText());
			answered(); //помечаем что был ответ на вопрос
			if (question != null) {
				// A word becomes learned on a right answer only if its history already holds a
				// right answer. Example: history [WRONG, RIGHT] plus a right answer now sets
				// learned.
				if (rightAnswer) {
					for (CDHistoryEntity entity : question.card.answers) {
						if (entity.answer == CDHistoryEntity.CDHE_ANSWER_RIGHT) {
							learned = true;
							break;
						}
					}
				}
				// question.answered creates question.answer, which the next calls use. It is added
				// to card.answers only after the scan above, so the current answer never counts
				// toward its own learned state.
				question.answered(rightAnswer ? CDHistoryEntity.CDHE_ANSWER_RIGHT : CDHistoryEntity.CDHE_ANSWER_WRONG, learned);//сохранение в ядре info о вопросе
				TrainingManager.getInstance().questionAnswered(question);//помещение в базу inf
				AppManager.defaultManager().syncManager.pushHistory(question.answer);
				question.card.answers.add(question.answer);
				new PostQuestionResult(question).execute();//добавление задания на отправку информации на сервер
			}
			// Cleared after recording, so a later isAnswerRight falls back to rqLoaded or returns
			// false.
			TrainingManager.getInstance().resetCurrentQuestion();
			// Does nothing unless a server question is displayed.
			postResult(rqLoaded, rightAnswer);//отправка в AsyncTask ResponseQuestion - отправка ответа на сервер
			updateCard(sourceCard);
			User user = UserController.getInstance().getUser();
			// Only right answers move the daily counter and the last-answered time; wrong answers
			// just increase the wrong count.
			if (rightAnswer) {
				user.incRight();
				count++;
				Settings.getInstance().put("training_last_answered_time", System.currentTimeMillis());
				Settings.getInstance().put("training_answered_count", count);
			} else user.incWrong();
			// The user is saved only in this learned branch.
			if (learned) {
				user.incLearned();
				user.incVocabulary();
				user.learnDate = new Date();
				UserController.getInstance().saveCurrentUser();
				int countLearnedWords = UserController.getInstance().getUser().countLearnedWords;
				// Analytics fires for each of the first ten learned words, with a pluralised
				// count; reaching exactly 10 sends one more event.
				if (countLearnedWords > 0 && countLearnedWords <= 10) {
					String eventName = getString(R.string.ga_word_learned_quantity,
							getResources().getQuantityString(R.plurals.answer_words_count_quantity,
									countLearnedWords, countLearnedWords));
					AppManager.defaultManager().analyticsManager.trackScreen(eventName);
					if (countLearnedWords == 10) {
						AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_duel_limit_reached);
					}
				}
			}
			TextView statTV = (TextView) getView().findViewById(R.id.aplrStatTV);
			statTV.setText(buildStatisticString(user));
			updateResultsView(rightAnswer, false);
			// Example: the stored count was 1 and the last right answer came an hour ago; a right
			// answer makes count 2 and locks the screen if the user is not logged in.
			if (learned || (count >= 2 && !noAnswerFor1day)) {
				AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_learn_daily_limit_reached);
				lockTrainingScreen();
			}
			// Clears the push question once it has been answered.
			TrainingManager.getInstance().setPushQuestion(null);
		}
	}

	public boolean isAnswerRight(String text) {
		CDQuestion question = TrainingManager.getInstance().getCurrentQuestion();
		// Input is lowercased with Locale.US and trimmed; the expected word is not trimmed.
		// Example: " Cat " becomes "cat" and matches card.source "Cat".
		String toBeChecked = text.toLowerCase(Locale.US).trim();
		boolean right = false;
		// A displayed server question wins over the TrainingManager question; with neither, the
		// answer is wrong.
		if (rqLoaded != null && rqLoaded.translation != null) {
			right = rqLoaded.translation.toLowerCase().equals(toBeChecked);
		} else if (question != null) {
			String testWord = question.direction == CDHistoryEntity.CDHE_DIRECTION_RUS2ENG ? question.card.source : question.trans.text;
			right = toBeChecked.equalsIgnoreCase(testWord);
		}
		return right;
	}

	public void updateCard(CDCardEntity card) {

	}

	/**
	 * Пользователь не знает вопрос (нажал I dont know)
	 */
	private void iDontKnow() {
		// Same recording path as okPressed, but with no empty-input check and no daily counter;
		// the answer always counts as wrong and is never learned.
		hideKeyboard();
		CDQuestion question = TrainingManager.getInstance().getCurrentQuestion();
		if (question != null) {
			question.answered(CDHistoryEntity.CDHE_ANSWER_IDN, false); //сохранение в ядре info о вопросе
			TrainingManager.getInstance().questionAnswered(question);
			AppManager.defaultManager().syncManager.pushHistory(question.answer);
			question.card.answers.add(question.answer);
			new PostQuestionResult(question).execute();
		}
		TrainingManager.getInstance().resetCurrentQuestion();
		answered();//помечаем что был ответ на вопрос
		// Unlike okPressed, this path sets controllerState to the result state.
		controllerState = APC_STATE_RESULT;
		postResult(rqLoaded, false);//отправка в AsyncTask ResponseQuestion - отправка ответа на сервер
		updateCard(sourceCard);
		User user = UserController.getInstance().getUser();
		user.incWrong();
		TextView statTV = (TextView) getView().findViewById(R.id.aplrStatTV);
		statTV.setText(buildStatisticString(user));
		// Hides the right/wrong status and the user-answer line.
		updateResultsView(false, true);
		TrainingManager.getInstance().setPushQuestion(null);
	}

	/**
	 * Отправка результата ответа на сервер
	 */
	public void postResult(final NetworkManager.ResponseQuestion rq, final boolean success) {
		// No-op for a null question. The network call runs in the background, and onPostExecute
		// runs on the UI thread, where parseQRR is called only when error equals NO_ERROR.
		if (rq != null) {
			AsyncTask<Void, Float, NetworkManager.QuestionResultResponse> resultTask = new AsyncTask<Void, Float, NetworkManager.QuestionResultResponse>() {
				@Override
				protected NetworkManager.QuestionResultResponse doInBackground(Void... params) {
					return AppManager.defaultManager().networkManager.postQuestionResult(rq, success);
				}

				@Override
				protected void onPostExecute(NetworkManager.QuestionResultResponse qrr) {
					super.onPostExecute(qrr);
					if (qrr.error == NetworkManager.NO_ERROR)
						parseQRR(qrr);
				}
			};
			resultTask.execute();
		}
	}

	/**
	 * Разбор вспомогательной инфы которую выдал сервер после результата вопроса
	 *
	 * @param qrr - ответ сервера
	 */
	public void parseQRR(NetworkManager.QuestionResultResponse qrr) {
		// A learned flag from the server leads to the same lock as a locally learned word.
		if (qrr.learned) {
			lockTrainingScreen();
		}
	}
	//endregion

	//region->screen locking
	private void lockTrainingScreen() {
		// Logged-in users are never locked by this path.
		if (!Utils.isUserLoggedIn()) {
			isScreenLocked = true;
		}
	}

	public void lockLearnScreen() {
		isScreenLocked = true;
		// Notifies the training tab with 9, the same value showNewCard compares against the tab's
		// controllerState.
		Globals.trainigTabStateChanged(9);
	}
	//endregion

	//region->Methods Set Visible for ResultView
	private void updateResultsView(boolean rightAnswer, boolean iDontKnow) {
		if (!iDontKnow) {
			int stringId = rightAnswer ? R.string.aplrRight : R.string.aplrWrong;
			Spanned fromHtml = Html.fromHtml(getActivity().getResources().getString(stringId));
			answerStatusTextView.setText(fromHtml);
		}

		answerStatusTextView.setVisibility(iDontKnow ? View.GONE : View.VISIBLE);
		userAnswerTextView.setVisibility(iDontKnow ? View.GONE : View.VISIBLE);
		aplAnwerSV.setVisibility(View.GONE);
		aplResultSV.setVisibility(View.VISIBLE);
		// The statistics line is shown only after a right answer.
		getView().findViewById(R.id.aplrStatTV).setVisibility(rightAnswer ? View.VISIBLE : View.GONE);
		AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_results);

	}

	private void showQuestionView() {
		aplAnwerSV.setVisibility(View.VISIBLE);
		aplResultSV.setVisibility(View.GONE);
		// Both panels are scrolled up so the next result also starts at the top.
		aplAnwerSV.fullScroll(ScrollView.FOCUS_UP);
		aplResultSV.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Изменение видимости результата ответа
	 *
	 * @param showResult - показать результат ответа
	 * @param iDontKnow  - пользователь нажал, что ему не изветно
	 */
	public void showResult(boolean showResult, boolean iDontKnow) {
		// Same visibility rules as updateResultsView, but with no text, statistics or analytics
		// changes.
		answerStatusTextView.setVisibility(iDontKnow ? View.GONE : View.VISIBLE);
		userAnswerTextView.setVisibility(iDontKnow ? View.GONE : View.VISIBLE);
		aplAnwerSV.setVisibility(showResult ? View.GONE : View.VISIBLE);
		aplResultSV.setVisibility(showResult ? View.VISIBLE : View.GONE);
	}
	//endregion

	//region->CDManagerListener
	@Override
	public void cdmInserted(List<CDCardEntity> list) {
		// Every insert, update or removal rebuilds the whole card cache; the list argument is not
		// read.
		TrainingManager.getInstance().fillCardCache();
	}

	@Override
	public void cdmUpdated(List<CDCardEntity> list) {
		TrainingManager.getInstance().fillCardCache();
	}

	@Override
	public void cdmRemoved(List<CDCardEntity> list) {
		TrainingManager.getInstance().fillCardCache();
	}
	//endregion

	//region->callbacks
	public boolean compareCardRQ(CDCardEntity card, NetworkManager.ResponseQuestion rq) {
		// Every language and source string must be non-null and non-empty before the
		// case-insensitive comparison of both pairs; otherwise the result is false.
		if (card != null && rq != null && card.lang != null && card.lang.length() != 0 && card.source != null && card.source.length() != 0 && rq.lang != null && rq.lang.length() != 0 && rq.source != null && rq.source.length() != 0) {
			if (rq.lang.equalsIgnoreCase(card.lang) && rq.source.equalsIgnoreCase(card.source))
				return true;
		}
		return false;
	}

	public void soundLoaded(CDSoundEntity cdSound) {
		// The sound is stored on sourceRQ either way, but the play button changes only when that
		// question is the one displayed.
		if (sourceRQ != null) {
			sourceRQ.cdSound = cdSound;
			if (sourceRQ == rqLoaded) {
				//load sound
				loadCdSound(cdSound);
			}
		}
	}

	private void loadSourceFrom(String source, String translation) {
		// Returns early on a null prompt or answer, and changes nothing until the view exists.
		if (source == null || translation == null)
			return;
		if (getView() != null) {
			Log.d("answertest", "-[AnswerPrintController loadSourceFrom::]");
			TextView sourceTV = (TextView) getView().findViewById(R.id.aplSourceTextTV);
			sourceTV.setText(source);
			patternInputField.clear();
			int length = translation.length();
			// Longer words show their first and last letters as hints, and the mask covers the
			// rest. Example: "house" (length 5) gives mask length 3 with "h" and "e"; a length of
			// 2 or less gets a mask with no hints.
			if (length > 2) {
				char firstChar = translation.charAt(0);
				char lastChar = translation.charAt(translation.length() - 1);
				patternInputField.setTextLength(length - 2);
				patternInputField.setFirstLetter(String.valueOf(firstChar));
				patternInputField.setLastLetter(String.valueOf(lastChar));
			} else {
				patternInputField.setTextLength(length);
			}
			TextView rsourceTV = (TextView) getView().findViewById(R.id.aplrSourceTV);
			// The result panel repeats the prompt followed by the dash string.
			rsourceTV.setText(source + " " + App.instance.getString(R.string.dash));
		}
	}    //endregion

	//region->parse/load source
	public boolean isPushLoaded() {
		// && binds tighter than ||, so this is true if either question exists and has its push
		// flag set.
		return rqLoaded != null && rqLoaded.push || sourceRQ != null && sourceRQ.push;
	}

	/**
	 * Загрузка вопроса из объекта ResponseQuestion установленного в sourceRQ и отображение в соответсвующих view
	 */
	public void _loadSourceFromRQ() {
		if (sourceRQ == null || getView() == null)
			return;
		Log.e("answertest", "loadSource from rq=" + sourceRQ.source);
		// Clears sourceCard so answered and loadCdSound read rqLoaded.
		sourceCard = null;
		rqLoaded = sourceRQ;
		loadSourceFrom(sourceRQ.source, sourceRQ.translation);

		TextView trnaslationTV = (TextView) getView().findViewById(R.id.aplrTranslationTV);
		trnaslationTV.setText(sourceRQ.translation);

		CDImageEntity cdImage = rqLoaded.cdImage;
		// The image is shown only when Utils.rus returns true for the source; otherwise null hides
		// both frames.
		loadCdImage(Utils.rus(rqLoaded.source) ? cdImage : null);
		loadCdSound(rqLoaded.cdSound);
		updateFlag(rqLoaded.lang);
	}

	private void updateFlag(String lang) {
		// An empty language leaves the current flag unchanged.
		if (!TextUtils.isEmpty(lang)) {
			Lang l = LangManager.getInstance().getLang(lang);
			flagImageView.setImageResource(l.getImageRes());
		}
	}

	public void loadCdImage(CDImageEntity cdImage) {
		// A null entity, an empty URL or the literal "null" hides both image frames.
		if (cdImage == null || TextUtils.isEmpty(cdImage.url) || cdImage.url.equals("null")) {
			aplImageFL.setVisibility(View.GONE);
			aplrImageFL.setVisibility(View.GONE);
			return;
		}

		aplImageFL.setVisibility(View.VISIBLE);
		aplrImageFL.setVisibility(View.VISIBLE);
		ImageView aplImageIV = (ImageView) getView().findViewById(R.id.aplImageIV);
		ImageView aplrImageIV = (ImageView) getView().findViewById(R.id.aplrImageIV);
		// No options are passed, so the ImageLoader's configured defaults apply instead of this
		// class's placeholder options.
		ImageLoader.getInstance().displayImage(cdImage.url, new ImageViewAware(aplImageIV, false));
		ImageLoader.getInstance().displayImage(cdImage.url, new ImageViewAware(aplrImageIV, false));
	}

	public void loadCdSound(CDSoundEntity cdSound) {
		String sourceLang;
		// Language is taken from rqLoaded when present, otherwise from sourceCard.
		if (rqLoaded == null)
			sourceLang = sourceCard.lang;
		else sourceLang = rqLoaded.lang;
		boolean eng = sourceLang != null && sourceLang.equalsIgnoreCase("EN");
		// The play button appears only for language "EN" (any case) with non-empty sound data.
		boolean show = cdSound != null && cdSound.data != null && cdSound.data.length != 0 && eng;
		getView().findViewById(R.id.aplrPlayIBtn).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	//endregion
	//region->Resource Methods
	public int questionsStringId(int countRightAnswers) {
		// Picks a plural form by Russian rules: n%10==1 but not 11 gives form 1 (1, 21, 101); 2–4
		// outside 12–14 gives form 2 (the check n%100 != n%10+10 excludes 12–14); anything else,
		// including 0, 5–20 and negatives, gives the default.
		int stringId = R.string.aplrQuestions100500;
		if (countRightAnswers % 10 == 1 && countRightAnswers % 100 != 11) {
			stringId = R.string.aplrQuestions1;
		} else if (countRightAnswers % 10 > 1 && countRightAnswers % 10 < 5 && countRightAnswers % 100 != countRightAnswers % 10 + 10) {
			stringId = R.string.aplrQuestions2;
		}
		return stringId;
	}

	public int wordsStringId(int countLearnedWords) {
		// Same plural rule as questionsStringId, applied to word counts.
		int stringId = R.string.aplrWords100500;
		if (countLearnedWords % 10 == 1 && countLearnedWords % 100 != 11) {
			stringId = R.string.aplrWords1;
		} else if (countLearnedWords % 10 > 1 && countLearnedWords % 10 < 5 && countLearnedWords % 100 != countLearnedWords % 10 + 10) {
			stringId = R.string.aplrWords2;
		}
		return stringId;
	}

	public int answersStringId(int countRightAnswers) {
		// Same plural rule as questionsStringId, applied to answer counts.
		int stringId = R.string.aplrAnswers100500;
		if (countRightAnswers % 10 == 1 && countRightAnswers % 100 != 11) {
			stringId = R.string.aplrAnswers1;
		} else if (countRightAnswers % 10 > 1 && countRightAnswers % 10 < 5 && countRightAnswers % 100 != countRightAnswers % 10 + 10) {
			stringId = R.string.aplrAnswers2;
		}
		return stringId;
	}

	public int rightStringId(int countRightAnswers) {
		// Only two forms exist here: the singular for 1, 21, 31 and so on, and the default for
		// every other count, including 2–4.
		int stringId = R.string.aplrRight100500;
		if (countRightAnswers % 10 == 1 && countRightAnswers % 100 != 11) {
			stringId = R.string.aplrRight1;
		} else if (countRightAnswers % 10 > 1 && countRightAnswers % 10 < 5 && countRightAnswers % 100 != countRightAnswers % 10 + 10) {
			//остается форма по умолчанию
		}
		return stringId;
	}

	public int wrongStringId(int countWrongAnswers) {
		// Only the singular rule applies; every other count uses the default form.
		int stringId = R.string.aplrWrong100500;
		if (countWrongAnswers % 10 == 1 && countWrongAnswers % 100 != 11) {
			stringId = R.string.aplrWrong1;
		}
		return stringId;
	}
	//endregion

	public Spanned buildStatisticString(User user) {
		String stringTemplate = getActivity().getResources().getString(R.string.aplrStatisticTemplate);
		// Fills the template with eleven arguments in order: questions count and word, right count
		// with two words, wrong count and word, learned count and word, vocabulary and word; the
		// result is parsed as HTML.
		String statistic = String.format(stringTemplate, user.countQuestions, getActivity().getResources().getString(questionsStringId(user.countQuestions)),
				user.countRightAnswers, getActivity().getResources().getString(rightStringId(user.countRightAnswers)), getActivity().getResources().getString(answersStringId(user.countRightAnswers)),
				user.countWrongAnswers, getActivity().getResources().getString(wrongStringId(user.countWrongAnswers)), user.countLearnedWords, getActivity().getResources().getString(wordsStringId(user.countLearnedWords)),
				user.vocabulary, getActivity().getResources().getString(wordsStringId(user.vocabulary)));
		return Html.fromHtml(statistic);
	}

	//endregion

	//region->show new Question
	//region->Callback from Server
	public void showNewCard() {
		// With an empty cache, control goes to the training tab through the root activity. Unless
		// that tab's state is 9, the tab returns to the answer state and the general lexis
		// controller to its NEW state.
		if (TrainingManager.getInstance().getCardCache().size() == 0) {
			RootActivity rootActivity = (RootActivity) getActivity();
			TrainingTabController ttController = (TrainingTabController) rootActivity.getFragment(BaseTabController.TabFragment.TRAINING);
			if (ttController.controllerState != 9) {
				Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_ANSWER);
				ttController.glController.controllerState = GeneralLexisController.GLC_STATE_NEW;
				ttController.glController.updateState();
			}
		} else {
			// Otherwise both sources are dropped and the screen reloads from TrainingManager's
			// current question.
			sourceCard = null;
			rqLoaded = null;
			loadQuestion();
		}
	}

	public void cardRemoved(CDCardEntity card) {
		if (card != null) {
			if (sourceCard != null) {
				// Cards are matched by _id when a card is shown, and by source and lang through
				// compareCardRQ when a server question is shown.
				if (sourceCard._id == card._id) {
					showNewCard();
				}
			} else if (rqLoaded != null) {
				if (compareCardRQ(card, rqLoaded)) showNewCard();
			}
		}
	}

	public void phoneDetached() {
		// Clears training progress, every question source and the lock together.
		TrainingManager.getInstance().reset();
		sourceCard = null;
		sourceRQ = null;
		rqLoaded = null;
		isScreenLocked = false;
	}
	//endregion

	@Override
	public boolean handleMessage(Message msg) {
		// Only message 12 reloads the question, and false is returned in every case.
		switch (msg.what) {
			case 12:
				loadQuestion();
				break;
			default:
				break;
		}
		return false;
	}

	//endregion

	//region->Listeners and callbacks
	private View.OnClickListener answerButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both events are tracked before dispatch, so even a check press with empty input is
			// counted.
			AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_answered);
			AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_answered_complete);
			switch (v.getId()) {
				case R.id.aplCheckBtn:
					okPressed();
					break;
				case R.id.aplIdnBtn:
					iDontKnow();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Следующий вопрос (нажата кнопка продолжения)
	 */
	private View.OnClickListener continuteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A 404 or 405 on the server question sends the tab to general lexis and drops that
			// question; otherwise the tab goes back to the answer state.
			if (sourceRQ != null && (sourceRQ.error == 404 || sourceRQ.error == 405)) {
				//вопрос недоступен на сервере (404/405)
				Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_GEN_LEXIS);
				sourceRQ = null;
			} else {
				Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_ANSWER);
				AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_continue);
				AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_activity);
			}
		}
	};
	private NetworkManager.CDSoundDownloaderInterface soundDownloadDelegate = new NetworkManager.CDSoundDownloaderInterface() {

		@Override
		public void cdSoundDownloadedSuccess(final CDCardEntity card, final CDSoundEntity cdSound) {
			// Links card and sound in both directions before they are stored.
			card.cdSound = cdSound;
			cdSound.card = card;
			cdSound.card_id = card._id;

			AsyncTask<Void, Float, Void> task = new AsyncTask<Void, Float, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Removing first keeps one stored sound per card id; both calls run off the UI
					// thread.
					AppManager.defaultManager().cdManager.removeSoundByCardId(card._id);
					AppManager.defaultManager().cdManager.insertSound(cdSound);
					return null;
				}
			};
			task.execute();

			// Playback starts right away without waiting for the database task.
			AppManager.defaultManager().soundManager.playSound(card.sound);
		}

		@Override
		public void cdSoundDownloadingFailed() {

		}
	};
	private View.OnKeyListener inputKeyPressedListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			// Only ACTION_DOWN is handled, so one Enter press submits once rather than again on
			// key release.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						okPressed();
						handled = true;
						break;
				}
			}
			return handled;
		}
	};

	//endregion
}
