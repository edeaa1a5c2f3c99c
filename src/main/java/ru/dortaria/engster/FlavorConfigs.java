/*
 * Static helpers that read settings which vary per product build. App name, trial length,
 * subscription cost and the English-only switch come from Android resources through the given
 * Context. The two country checks compare the build flavor constant.
 */
package ru.dortaria.engster;

import android.content.Context;

/**
 * Класс помощник для нстройки в разных продуктах
 */
public class FlavorConfigs {

    public static String getAppName(Context context){
        return context.getString(R.string.app_name);
    }

    public static int getTrialPeriod(Context context){
        return context.getResources().getInteger(R.integer.trial_days);
    }

    public static String getSubscriptionCost(Context context){
        return context.getString(R.string.subscriptions_cost);
    }

    public static boolean isOnlyEng(Context context){
        return context.getResources().getBoolean(R.bool.only_en);
    }

    /**
     * Needs the exact lowercase flavor string, so any other flavor makes this check and
     * isKazahstan both return false.
     */
    public static boolean isUzbekistan(){
        return BuildConfig.FLAVOR.equals("uzbekistan");
    }

    public static boolean isKazahstan(){
        return BuildConfig.FLAVOR.equals("kazahstan");
    }

}
