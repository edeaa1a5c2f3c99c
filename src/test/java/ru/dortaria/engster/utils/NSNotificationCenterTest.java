/*
 * Checks that removeObserver stops delivery in three forms. The first removes an exact name and
 * object pair, the second a name with a null object, and the third all names at once, through the
 * one-argument form that the Center subclass exposes as removeAll.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.dortaria.engster.logic.NSNotificationCenter;
import ru.dortaria.engster.logic.NSNotificationCenter.NSNotificationObserver;

public class NSNotificationCenterTest {

    private static class Center extends NSNotificationCenter {
        void removeAll(NSNotificationObserver o) {
            removeObserver(o);
        }
    }

    @Test
    public void removedObserverGetsNoMoreNotifications() {
        final List<String> seen = new ArrayList<>();
        NSNotificationObserver observer = n -> seen.add(n.name);
        Center center = new Center();
        center.addObserver(true, observer, "cdSoundLoaded", "cat");
        center.addObserver(true, observer, "cardAdded");
        center.addObserver(true, observer, "cardDeleted");

        center.removeObserver(observer, "cdSoundLoaded", "cat");
        // Removing with a null object takes the observer off cardAdded, which was registered
        // without an object.
        center.removeObserver(observer, "cardAdded", null);
        center.postNotification("cdSoundLoaded", "cat");
        center.postNotification("cardAdded");
        center.postNotification("cardDeleted");
        center.removeAll(observer);
        center.postNotification("cardDeleted");

        List<String> expected = new ArrayList<>();
        expected.add("cardDeleted");
        // Only the cardDeleted post made before removeAll reaches the observer; the one after it
        // is dropped.
        assertEquals(expected, seen);
    }
}
