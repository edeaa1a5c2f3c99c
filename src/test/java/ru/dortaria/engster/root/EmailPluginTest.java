/*
 * Opens the browser-plugin screen from the Training tab and submits addresses with the Enter key.
 * An invalid address leaves the prompt and shows no success text. A valid one shows the success
 * text, sends one email call of type plugin, and stores the address on the server's record. The OK
 * button then returns to the plugin screen inside the Training tab.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.utils.UserController;

public class EmailPluginTest extends RootCase {

    private static final String SENT = "Ссылка на плагин отправлена на ваш e-mail";

    @Test
    public void aValidAddressAndEnterShowSuccessAndSendItAnInvalidOneIsIgnored() throws Exception {
        RootActivity root = skipToRoot();
        tab(root, TabFragment.TRAINING);
        root.findViewById(R.id.telPluginBtn).performClick();
        animate(root);

        // The prompt must still be showing after the invalid address.
        enter(root, "not an address");
        assertFalse(texts(root).contains(SENT));
        assertTrue(texts(root).contains("Введите e-mail, и мы пришлём ссылку на плагин"));

        enter(root, "reader@example.com");
        assertTrue(texts(root).contains(SENT));
        // The success text alone does not prove the call was made, so the test waits for exactly
        // one email call on the server.
        waitFor(() -> server.calls("email").size() == 1);
        assertEquals("plugin", server.calls("email").get(0).params.get("type"));
        assertEquals("reader@example.com", server.find(UserController.getInstance().getUser().anonymousId).email);

        root.findViewById(R.id.pelSOkBtn).performClick();
        animate(root);
        assertFalse(texts(root).contains(SENT));
        assertTrue(texts(root).contains("Плагин для браузера"));
        assertEquals(TabFragment.TRAINING, root.getSelectedFragment());
    }

    private static void enter(RootActivity root, String text) {
        EditText input = (EditText) root.findViewById(R.id.pelInputET);
        input.setText(text);
        // Enter is sent as separate down and up events, the way a hardware key reports it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        animate(root);
    }
}
