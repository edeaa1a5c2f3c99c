/*
 * Stores one freshly learned word for the current user and restarts the app. The restart must open
 * on the training tab showing the locked message and the price, not the unauthorized bar. The lock
 * screen's subscribe button then leads to settings on Wi-Fi. Its auth button, on a mobile network,
 * makes one auth/init call, shows the code-121 toast and also ends on settings.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.utils.UserController;

public class TrainingLockTest extends RootCase {

    private static final String LEARNED = "Вы уже выучили 1 слово! Чтобы учить дальше, подключите подписку.";

    @Test
    public void aWordLearnedWithinADayLocksTrainingWhoseButtonsLeadToTheSubscriptionFlow() throws Exception {
        skipToRoot();
        // one word learned just now, stored as the training screen stores it
        User user = UserController.getInstance().getUser();
        user.incLearned();
        user.incVocabulary();
        // Setting learnDate to the current time keeps the learned word inside the one-day window,
        // and saveCurrentUser persists it so the next start reads it.
        user.learnDate = new Date();
        UserController.getInstance().saveCurrentUser();

        // the next start opens on the training tab
        RootActivity root = (RootActivity) start();
        // Two cards calls are expected, one from the first start and one from this restart.
        waitFor(() -> server.calls("cards").size() == 2);
        animate(root);
        assertEquals(TabFragment.TRAINING, root.getSelectedFragment());
        assertTrue(texts(root).contains(LEARNED));
        assertTrue(texts(root).contains("Всего 50 тенге в день"));
        assertFalse(texts(root).contains(root.getString(R.string.non_authorized_bar_title) + "\n"
                + root.getString(R.string.non_authorized_bar_text)));

        network(ConnectivityManager.TYPE_WIFI);
        root.findViewById(R.id.lsllSubscribeBtn).performClick();
        animate(root);
        assertEquals(TabFragment.SETTINGS, root.getSelectedFragment());

        network(ConnectivityManager.TYPE_MOBILE);
        // Returning to the training tab brings the lock message back, so its auth button can be
        // tapped there.
        tab(root, TabFragment.TRAINING);
        assertTrue(texts(root).contains(LEARNED));
        root.findViewById(R.id.lsllAuthBtn).performClick();
        waitFor(() -> root.getString(R.string.error_code_121).equals(ShadowToast.getTextOfLatestToast()));
        animate(root);
        assertEquals(1, server.calls("auth/init").size());
        assertEquals(TabFragment.SETTINGS, root.getSelectedFragment());
    }
}
