/*
 * Types a phone number one digit at a time into a field with a masked watcher, then checks both
 * the formatted text and the digits-only number built from it.
 */
package ru.dortaria.engster.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingHintTypefaceEditTextTest {

    @Test
    public void typedDigitsAreLaidIntoTheMaskAndReadBackAsThePhone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingHintTypefaceEditText input = new FloatingHintTypefaceEditText(activity, Robolectric.buildAttributeSet().build());
        input.addMaskedWatcher("(###) ###-##-##");

        // Appending each char on its own gives the watcher one edit per character, as typing
        // would.
        for (char c : "91612345678".toCharArray()) {
            input.getText().append(c);
        }

        // The mask has ten '#' slots, so the eleventh digit, 8, has no place and is left out of
        // the expected text.
        assertEquals("(916) 123-45-67", input.getText().toString());
        // As SettingsDefaultController.attachPhoneRequest joins the country code and the field.
        assertEquals("79161234567", ("+7" + input.getText().toString()).replaceAll("[^0-9]", ""));
    }
}
