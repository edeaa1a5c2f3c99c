/*
 * Shows that the periodic card update pulls a card that only the server has into the local
 * database when its alarm fires. After the root screen's first cards call, the server gets a card
 * the app has not seen. The next scheduled alarm is checked to be RTC and more than four minutes
 * ahead. Its PendingIntent is then sent and the main looper idled, after which the database holds
 * the card and another alarm is scheduled.
 */
package ru.dortaria.engster.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class CardsPeriodicUpdateTest extends JobsTestCase {

    @Test
    public void theAlarmBringsCardsAddedOnTheServerIntoTheDatabaseAndSetsTheNextAlarm() throws Exception {
        rootScreen();
        waitFor(() -> !server.calls("cards").isEmpty());
        settle(300);
        addCardElsewhere("house", "дом");
        assertTrue(db().isEmpty());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 4 * 60 * 1000);
        // the alarm goes off: its broadcast reaches the receiver that the root screen registered
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> db().size() == 1);
        assertEquals("house", db().get(0).source);
        assertEquals("дом", db().get(0).translations.get(0).text);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}
