/*
 * Checks the own profile in the Profile tab after a duel search that was stopped. The name field
 * is read-only until the edit button is pressed, and the same button toggles edit mode off again,
 * so presses come in pairs. A three-letter name gets the length error toast and stays in edit
 * mode. A seven-letter name is sent once to duel/username with the user's id and then shown.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

public class ProfileTest extends DuelTestCase {

    /** The Profile tab shows the own duel profile; edit mode saves a new name, refuses a short one and sends nothing for an unchanged one. */
    @Test
    public void ownProfileSavesTheName() throws Exception {
        // A 30000 ms server search lets stop_search be pressed while the search is still running.
        server.duel.searchMs = 30000;
        ActivityController<DuelActivity> duel = play();
        duel.get().findViewById(R.id.stop_search).performClick();
        // Takes the duel activity through the rest of its lifecycle before the root screen is
        // used.
        duel.pause().stop().destroy();
        // The root started the duel for a result, so answering with RESULT_CANCELED takes that
        // queued start off the queue.
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);

        tab(root, BaseTabController.TabFragment.PROFILE);
        View profile = root.getFragment(BaseTabController.TabFragment.PROFILE).getView();
        EditText name = (EditText) profile.findViewById(R.id.user_name_view);
        // The shown texts include the name, the rank title and the rating line.
        assertTrue(texts(profile).containsAll(Arrays.asList(me.username, "Novice", "Рейтинг: 1000")));
        assertTrue(!name.isEnabled());
        // The invite button is hidden on the user's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.invite_to_duel_button).getVisibility());

        profile.findViewById(R.id.edit_profile_btn).performClick();
        assertTrue(name.isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.image_edit_overlay).getVisibility());
        profile.findViewById(R.id.edit_profile_btn).performClick();
        assertTrue(!name.isEnabled());

        profile.findViewById(R.id.edit_profile_btn).performClick();
        name.setText("Ann");
        profile.findViewById(R.id.edit_profile_btn).performClick();
        // "Ann" has three letters and is refused; edit mode stays on, which is why one more press
        // saves "Annabel".
        assertEquals(root.getString(R.string.user_name_length_error), ShadowToast.getTextOfLatestToast());
        name.setText("Annabel");
        profile.findViewById(R.id.edit_profile_btn).performClick();
        waitFor(() -> !name.isEnabled());
        assertEquals("Annabel", me.username);
        assertEquals(root.getString(R.string.user_profile_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Annabel", name.getText().toString());
        // The toggle-only press and the refused press send nothing, so only one username call was
        // made.
        assertEquals(1, server.calls("duel/username").size());
        assertEquals(String.valueOf(me.id), server.calls("duel/username").get(0).params.get("userId"));
    }
}
