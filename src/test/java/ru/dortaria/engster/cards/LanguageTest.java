/*
 * Checks which languages the translation's language label offers and what picking one does. For a
 * free user it offers English but not Spanish. After a restart as a paying user with English and
 * Spanish on, it offers Spanish. Picking Spanish sends a new translate call for the same word and
 * makes Spanish the last used language.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.logic.LangManager;
import server.ApiServer;

public class LanguageTest extends CardsTestCase {

    @Test
    public void theLabelOffersTheLanguagesThatAreOnAndThePickRetranslates() throws Exception {
        open();
        translate("hospital");
        View label = tab(TabFragment.TRANSLATE).findViewById(R.id.trancResultLangBtnTV1);
        label.performClick();
        // Lets the language dialog appear before its texts are read.
        settle(100);
        List<String> offered = dialogTexts();
        assertTrue(offered.contains(root.getString(R.string.langEN)));
        assertFalse(offered.contains(root.getString(R.string.langES)));
        ShadowDialog.getLatestDialog().dismiss();

        // a paying user with English and Spanish on: the next start syncs the languages
        server.setPaid(true);
        ApiServer.User user = user();
        user.phone = "79000000001";
        user.langs.put("en", true);
        user.langs.put("es", true);
        // start() restarts the activity so the next start picks up the paid flag and languages set
        // on the server user. root is reassigned so later getString and tab lookups use the new
        // activity.
        root = (ru.dortaria.engster.controller.RootActivity) start();
        // Waits until the sync has enabled Spanish locally; before that the dialog would still
        // leave it out.
        waitFor(() -> LangManager.getInstance().isLangEnabled(LangManager.ES));
        select(TabFragment.TRANSLATE);
        translate("hospital");
        tab(TabFragment.TRANSLATE).findViewById(R.id.trancResultLangBtnTV1).performClick();
        settle(100);
        assertTrue(dialogTexts().contains(root.getString(R.string.langES)));
        // Counts the translate calls made before the pick, so the new call is the one at this
        // index. With 2 earlier calls, the retranslation is calls("translate").get(2).
        int asked = server.calls("translate").size();
        ShadowDialog.getLatestDialog().findViewById(R.id.ladlBtnES).performClick();
        View screen = tab(TabFragment.TRANSLATE);
        // Waits for both the new call and the preloader going away, so the Spanish result is on
        // screen before the asserts run.
        waitFor(() -> server.calls("translate").size() > asked
                && screen.findViewById(R.id.trancPreloaderFL).getVisibility() == View.GONE);
        assertEquals("es", server.calls("translate").get(asked).params.get("lang"));
        assertEquals("hospital", server.calls("translate").get(asked).params.get("text"));
        assertEquals(LangManager.ES, LangManager.getInstance().getLastUsedLang().getCode());
        assertTrue(shown(screen).contains("больница"));
    }
}
