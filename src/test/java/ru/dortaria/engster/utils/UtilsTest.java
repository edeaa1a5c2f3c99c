/*
 * Checks two Utils helpers. fsiUrlFromString must encode a space in the file name as %20.
 * getRealPathFromURI must return null when the provider's cursor has the DATA column but no rows.
 * NoRows is registered under the media.test authority so the lookup URI resolves to it.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void spaceInTheFileNameIsEncodedForAPath() {
        assertEquals("http://www.api-host.example/media/img/ice%20cream.png",
                Utils.fsiUrlFromString("http://www.api-host.example/media/img/ice cream.png"));
    }

    @Test
    public void deletedMediaHasNoPath() {
        Robolectric.setupContentProvider(NoRows.class, "media.test");
        assertNull(Utils.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("content://media.test/images/7")));
    }

    /**
     * A minimal provider whose query always returns an empty cursor with only the MediaStore DATA
     * column, standing for media that has been deleted. Its write methods do nothing and report no
     * change.
     */
    public static class NoRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column exists so a lookup by name finds it; the absence of rows is what must
            // produce null.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
