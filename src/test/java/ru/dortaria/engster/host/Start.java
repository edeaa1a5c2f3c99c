package ru.dortaria.engster.host;

import android.app.Activity;

import org.junit.Test;

import ru.dortaria.engster.AppTestCase;

/**
 * The host's part of the app's start under Robolectric, not a test: the application (logic.App)
 * is created, the launcher activity is launched, the activity it starts is followed, and the texts
 * that screen shows are printed. Run by the README's start command.
 */
public class Start extends AppTestCase {

    @Test
    public void startTheApp() throws Exception {
        Activity screen = start();
        settle(2000);
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println(text);
        }
    }
}
