/*
 * Decides where the app starts. If the stored "welcomed" flag is unset (it defaults to false), it
 * opens the welcome screen; otherwise it opens the root screen. It then finishes itself, so Back
 * never comes back here.
 */
package ru.dortaria.engster.activities;

import android.content.Intent;
import android.os.Bundle;

import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.utils.Settings;

public class StartActivity extends ToolbarActivity{

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        boolean isWelcomed = Settings.getInstance().getBoolean("welcomed", false);

        if (!isWelcomed) {
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            startActivity(new Intent(this, RootActivity.class));
        }

        finish();
    }
}
