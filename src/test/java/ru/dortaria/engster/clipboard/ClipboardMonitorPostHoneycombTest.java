/*
 * Runs ClipboardMonitorPostHoneycomb on Robolectric's clipboard with a listener that collects the
 * reported texts. Trailing spaces are trimmed, and a clip whose trimmed text equals the last one
 * is not reported again. Nothing arrives after shutdown. A cleared clip gives nothing, even when
 * the change callback is called by hand.
 */
package ru.dortaria.engster.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application is used because the test needs only the clipboard service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipboardMonitorPostHoneycombTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    /**
     * Texts in the order they were reported. JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> reported = new ArrayList<>();

    /** A monitor that adds each text it reports to reported. */
    private ClipboardMonitorPostHoneycomb monitor() {
        return new ClipboardMonitorPostHoneycomb(context, new ClipboardMonitor.ClipboardChangedListener() {
            @Override
            public void clipboardContentChanged(String text) {
                reported.add(text);
            }
        });
    }

    @Test
    public void changedClipIsReportedTrimmedAndOnlyOnce() {
        ClipboardMonitorPostHoneycomb monitor = monitor();

        clipboard.setPrimaryClip(ClipData.newPlainText("word", "cat "));
        // "cat" trims to the same text as the "cat " before it, so it is not reported twice.
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "cat"));
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "dog"));
        monitor.shutdown();
        // After shutdown, "bird" must not reach the listener.
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "bird"));

        List<String> expected = new ArrayList<>();
        expected.add("cat");
        expected.add("dog");
        assertEquals(expected, reported);
    }

    @Test
    public void clearedClipIsNotReported() {
        ClipboardMonitorPostHoneycomb monitor = monitor();

        clipboard.clearPrimaryClip();
        // Calls the callback directly, so the check runs on the cleared clip whether or not
        // clearing notified the monitor.
        monitor.onPrimaryClipChanged();
        monitor.shutdown();

        assertEquals(new ArrayList<String>(), reported);
    }
}
