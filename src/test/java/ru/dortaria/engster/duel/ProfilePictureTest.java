/*
 * Drives a profile picture change from start to finish under Robolectric. Edit mode is switched
 * on, a tap on the picture's overlay opens a source dialog, and the camera or gallery result is
 * fed back to the app, which then starts a crop activity. pick opens the dialog and chooses a
 * source. crop checks the crop intent and answers it with a 150x150 JPEG written at the output URI
 * the app asked for. image writes a blank JPEG of a given size to a URI's path, and fetch reads
 * back what the server stores. Comparing the bytes from crop with the fetched bytes shows that the
 * upload carries the cropped file unchanged.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

public class ProfilePictureTest extends DuelTestCase {

    /** In edit mode a tap on the picture offers camera or gallery, then the crop screen; the cropped picture is uploaded and shown. */
    @Test
    public void ownPictureFromTheCameraAndFromTheGallery() throws Exception {
        // Stores the root activity in the inherited field, which pick and crop read.
        root = root();
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers a camera app for ACTION_IMAGE_CAPTURE so the host's package manager resolves
        // that intent.
        shadowOf(root.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Media answers calls on the MediaStore authority by wrapping the given path in a file
        // URI.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        tab(root, BaseTabController.TabFragment.PROFILE);
        View profile = root.getFragment(BaseTabController.TabFragment.PROFILE).getView();
        ImageView picture = (ImageView) profile.findViewById(R.id.user_image_view);
        // Edit mode makes visible the overlay that pick taps.
        profile.findViewById(R.id.edit_profile_btn).performClick();

        // the camera writes its photo where the app asked, the crop screen its square
        pick(profile, 0);
        // Dialog item 0 is expected to start the camera for a result.
        ShadowActivity.IntentForResult shot = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Writes a 400x300 JPEG at the EXTRA_OUTPUT URI the app chose, as a camera app would.
        File photo = image(shot.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 300);
        // The camera result carries no data intent, so the app can only find the photo through its
        // own output URI.
        shadowOf(root).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // crop also checks that the crop intent's data is this photo's file URI.
        byte[] cropped = crop(Uri.fromFile(photo));
        // Polls until the server holds a picture URL and the latest toast is the success text.
        waitFor(() -> !me.userpic.isEmpty() && root.getString(R.string.photo_updated).equals(ShadowToast.getTextOfLatestToast()));
        // Byte equality shows that the upload sent exactly the square that crop wrote.
        assertArrayEquals(cropped, fetch(me.userpic));
        // The view ends with the image loader's rounded drawable once the new URL has been
        // displayed.
        waitFor(() -> picture.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
        assertEquals(me.userpic, UserController.getInstance().getProfile().getUserpic());

        // the gallery hands back the picked picture
        String first = me.userpic;
        pick(profile, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(root).getNextStartedActivityForResult();
        // The gallery choice is a chooser whose EXTRA_INTENT is the ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, gallery.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // A 200x200 JPEG in the cache directory is the picked picture, and its file URI comes back
        // as the result data.
        Uri picked = Uri.fromFile(image(Uri.fromFile(new File(root.getCacheDir(), "picked.jpg")), 200, 200));
        shadowOf(root).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        cropped = crop(picked);
        // Waits on a changed URL, because the toast would read the same as after the first upload.
        waitFor(() -> !me.userpic.equals(first));
        assertArrayEquals(cropped, fetch(me.userpic));
        // One upload per source gives two calls in all.
        assertEquals(2, server.calls("duel/userpic").size());
    }

    /**
     * Taps the overlay, checks the dialog title and clicks item source (0 for the camera, 1 for
     * the gallery in this test); settle(50) lets the app queue its next activity start before the
     * caller reads it.
     */
    private void pick(View profile, int source) throws Exception {
        profile.findViewById(R.id.image_edit_overlay).performClick();
        assertEquals(root.getString(R.string.upload_photo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        settle(50);
    }

    /** The crop screen gets the picture and a square 512 limit; it writes a square where the app asked and returns. */
    private byte[] crop(Uri source) throws Exception {
        // The next started-for-result activity must be the crop activity, started after the source
        // result was received.
        ShadowActivity.IntentForResult crop = shadowOf(root).getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        // The crop activity must be declared so that its intent resolves.
        assertNotNull(root.getPackageManager().resolveActivity(crop.intent, 0));
        assertEquals(source, crop.intent.getData());
        // Only aspect_x and max_x are checked here; the y extras are not read.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(512, crop.intent.getIntExtra("max_x", 0));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // These 150x150 square bytes are what the upload must carry.
        byte[] square = Files.readAllBytes(image(out, 150, 150).toPath());
        // The result hands the same output URI back in EXTRA_OUTPUT.
        shadowOf(root).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        return square;
    }

    /**
     * Writes an all-black JPEG of that size to the URI's path, replacing any file already there;
     * getPath only names a file when the URI is a file URI.
     */
    private static File image(Uri where, int w, int h) throws Exception {
        File file = new File(where.getPath());
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The device's media provider as far as a camera intent needs it: a scanned file keeps its file URI. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * For any method name, returns a bundle whose EXTRA_STREAM is the file URI of path; method
         * and extras are ignored.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The remaining operations return null or 0; call is the only one that returns data.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the whole body of the URL into a byte array in 8 KB chunks, and the loop stops once
     * read returns -1 at the end of the stream.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
