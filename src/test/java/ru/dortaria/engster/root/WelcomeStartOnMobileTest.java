/*
 * Runs the welcome tour to its start button on a simulated mobile network and checks what follows.
 * It expects a POST to auth/init, the code-121 toast, the welcome activity finishing, and the root
 * activity opening on the settings tab with the attach button text shown.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class WelcomeStartOnMobileTest extends RootCase {

    @Test
    public void startOnAMobileNetworkAsksAuthInitWhichAnswersUnpaidAndCode121MovesOnToSettings() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        Activity welcome = tapOnTour(6, R.id.w7cStartBtn);
        waitFor(() -> welcome.isFinishing());
        assertEquals("POST", server.calls("auth/init").get(0).verb);
        assertEquals(welcome.getString(R.string.error_code_121), ShadowToast.getTextOfLatestToast());

        RootActivity root = follow(welcome);
        assertEquals(TabFragment.SETTINGS, root.getSelectedFragment());
        animate(root);
        assertTrue(texts(root).contains(root.getString(R.string.csAssociateBtnTextAttach)));
    }
}
