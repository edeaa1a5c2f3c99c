/*
 * Checks that text longer than the hint, but within the field's length, keeps all its letters in
 * both the typed text and the mask child.
 */
package ru.dortaria.engster.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.dortaria.engster.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternMaskedInputFieldTest {

    @Test
    public void typingPastAShorterHintLaysTheLettersIntoTheMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternMaskedInputField field = new PatternMaskedInputField(activity, Robolectric.buildAttributeSet().build());
        field.setTextLength(5);
        field.setHint("***");

        // "rang" has four letters: one more than the three-character hint and one fewer than the
        // length of 5.
        field.setText("rang");

        assertEquals("rang", field.getTypedText());
        assertEquals("rang", ((EditText) field.findViewById(R.id.mask_text)).getText().toString());
    }
}
