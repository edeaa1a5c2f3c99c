/*
 * Sets alpha and scale on a view. Below API 11 (Honeycomb) it uses NineOldAndroids' ViewHelper,
 * and from Honeycomb on it uses the framework View setters, which is why each method carries
 * @TargetApi.
 */
package ru.dortaria.engster.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ViewUtils {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setAlpha(View view, float alpha) {
		if (isPreHoneycomb()) {
			ViewHelper.setAlpha(view, alpha);
		} else {
			view.setAlpha(alpha);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setScaleX(View view, float scale) {
		if (isPreHoneycomb()) {
			ViewHelper.setScaleX(view, scale);
		} else {
			view.setScaleX(scale);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setScaleY(View view, float scale) {
		if (isPreHoneycomb()) {
			ViewHelper.setScaleY(view, scale);
		} else {
			view.setScaleY(scale);
		}
	}

	/**
	 * Checked at run time on every call through Build.VERSION.SDK_INT.
	 */
	private static boolean isPreHoneycomb() {
		return sdkVersion() < Build.VERSION_CODES.HONEYCOMB;
	}

	private static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}

}
