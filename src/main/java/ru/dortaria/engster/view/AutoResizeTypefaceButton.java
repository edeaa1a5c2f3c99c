/*
 * Extends AutoResizeButton to apply a custom typeface named in layout XML and resolved through
 * TypefaceUtils.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.TypefaceUtils;

public class AutoResizeTypefaceButton extends AutoResizeButton {
	public AutoResizeTypefaceButton(Context context) {
		super(context);
	}
	
	public AutoResizeTypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clearing the transformation method shows the text exactly as set, without any all-caps
		// transformation a Button theme may apply; only this constructor does so.
		setTransformationMethod(null);
		initTypeface(attrs);
	}
	
	public AutoResizeTypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(attrs);
	}
	
	private void initTypeface(AttributeSet attrs){
		// Index 0 is the first attribute of the TypefaceTextView styleable. When TypefaceUtils
		// returns null, the inherited typeface stays.
		TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView,0,0);
		try{
			String typefaceName = array.getString(0);
			Typeface typeface = TypefaceUtils.loadTypeface(typefaceName);
			if(typeface != null){
				setTypeface(typeface);
			}
		}
		finally{
			array.recycle();
		}
	}
}
