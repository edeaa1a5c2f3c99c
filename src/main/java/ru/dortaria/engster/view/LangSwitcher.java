/*
 * Shows one language as a flag, a title and an on/off switch drawn as a horizontal strip scrolled
 * to one of two positions. The language code comes from the LangSwitcher XML attribute. init looks
 * it up in LangManager each time and scrolls the strip to 0 when the language is enabled, or to
 * scrollOff when it is disabled. Taps on the mask image go to the listener, and calling update
 * afterwards redraws the switch from the current state.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;

public class LangSwitcher extends FrameLayout{

	private final String lang;
	
	private TextView languageNameView;
	private ImageView flagImageView;
	private ImageView maskImageView;
	
	private View switcher;
	
	private TextView switcherOnTextView;
	private TextView switcherOffTextView;
	
	private HorizontalScrollView switcherHorizontalScrollView;
	/**
	 * Field initializers run before the constructor body, so App.instance must already exist when
	 * the view is inflated.
	 */
	private int scrollOff = App.instance.getResources().getDimensionPixelSize(R.dimen.lang_switcher_layout_width);
	
	private LangSwitcherListener listener;
	
	public LangSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lang_switcher, this);
		flagImageView		= (ImageView) findViewById( R.id.ltvcFlagIV );
		maskImageView		= (ImageView) findViewById( R.id.lslContentMaskIV );
		languageNameView 	= (TextView)  findViewById( R.id.ltvcLangNameTV );
		
		switcher			= findViewById( R.id.lslRootFL );
		switcherOnTextView 	= (TextView)  findViewById( R.id.lslOnTV );
		switcherOffTextView = (TextView)  findViewById( R.id.lslOffTV );
		//fonts
		Typeface tface = Typeface.createFromAsset(App.instance.getAssets(), "fonts/OfficinaSerifBoldC.otf");
		switcherOnTextView.setTypeface(tface);
		switcherOffTextView.setTypeface(tface);
		
		switcherHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.lslContentHSV);
		
		
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LangSwitcher,0,0);
		try {
			// The final lang must be assigned before init reads it, which is why init is called
			// last.
			lang = a.getString(0);
		} finally {
			a.recycle();
		}
		
		maskImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.switcherClicked(LangSwitcher.this);
				}
			}
		});
		
		init();
	}

	private void init() {
		
		Lang lang = LangManager.getInstance().getLang(this.lang);
		
		flagImageView.setImageDrawable(getResources().getDrawable(lang.getImageRes()));
		languageNameView.setText(lang.getTitle());
		
		// A width of 0 means the view has not been laid out yet, so the scroll is deferred to the
		// first pre-draw.
		if(switcherHorizontalScrollView.getWidth() > 0) {
			int i = lang.isEnabled() ? 0 : scrollOff;
			switcherHorizontalScrollView.scrollTo(i, 0);
		} else {
			switcherHorizontalScrollView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						// The Lang is fetched again here, so the scroll reflects its state at draw
						// time rather than when the listener was registered.
						Lang lang = LangManager.getInstance().getLang(LangSwitcher.this.lang);
						
						int i = lang.isEnabled() ? 0 : scrollOff;
						
						switcherHorizontalScrollView.scrollTo(i, 0);
						// Removing itself makes the listener run once. Returning false cancels
						// that frame, so it is drawn again at the new scroll position.
						switcherHorizontalScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
		}
		
	}
	

	public void setLangSwitcherListener(LangSwitcherListener listener) {
		this.listener = listener;
	}
	
	public Lang getLang() {
		return LangManager.getInstance().getLang(lang);
	}
	
	public interface LangSwitcherListener {
		void switcherClicked(LangSwitcher icon);
	}
	
	public void update() {
		init();
	}
}
