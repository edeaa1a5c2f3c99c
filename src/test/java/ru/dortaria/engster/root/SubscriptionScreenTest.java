/*
 * Follows an unauthorized user's subscription screen from the root activity. The bar text opens it
 * and back closes it, and its two buttons route differently depending on the simulated network. On
 * Wi-Fi the subscribe button lands on the settings tab. On a mobile network the auth button makes
 * one auth/init call, shows the code-121 toast and also lands on settings.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class SubscriptionScreenTest extends RootCase {

    /**
     * This price line appears only while the subscription screen is open, so each step tells
     * whether the screen is up by looking for it among the visible texts.
     */
    private static final String PRICE = "Всего 50 тенге в день";

    @Test
    public void theBarOpensTheSubscriptionScreenWhoseButtonsLeadToSettingsOnWifiAndToAuthInitOnMobile() throws Exception {
        RootActivity root = skipToRoot();
        String bar = root.getString(R.string.non_authorized_bar_title) + "\n" + root.getString(R.string.non_authorized_bar_text);
        assertTrue(texts(root).contains(bar));

        openSubscription(root);
        assertTrue(texts(root).contains("Первые 3 дн. бесплатно"));
        root.onBackPressed();
        animate(root);
        assertFalse(texts(root).contains(PRICE));
        assertEquals(TabFragment.TRANSLATE, root.getSelectedFragment());

        network(ConnectivityManager.TYPE_WIFI);
        openSubscription(root);
        root.findViewById(R.id.slSubscribeBtn).performClick();
        animate(root);
        assertEquals(TabFragment.SETTINGS, root.getSelectedFragment());
        assertFalse(texts(root).contains(PRICE));
        assertFalse(texts(root).contains(bar));

        network(ConnectivityManager.TYPE_MOBILE);
        // Opening from the cards tab uses that tab's own subscribe_text_view, which clickShown
        // picks out from the copies on other tabs.
        tab(root, TabFragment.CARDS);
        openSubscription(root);
        root.findViewById(R.id.slAuthBtn).performClick();
        waitFor(() -> root.getString(R.string.error_code_121).equals(ShadowToast.getTextOfLatestToast()));
        animate(root);
        assertEquals(1, server.calls("auth/init").size());
        assertEquals(TabFragment.SETTINGS, root.getSelectedFragment());
        assertFalse(texts(root).contains(PRICE));
    }

    /**
     * Opens the screen through whichever subscribe_text_view is visible and fails at once if the
     * price text does not appear afterwards.
     */
    private void openSubscription(RootActivity root) throws Exception {
        clickShown(root, R.id.subscribe_text_view);
        animate(root);
        assertTrue(texts(root).contains(PRICE));
    }

    /** Taps the view with this id that the screen shows (several tabs have one). */
    private static void clickShown(RootActivity root, int id) {
        for (View v : root.getWindow().getDecorView().getTouchables()) {
            // isShown alone is not enough: getGlobalVisibleRect returns false for a view clipped
            // or scrolled fully off screen, so only a view the user could actually tap qualifies.
            if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("not shown: " + root.getResources().getResourceEntryName(id));
    }
}
