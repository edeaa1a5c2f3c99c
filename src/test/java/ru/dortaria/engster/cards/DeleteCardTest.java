/*
 * Syncs two cards into the My cards tab, opens the first one for editing and deletes it, then
 * checks that it is gone everywhere it was kept: on the server, in the pager's adapter, in the
 * card table and in the translation table.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.logic.AppManager;

public class DeleteCardTest extends CardsTestCase {

    @Test
    public void aDeletedCardLeavesThePagerTheDatabaseAndTheServer() throws Exception {
        open();
        user().cards.addAll(Arrays.asList(card(501, "cat", "кот"), card(502, "dog", "собака")));
        periodicUpdate();
        select(TabFragment.CARDS);
        ViewPager pager = (ViewPager) tab(TabFragment.CARDS).findViewById(R.id.cclViewPagerVP);
        // Both synced cards are pages in the pager before the delete.
        assertEquals(2, pager.getAdapter().getCount());

        View card = page().getView();
        card.findViewById(R.id.mclEditBtn).performClick();
        // The edit button runs a flip animation; the delete button is used only after it has run
        // its course.
        settle(600);
        card.findViewById(R.id.mclDelBtn).performClick();
        // The server list shrinking to one is the sign that the delete request went through.
        waitFor(() -> user().cards.size() == 1);
        settle(200);
        assertEquals("dog", user().cards.get(0).word);
        // The pager drops the deleted page, leaving only dog.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("dog", dbCards().get(0).source);
        assertEquals(1, dbCards().size());
        // One translation row is left, dog's, so cat's translation was removed along with its
        // card.
        assertEquals(1, AppManager.defaultManager().cdManager.rowCount("CDTranslationTable"));
    }
}
