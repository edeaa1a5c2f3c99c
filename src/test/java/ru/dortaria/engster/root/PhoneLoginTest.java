/*
 * Goes through the Settings phone row from refusal to login. Nine digits are refused locally with
 * a toast and never reach the server. Ten digits are sent to recovery with the 7 prefix, and
 * unpaid this ends in the unknown-error toast. The paid SMS-code login then locks the formatted
 * number, offers detaching, shows the languages, and removes the not-authorized bar from the
 * Translate tab.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class PhoneLoginTest extends RootCase {

    @Test
    public void aShortNumberIsRefusedUnpaidRecoveryShowsItsErrorAndPaidTheSmsCodeLogsTheUserIn() throws Exception {
        RootActivity root = skipToRoot();
        tab(root, TabFragment.SETTINGS);
        // A nine-digit number gives the incorrect-number toast and makes no recovery call.
        attachPhone(root, "701234567");
        assertEquals(root.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls("user/recovery").size());

        // Ten digits are sent as 77012345678. The unpaid recovery reply ends in the unknown-error
        // toast.
        attachPhone(root, "7012345678");
        waitFor(() -> root.getString(R.string.error_code_unknown).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("77012345678", server.calls("user/recovery").get(0).params.get("phone"));

        // The SMS code request must carry the same full number. The field then shows it formatted
        // and disabled.
        logIn(root);
        assertEquals("77012345678", server.calls("user/code").get(0).params.get("phone"));
        EditText phone = (EditText) root.findViewById(R.id.csPhoneET);
        assertEquals("(701) 234-56-78", phone.getText().toString());
        assertFalse(phone.isEnabled());
        assertTrue(texts(root).contains(root.getString(R.string.csAssociateBtnTextDettach)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.langs_layout).getVisibility());
        tab(root, TabFragment.TRANSLATE);
        assertFalse(texts(root).contains(root.getString(R.string.non_authorized_bar_title) + "\n"
                + root.getString(R.string.non_authorized_bar_text)));
    }
}
