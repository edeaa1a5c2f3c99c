/*
 * Walks a Spanish language switch through its on and off states in Settings. The languages block
 * stays hidden until a paid login. Tapping Spanish while it is on shows how to unsubscribe. Once
 * the server marks Spanish off and the app restarts, tapping shows how to subscribe. Continue then
 * asks the server again and reports that the service is still not subscribed. With the server
 * stopped, the waiting dialog after Continue must still close by itself.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.logic.LangManager;

public class LangSwitchTest extends RootCase {

    @Test
    public void aLanguageThatIsOnTellsHowToStopItAndOneThatIsOffHowToSubscribe() throws Exception {
        RootActivity root = skipToRoot();
        tab(root, TabFragment.SETTINGS);
        assertEquals(View.GONE, root.findViewById(R.id.langs_layout).getVisibility());
        logIn(root);
        // A scroll of 0 means the switch shows on right after login.
        assertEquals(0, scroll(root));
        tapSpanish(root);
        assertTrue(dialogTexts().contains(root.getString(R.string.dialog_unsubscribe_message, "Испанский по SMS", "0000")));
        ShadowDialog.getLatestDialog().dismiss();

        // the subscriber stops the Spanish service by SMS; the next start syncs the languages
        server.find("77012345678").langs.put("es", false);
        // A fresh start re-reads the languages, and the test waits until Spanish is off locally
        // before checking the switch.
        RootActivity again = (RootActivity) start();
        waitFor(() -> !LangManager.getInstance().isLangEnabled(LangManager.ES));
        tab(again, TabFragment.SETTINGS);
        assertNotEquals(0, scroll(again));
        tapSpanish(again);
        assertTrue(dialogTexts().contains(root.getString(R.string.dialog_subscribe_message, "Испанский по SMS", "0000")));
        // Only the lang calls before Continue are counted, so exactly one more must follow the
        // tap.
        int asked = server.calls("lang").size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogTexts().contains(root.getString(R.string.dialog_service_not_subscribed_msg)));
        assertEquals(asked + 1, server.calls("lang").size());

        // without the network, Continue's wait ends
        ShadowDialog.getLatestDialog().dismiss();
        // Right after Continue the waiting dialog is still up. Without the server it must close
        // once the request ends.
        server.stop();
        tapSpanish(again);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void tapSpanish(RootActivity root) throws Exception {
        root.findViewById(R.id.lang_es_switcher).findViewById(R.id.lslContentMaskIV).performClick();
        animate(root);
    }

    /** 0 while the Spanish switch shows "on". */
    private static int scroll(RootActivity root) {
        return root.findViewById(R.id.lang_es_switcher).findViewById(R.id.lslContentHSV).getScrollX();
    }
}
