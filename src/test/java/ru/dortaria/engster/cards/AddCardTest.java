/*
 * Adds two words as cards from the Translate tab and follows the two ways out of the "card added"
 * screen. The first card is checked on the server and in the local database, then Continue is
 * shown to reset the input; the second card's Train button is shown to switch to the Training tab.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.database.CDCardEntity;
import server.ApiServer;

public class AddCardTest extends CardsTestCase {

    @Test
    public void aTappedTranslationBecomesACardAndTheAddedScreenLeadsOn() throws Exception {
        open();
        View screen = tab(TabFragment.TRANSLATE);
        // Types "cat", waits for the translations list, then taps the row that reads "кошка".
        pick(translate("cat"), "кошка");
        // The Continue button only exists once the "card added" screen is in the view tree.
        waitFor(() -> screen.findViewById(R.id.calContinueBtn) != null);
        assertTrue(shown(screen).contains("Слово добавлено в ваши карточки"));

        ApiServer.Card card = user().cards.get(0);
        assertEquals("cat", card.word);
        assertEquals("кошка", card.translations.get(0).src);
        CDCardEntity stored = dbCards().get(0);
        assertEquals("cat", stored.source);
        // The stored card is tied to the server's word id, which links the two copies.
        assertEquals(card.word_id, stored.remote_id);
        assertEquals("кошка", stored.translations.get(0).text);

        screen.findViewById(R.id.calContinueBtn).performClick();
        settle(100);
        // Continue empties the input and removes the "card added" screen, so its button no longer
        // exists.
        assertEquals("", ((EditText) screen.findViewById(R.id.trancInputET)).getText().toString());
        assertTrue(screen.findViewById(R.id.calContinueBtn) == null);

        pick(translate("dog"), "собака");
        waitFor(() -> screen.findViewById(R.id.calTrainBtn) != null);
        screen.findViewById(R.id.calTrainBtn).performClick();
        settle(100);
        // Train switches the root screen to the Training tab.
        assertEquals(TabFragment.TRAINING, root.getSelectedFragment());
        // Both added words are now in the database.
        assertEquals(2, dbCards().size());
    }
}
