/*
 * Writes boolean, int, long and string values through one Settings instance and clears one key. It
 * then reads everything back through a second instance built on the same context, so the values
 * must outlive the first object.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void valuesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        settings.put("welcomed", true);
        settings.put("defaultUserAvatar", 3);
        settings.put("lastDuelTimestamp", 42L);
        settings.put("last_used_lang", "es");
        settings.put("twcBuffer", "cat");
        // twcBuffer is written and then cleared, so the reload checks that clear removes the key
        // rather than leaving the last value.
        settings.clear("twcBuffer");

        Settings reloaded = new Settings(context);
        assertTrue(reloaded.getBoolean("welcomed"));
        assertEquals(3, reloaded.getInt("defaultUserAvatar"));
        assertEquals(42L, reloaded.getLong("lastDuelTimestamp"));
        assertEquals("es", reloaded.getString("last_used_lang"));
        assertFalse(reloaded.has("twcBuffer"));
        assertNull(reloaded.getString("twcBuffer"));
    }
}
