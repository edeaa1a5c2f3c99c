package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;
import ru.dortaria.engster.controller.base.BaseTabController;

public class DuelOfflineTest extends DuelTestCase {

    /** Jobs 6 and 5 with the servers gone: "invite to duel" shows "please wait", which then goes; the ratings' loading bar goes with a message. */
    @Test
    public void inviteAndRatingsEndTheirWaitWhenTheServersAreGone() throws Exception {
        root = root();
        tab(root, BaseTabController.TabFragment.DUEL);
        root.findViewById(R.id.ratings_layout).performClick();
        DuelUserRatingsActivity ratings = follow(root);
        RecyclerView list = (RecyclerView) ratings.findViewById(R.id.users_list_view);
        until(() -> list.getAdapter().getItemCount() == 2);
        RatingsTest.row(list, 0).performClick();
        settle(50);
        server.stop();

        ratings.findViewById(R.id.invite_to_duel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(ratings.getString(R.string.please_wait), shadowOf((ProgressDialog) wait).getMessage());
        until(() -> !wait.isShowing());
        assertNull(shadowOf(ratings).peekNextStartedActivity());

        root.findViewById(R.id.ratings_layout).performClick();
        DuelUserRatingsActivity again = follow(root);
        until(() -> again.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        assertEquals(again.getString(R.string.error_code_unknown), ShadowToast.getTextOfLatestToast());
    }
}
