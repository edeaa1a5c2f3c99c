/*
 * Translates "cat" and opens the own translation field. Input of just a space and "!" brings the
 * empty word toast. "Котяра" becomes a card whose translation reaches the server call, the
 * server's card and the local database in lower case.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import server.ApiServer;

public class OwnTranslationTest extends CardsTestCase {

    @Test
    public void anOwnTranslationBecomesACardAndAnEmptyOneIsRefused() throws Exception {
        open();
        View screen = tab(TabFragment.TRANSLATE);
        translate("cat");
        screen.findViewById(R.id.own_translation_button).performClick();
        settle(100);
        EditText own = (EditText) screen.findViewById(R.id.twcMyVarET);
        // Text with no letters counts as empty, so no card is made.
        type(own, " !");
        assertEquals(root.getString(R.string.toast_empty_word_entered), ShadowToast.getTextOfLatestToast());

        type(own, "Котяра");
        // The continue button shows once the card is added, so the cards/add call has been made by
        // then.
        waitFor(() -> screen.findViewById(R.id.calContinueBtn) != null);
        ApiServer.Call add = server.calls("cards/add").get(0);
        assertEquals("cat", add.params.get("word"));
        assertEquals("котяра", add.params.get("translation"));
        assertEquals("котяра", user().cards.get(0).translations.get(0).src);
        assertEquals("котяра", dbCards().get(0).translations.get(0).text);
    }
}
