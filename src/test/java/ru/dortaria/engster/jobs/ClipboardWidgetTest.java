/*
 * Follows a copied word from the clipboard to a card on the server and in the database. The
 * clipboard monitor service that the root screen started is built from its start intent so it sees
 * clipboard changes, and the settings switch turns the widget off for "dog" and back on for "cat".
 * Tapping the notification opens WordAddToCardActivity, where a pick adds "кошка". A word
 * translated in the Translate tab restarts the service with a new intent, and a tap on that
 * notification adds its only translation.
 */
package ru.dortaria.engster.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.WordAddToCardActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.service.ClipboardMonitorService;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

public class ClipboardWidgetTest extends JobsTestCase {

    /**
     * The text the add screen shows once a card is saved; the waits poll for it.
     */
    private static final String ADDED = "Слово добавлено в карточки";

    @Test
    public void copiedWordShowsItsTranslationsAndATapAddsOneToTheCards() throws Exception {
        RootActivity root = rootScreen();
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);
        // the service that the root screen started, run as Android runs it
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) is the first start id; the later restart passes 2.
        ServiceController<ClipboardMonitorService> service = Robolectric.buildService(ClipboardMonitorService.class, started)
                .create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // the widget switched off in the settings tab: a copied word shows nothing
        root.findViewById(R.id.csWidgetParamsLLH).findViewById(R.id.lslContentMaskIV).performClick();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "dog"));
        // Nothing can be awaited when nothing is expected, so a fixed settle comes before the null
        // check.
        settle(500);
        assertNull(notification(ClipboardMonitorService.NOTIFICATION_ID));

        root.findViewById(R.id.csWidgetParamsLLH).findViewById(R.id.lslContentMaskIV).performClick();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "cat"));
        waitFor(() -> notification(ClipboardMonitorService.NOTIFICATION_ID) != null);
        Notification copied = notification(ClipboardMonitorService.NOTIFICATION_ID);
        assertEquals("cat", String.valueOf(copied.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Both translations are joined with a comma.
        assertEquals("кот, кошка", text(copied));

        // several translations: the user picks one
        WordAddToCardActivity pick = tap(copied);
        ListView list = (ListView) pick.findViewById(R.id.translated_result_list);
        // Position 1 is the second translation, "кошка".
        list.performItemClick(null, 1, 1);
        waitFor(() -> texts(pick).contains(ADDED));
        assertEquals("cat", me.cards.get(0).word);
        assertEquals("кошка", me.cards.get(0).translations.get(0).src);
        // The server has the card first, and the database gets it afterwards.
        waitFor(() -> db().size() == 1);
        assertEquals("кошка", db().get(0).translations.get(0).text);

        // a translation in the Translate tab updates the same notification; one translation is added at once
        EditText input = (EditText) root.findViewById(R.id.trancInputET);
        input.setText("table");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Translating starts the service again; that intent goes to the same controller as start
        // 2.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Notification translated = notification(ClipboardMonitorService.NOTIFICATION_ID);
        // A single translation replaces the text of the same notification id.
        assertEquals("стол", text(translated));
        WordAddToCardActivity added = tap(translated);
        waitFor(() -> texts(added).contains(ADDED));
        assertEquals("стол", me.cards.get(1).translations.get(0).src);
    }
}
