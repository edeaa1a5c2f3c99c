/*
 * Checks the detach question behind the Settings phone button after a paid login. No closes it and
 * keeps the phone. Yes must lead to a second POST to the server's user endpoint and leave the app
 * on a new anonymous user known to the server. The phone field is then empty and editable, the
 * button offers attaching again, and the language block is hidden.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.utils.UserController;

public class DetachPhoneTest extends RootCase {

    @Test
    public void detachAsksYesOrNoAndYesLogsOutToANewAnonymousUser() throws Exception {
        RootActivity root = skipToRoot();
        String first = UserController.getInstance().getUser().anonymousId;
        logIn(root);
        String question = root.getString(R.string.csDetachTitle);

        root.findViewById(R.id.csPhoneAttachBtn).performClick();
        animate(root);
        assertTrue(texts(root).contains(question));
        root.findViewById(R.id.csDetachNoBtn).performClick();
        animate(root);
        assertFalse(texts(root).contains(question));
        // Answering No must leave the logged-in number in place.
        assertEquals("77012345678", UserController.getInstance().getUser().phone);

        root.findViewById(R.id.csPhoneAttachBtn).performClick();
        animate(root);
        root.findViewById(R.id.csDetachYesBtn).performClick();
        // The test waits for two POSTs to user in all, so the new anonymous user exists on the
        // server before the screen is checked.
        waitFor(() -> server.calls("user").stream().filter(c -> c.verb.equals("POST")).count() == 2);
        animate(root);
        assertFalse(texts(root).contains(question));
        String second = UserController.getInstance().getUser().anonymousId;
        assertNotEquals(first, second);
        assertEquals(second, server.find(second).anonymousId);
        EditText phone = (EditText) root.findViewById(R.id.csPhoneET);
        assertEquals("", phone.getText().toString());
        assertTrue(phone.isEnabled());
        assertTrue(texts(root).contains(root.getString(R.string.csAssociateBtnTextAttach)));
        assertEquals(View.GONE, root.findViewById(R.id.langs_layout).getVisibility());
    }
}
