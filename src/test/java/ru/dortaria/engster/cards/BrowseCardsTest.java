/*
 * Fills the My cards tab from the server through the periodic update and checks what a card page
 * shows: its words, attributes once scrolled into view, the language flag and the downloaded
 * image, with the placeholder where there is no image. The plus and minus buttons page through the
 * cards. After that, a cards request made while the server is down shows the error screen, and its
 * retry loads again from a fresh server.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import server.ApiServer;

public class BrowseCardsTest extends CardsTestCase {

    @Test
    public void myCardsShowOnePagePerCardWithNextAndPreviousAndCommonWordsWithoutCards() throws Exception {
        open();
        select(TabFragment.CARDS);
        View screen = tab(TabFragment.CARDS);
        // With no cards yet, the tab shows the "Учить" text, and it goes once cards arrive.
        assertTrue(shown(screen).contains("Учить"));

        ApiServer.Card cat = card(501, "cat", "кот", "кошка");
        // A non-empty image URL makes the app load a picture instead of the placeholder.
        cat.image = "http://www.api-host.example/media/img/2.png";
        ApiServer.Attr plural = new ApiServer.Attr();
        plural.pk = 600;
        plural.name = "plural";
        plural.value = "cats";
        cat.attr.add(plural);
        user().cards.addAll(Arrays.asList(cat, card(502, "dog", "собака")));
        // Fires the app's alarm, which fetches the cards and stores both of them locally.
        periodicUpdate();
        assertEquals(2, dbCards().size());

        assertFalse(shown(screen).contains("Учить"));
        View first = page().getView();
        List<String> shown = shown(first);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("cat", "кот", "кошка")));
        // texts() only collects views inside the visible area, so the attribute rows count only
        // after the scroll brings them into view.
        first.findViewById(R.id.mclContentSV).scrollTo(0, 1000);
        assertTrue(shown(first).containsAll(Arrays.asList("plural", "cats")));
        // The flag comes from the card's language "en".
        assertEquals(R.drawable.ltc_flag_en, shadowOf(((ImageView) first.findViewById(R.id.mclFlagImg)).getDrawable()).getCreatedFromResId());
        ImageView image = (ImageView) first.findViewById(R.id.mclImageIV);
        // The image starts as the image_fake placeholder and is replaced once the download
        // arrives.
        waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.image_fake);

        screen.findViewById(R.id.cclPlusBtn).performClick();
        // The button starts a pager scroll, which only completes when scrolled() runs it.
        scrolled(screen.findViewById(R.id.cclViewPagerVP));
        assertTrue(shown(page().getView()).containsAll(Arrays.asList("dog", "собака")));
        // A card with no attributes hides the whole attributes block.
        assertEquals(View.GONE, page().getView().findViewById(R.id.mclAttributesLLV).getVisibility());
        // An empty image URL keeps the placeholder.
        assertEquals(R.drawable.image_fake, shadowOf(((ImageView) page().getView().findViewById(R.id.mclImageIV)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.cclPlusBtn).performClick();
        screen.findViewById(R.id.cclMinusBtn).performClick();
        scrolled(screen.findViewById(R.id.cclViewPagerVP));
        // Plus on the last page followed by minus ends on the first card, cat.
        assertEquals("cat", ((TextView) page().getView().findViewById(R.id.mclWordTitleET)).getText().toString());

        // the cards asked again after the login fail: the error and its retry
        server.stop();
        // With the server down, the cards request made after login fails and the retry layout
        // shows.
        root.onUserLoggedIn();
        waitFor(() -> screen.findViewById(R.id.error_retry_layout).getVisibility() == View.VISIBLE);
        assertTrue(shown(screen).contains("Не удалось загрузить карточки"));
        // The field takes the new server, so the @After stop closes this one and not the stopped
        // one.
        server = ApiServer.start();
        screen.findViewById(R.id.retry_button).performClick();
        // A successful retry hides the network error layout again.
        waitFor(() -> screen.findViewById(R.id.network_error_layout).getVisibility() == View.INVISIBLE);
    }
}
