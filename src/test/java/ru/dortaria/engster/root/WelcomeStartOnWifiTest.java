/*
 * Runs the tour to its start button on a simulated Wi-Fi network. The root activity must open on
 * the settings tab with the attach button text, and no auth/init call may be made.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class WelcomeStartOnWifiTest extends RootCase {

    @Test
    public void startOnWifiOpensTheSettingsTabAndTheTourIsNotShownAgain() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Activity welcome = tapOnTour(5, R.id.w6cStartBtn);
        RootActivity root = follow(welcome);
        assertEquals(TabFragment.SETTINGS, root.getSelectedFragment());
        animate(root);
        assertTrue(texts(root).contains(root.getString(R.string.csAssociateBtnTextAttach)));
        assertEquals(0, server.calls("auth/init").size());

        // A second start must go straight to the root activity, so the tour is not shown again.
        assertTrue(start() instanceof RootActivity);
    }
}
