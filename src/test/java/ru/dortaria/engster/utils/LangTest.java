/*
 * Round-trips an array of Lang through a Parcel and expects equal elements back.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.dortaria.engster.logic.Lang;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LangTest {

    @Test
    public void parcelledLanguagesAreReadBackAsAnArray() {
        Lang[] langs = {lang("en", "English"), lang("es", "Spanish")};
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(langs, 0);
        parcel.setDataPosition(0);

        assertArrayEquals(langs, parcel.createTypedArray(Lang.CREATOR));
    }

    /**
     * Builds each Lang by reading it from a hand-written parcel: an int 0, then the code and the
     * title twice, in the order Lang.CREATOR reads them. setDataPosition(0) rewinds the parcel so
     * reading starts at the first value rather than past the written data.
     */
    private static Lang lang(String code, String title) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        parcel.writeString(code);
        parcel.writeString(title);
        parcel.writeString(title);
        parcel.setDataPosition(0);
        return Lang.CREATOR.createFromParcel(parcel);
    }
}
