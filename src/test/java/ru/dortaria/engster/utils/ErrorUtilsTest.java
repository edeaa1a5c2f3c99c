/*
 * Checks that getCodeDescription maps code 0 to the error_code_0 string and a code with no string
 * of its own, 7 here, to the error_code_unknown text. The Robolectric runner supplies the app
 * resources that both sides read.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dortaria.engster.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorUtilsTest {

    @Test
    public void codeZeroMeansNoConnectionAndUnknownCodesGetTheGeneralText() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_code_0), ErrorUtils.getCodeDescription(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_code_unknown), ErrorUtils.getCodeDescription(7));
    }
}
