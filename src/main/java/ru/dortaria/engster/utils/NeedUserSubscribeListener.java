package ru.dortaria.engster.utils;

/**
 * Host that logs the user in or opens the subscription when a duel screen needs it.
 */
public interface NeedUserSubscribeListener {

    void onLoginWithWifi();

    void onLoginWithNetwork(Runnable callback);

    void onSubscribeLanguage(String langCode, Runnable callback);

}
