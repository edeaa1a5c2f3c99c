package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Plain stand-in for the Crashlytics kit (crash reporting, discontinued and served by no registry): it reports nothing. */
public class Crashlytics extends Kit {
}
