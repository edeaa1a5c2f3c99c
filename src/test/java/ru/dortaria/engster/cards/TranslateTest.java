/*
 * Checks that typing starts a translation only after a pause. With the main looper advanced by
 * hand, no translate call is made 900 ms after the last edit. One goes out by 1100 ms, lower-cased
 * and in the en2ru direction. The test then expects the not-found toast for an unknown word and
 * the network error toast with the server stopped.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import server.ApiServer;

public class TranslateTest extends CardsTestCase {

    @Test
    public void typingTranslatesOneSecondAfterTheLastKey() throws Exception {
        open();
        View screen = tab(TabFragment.TRANSLATE);
        EditText input = (EditText) screen.findViewById(R.id.trancInputET);
        input.setText("ca");
        // 500 ms after "ca" is under the delay; the next edit starts the wait again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        input.setText("Cat");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // 900 ms after "Cat": still no call.
        assertEquals(0, server.calls("translate").size());
        // 200 ms more makes 1100 ms since the last edit, past one second, so the call goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> screen.findViewById(R.id.translate_pick_lang_layout).getVisibility() == View.VISIBLE);
        ApiServer.Call call = server.calls("translate").get(0);
        assertEquals("cat", call.params.get("text"));
        assertEquals("en2ru", call.params.get("direction"));
        List<String> shown = shown(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("кот", "кошка", "русский (сменить язык)")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.translations_image_view).getVisibility());

        type(input, "qwerty");
        waitFor(() -> server.calls("translate").size() == 2);
        waitFor(() -> root.getString(R.string.translation_not_found).equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        type(input, "dog");
        waitFor(() -> root.getString(R.string.networkErrorText).equals(ShadowToast.getTextOfLatestToast()));
        // A new server replaces the stopped one in the shared field.
        server = ApiServer.start();
    }
}
