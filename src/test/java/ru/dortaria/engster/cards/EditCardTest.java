/*
 * Edits a synced card through its flip-over edit side and checks each input rule by its toast: a
 * one-letter title, a one-letter second translation and a one-letter second attribute value are
 * each refused, and the card stays in edit. A valid edit flips back and reaches both the server
 * and the database. Removing the first attribute leaves only the new one. Removing both
 * translations is refused with its own message.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.view.TranslationCell;
import server.ApiServer;

public class EditCardTest extends CardsTestCase {

    @Test
    public void anEditedCardIsSavedAndABadOneStaysInEdit() throws Exception {
        open();
        ApiServer.Card cat = card(501, "cat", "кот", "кошка");
        ApiServer.Attr plural = new ApiServer.Attr();
        plural.pk = 600;
        plural.name = "plural";
        plural.value = "cats";
        cat.attr.add(plural);
        user().cards.add(cat);
        periodicUpdate();
        select(TabFragment.CARDS);
        View card = page().getView();

        card.findViewById(R.id.mclEditBtn).performClick();
        // The flip runs on the main looper, so the edit side is only there after flipped().
        flipped();
        assertEquals(View.VISIBLE, card.findViewById(R.id.mclOkBtn).getVisibility());
        ViewGroup translations = (ViewGroup) card.findViewById(R.id.mclTranslateLLV);
        ((EditText) card.findViewById(R.id.mclWordTitleET)).setText("k");
        card.findViewById(R.id.mclOkBtn).performClick();
        // The one-letter title is refused with the invalid-title message.
        assertEquals(root.getString(R.string.invalid_title), ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewById(R.id.mclWordTitleET)).setText("kitten");
        enter(((TranslationCell) translations.getChildAt(1)).getEditText(), "к");
        card.findViewById(R.id.mclOkBtn).performClick();
        // The message names the bad translation by its position counted from 1: the cell at index
        // 1 is number 2.
        assertEquals(root.getString(R.string.invalid_translaton_format, 2), ShadowToast.getTextOfLatestToast());
        enter(((TranslationCell) translations.getChildAt(1)).getEditText(), "кошечка");
        // With кот removed, кошечка sits at index 0 and the cell at index 1 takes котёнок, which
        // matches the list expected below.
        translations.getChildAt(0).findViewById(R.id.mclTcMinusIBtn).performClick();
        enter(((TranslationCell) translations.getChildAt(1)).getEditText(), "котёнок");
        ViewGroup attributes = (ViewGroup) card.findViewById(R.id.mclAttributesContainerLLV);
        enter((EditText) attributes.getChildAt(0).findViewById(R.id.mclAcValueET), "kittens");
        // The last row of the attributes container is the blank one for a new attribute.
        View fake = attributes.getChildAt(attributes.getChildCount() - 1);
        enter((EditText) fake.findViewById(R.id.mclAcAttributeET), "color");
        enter((EditText) fake.findViewById(R.id.mclAcValueET), "b");
        card.findViewById(R.id.mclOkBtn).performClick();
        // The new attribute is the second one, so the message carries 2.
        assertEquals(root.getString(R.string.invalid_attribute_format, 2), ShadowToast.getTextOfLatestToast());
        enter((EditText) fake.findViewById(R.id.mclAcValueET), "black");
        card.findViewById(R.id.mclOkBtn).performClick();
        flipped();
        // A valid save flips the card back, and the edit button shows again.
        assertEquals(View.VISIBLE, card.findViewById(R.id.mclEditBtn).getVisibility());

        // The server is updated asynchronously, so the test waits for the new attribute to reach
        // it.
        waitFor(() -> cat.attr.size() == 2 && cat.attr.get(1).value.equals("black"));
        assertEquals("kitten", cat.word);
        // The server holds exactly the two new translations, in order.
        assertEquals(Arrays.asList("кошечка", "котёнок"), texts(cat.translations));
        assertEquals("kittens", cat.attr.get(0).value);
        assertEquals("color", cat.attr.get(1).name);
        // The database copy holds the same title, translations and attribute values.
        CDCardEntity stored = dbCards().get(0);
        assertEquals("kitten", stored.source);
        List<String> storedTexts = new ArrayList<>();
        for (CDTranslationEntity t : stored.translations) {
            storedTexts.add(t.text);
        }
        assertEquals(Arrays.asList("кошечка", "котёнок"), storedTexts);
        assertEquals("kittens", stored.attributes.get(0).value);
        assertEquals("black", stored.attributes.get(1).value);

        // the first attribute goes: its value, then its name
        card.findViewById(R.id.mclEditBtn).performClick();
        flipped();
        attributes.getChildAt(0).findViewById(R.id.mclAcVmIBtn).performClick();
        attributes.getChildAt(0).findViewById(R.id.mclAcAmIBtn).performClick();
        card.findViewById(R.id.mclOkBtn).performClick();
        flipped();
        waitFor(() -> cat.attr.size() == 1);
        // Only the attribute added earlier is left on the server, now at index 0.
        assertEquals("color", cat.attr.get(0).name);
        // The database catches up asynchronously, so the test waits for a single attribute there
        // too.
        waitFor(() -> dbCards().get(0).attributes.size() == 1);
        assertEquals("black", dbCards().get(0).attributes.get(0).value);

        card.findViewById(R.id.mclEditBtn).performClick();
        flipped();
        translations.getChildAt(0).findViewById(R.id.mclTcMinusIBtn).performClick();
        translations.getChildAt(0).findViewById(R.id.mclTcMinusIBtn).performClick();
        card.findViewById(R.id.mclOkBtn).performClick();
        // A card left with no translations is refused, and the edit side stays open.
        assertEquals(root.getString(R.string.no_translations), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.mclOkBtn).getVisibility());
    }

    /**
     * Lists the translations' src texts in order, for comparing whole lists.
     */
    private static List<String> texts(List<ApiServer.Tr> list) {
        List<String> out = new ArrayList<>();
        for (ApiServer.Tr t : list) {
            out.add(t.src);
        }
        return out;
    }

    /** Types into the field, presses Done and lets the edit be saved. */
    private void enter(EditText field, String text) throws Exception {
        type(field, text);
        settle(200);
    }

    /** The flip's two halves run. */
    private static void flipped() {
        // Twelve steps of 50 ms move the looper's clock 600 ms ahead in total, running due tasks
        // at each step.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
