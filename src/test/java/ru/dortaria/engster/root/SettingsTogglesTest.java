/*
 * Drives the settings tab on the root screen and checks each toggle three ways. First it starts
 * the clipboard monitor service the root screen requested and copies a word, so a translation
 * notification with id 1 exists. It then turns off the widget and push switches and taps the rate
 * button. Each switch is checked through its stored Settings flag and its row's horizontal scroll
 * offset, which moves away from 0 once toggled. The widget switch must also remove notification 1.
 * The rate button is checked through the intent of the next started activity.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.service.ClipboardMonitorService;
import ru.dortaria.engster.utils.Settings;

public class SettingsTogglesTest extends RootCase {

    @Test
    public void theWidgetSwitchRemovesTheTranslationNotificationThePushSwitchIsStoredAndRateOpensTheStore() throws Exception {
        RootActivity root = skipToRoot();
        // the root screen starts the clipboard widget; a copied word shows its translation in notification 1
        Robolectric.buildService(ClipboardMonitorService.class, shadowOf(root.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        ((ClipboardManager) root.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "house"));
        NotificationManager notifications = (NotificationManager) root.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for the notification first makes the later null check meaningful: without it,
        // assertNull on id 1 would pass even if the switch removed nothing.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);

        tab(root, TabFragment.SETTINGS);
        View widget = root.findViewById(R.id.csWidgetParamsLLH);
        assertEquals(0, widget.findViewById(R.id.lslContentHSV).getScrollX());
        // The tap goes to the row's lslContentMaskIV view, and animate runs before the asserts so
        // the stored flag and the row's scroll position reflect the finished toggle.
        widget.findViewById(R.id.lslContentMaskIV).performClick();
        animate(root);
        // The default of true in getBoolean means the assertion passes only if false was actually
        // stored under widget_enabled.
        assertFalse(Settings.getInstance().getBoolean("widget_enabled", true));
        assertNull(shadowOf(notifications).getNotification(1));
        assertNotEquals(0, widget.findViewById(R.id.lslContentHSV).getScrollX());

        View push = root.findViewById(R.id.csPushParamsLLH);
        push.findViewById(R.id.lslContentMaskIV).performClick();
        animate(root);
        assertFalse(Settings.getInstance().getBoolean("training_push", true));
        assertNotEquals(0, push.findViewById(R.id.lslContentHSV).getScrollX());

        root.findViewById(R.id.rate_app_btn).performClick();
        Intent store = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the running package name, so the check holds whatever the
        // application id is.
        assertEquals("market://details?id=" + root.getPackageName(), store.getDataString());
    }
}
