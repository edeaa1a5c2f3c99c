/*
 * Static helpers with no shared state of their own. They cover URL slash and encoding cleanup,
 * Cyrillic checks, login and learning-lock checks built on UserController's current user, hashing
 * and random hex strings, app signature and version lookups, and keyboard, alarm, toast and
 * image-size helpers. Several read resources or system services through App.instance, so they need
 * the application object to exist first.
 */
package ru.dortaria.engster.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.VideoLesson;

public class Utils {

    /**
     * Repeatedly turns the last "//" into "/". It stops when that "//" is at index 0 or follows
     * another '/'. Example: "a//b//c" becomes "a//b/c", then "a/b/c". For "a///b" the last "//" is
     * at 2 after a '/', so it returns unchanged. Null or empty input gives null.
     */
    public static String _removeSlashDublicates(String origin) {
        if (origin == null || origin.length() == 0)
            return null;

        String result = origin;

        for (;;) {
            int index = result.lastIndexOf("//");

            if (index != -1 && index != 0 && result.charAt(index - 1) != '/')
                result = result.substring(0, index) + result.substring(index + 1);
            else
                break;
        }

        return result;
    }

    public static String removeSlashDublicates(String origin) {
        if (origin == null || origin.length() == 0)
            return null;

        String result = "";

        String[] components = origin.split("//");

        for (int i = 0; i < components.length; i++) {
            String component = components[i];
            result += component;

            if (i != components.length - 1) {
                result += component.endsWith(":") ? "//" : "/";
            }
        }

        return result;
    }

    public static String fsiUrlFromString(String string) {
        int idx = string.lastIndexOf("/");
        if (idx != -1) {
            String before = string.substring(0, idx + 1);
            String after = string.substring(idx + 1);
            String signs = utf8UrlString(after).replace("+", "%20");

            string = before + signs;
        }

        return string;
    }

    /**
     * If encoding throws, the input comes back unchanged.
     */
    public static String utf8UrlString(String string) {
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (Exception e) {}
        return string;
    }

    /**
     * The pattern comes from a string resource and is compiled on each call. Returns true on the
     * first match anywhere; null or empty input gives false.
     */
    public static boolean hasCyrillic(String string) {
        boolean find = false;
        if (!TextUtils.isEmpty(string)) {
            Pattern p = Pattern.compile(App.instance.getString(R.string.cyrillic_pattern));
            Matcher m = p.matcher(string);
            find = m.find();
        }
        return find;
    }

    /**
     * Проверка на наличие кириллицы в строке
     * @param text Строка для проверки
     * @return true, если применимо
     */
    public static boolean rus(String text) {
        // Compares each character of the text with each character of the resource string and
        // returns on the first equal pair.
        if (text == null || text.length() == 0) {
            return false;
        }

        String rus = App.instance.getString(R.string.cyrillic);
        for (int i=0; i<text.length(); i++) {
            char sc = text.charAt(i);
            for (int j=0; j<rus.length(); j++) {
                char rc = rus.charAt(j);
                if (rc == sc) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs a user, a server id other than -1 (the default loadUser uses) and a non-empty phone.
     */
    public static boolean isUserLoggedIn() {
        User user = UserController.getInstance().getUser();

        return user != null && user.remote_id != -1 && !TextUtils.isEmpty(user.phone);
    }

    /**
     * Parses each signing certificate and returns true as soon as one subject equals DEBUG_DN. A
     * missing package or a certificate error leaves the result false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try
        {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for ( int i = 0; i < signatures.length;i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);

                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        }
        catch (PackageManager.NameNotFoundException e) {}
        catch (CertificateException e) {}
        return debuggable;
    }

    /**
     * Subject name used by the Android SDK debug signing certificate.
     */
    private static final X500Principal DEBUG_DN =  new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * The loop keeps only the first signature. Its SHA-1 digest bytes become a String through the
     * default charset. Any exception, including an empty signature list, gives "".
     */
    public static String getAppFingerprint() {
        try {
            Signature my_sigs[] = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature signature = null;
            for (int i = 0; i < my_sigs.length; i++) {
                signature = my_sigs[i];
                break;
            }
            byte[] hexBytes = signature.toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(hexBytes);
            byte[] digestBytes = digest.digest();
            String fp = new String(digestBytes);
            return fp;
        } catch (Exception e) { return ""; }
    }

    /**
     * Each nextInt call feeds four characters from its low 16 bits, taking one nibble at a time.
     * Example: rnd 0x1234ABCD gives d, c, b, a for i = 0 to 3. Uses AppManager's shared Random;
     * length 0 gives "".
     */
    public static String rndString(int length) {
        String chars = "0123456789abcdef";
        Random random = AppManager.defaultManager().sharedRandom;
        StringBuilder sBuilder = new StringBuilder(length + 1);
        int rnd = 0;
        for (int i = 0; i < length; i++) {
            if (i % 4 == 0) {
                rnd = random.nextInt();
            }
            int idx = (rnd >> ((i % 4) * 4)) & 0xF;
            sBuilder.append(chars.charAt(idx));
        }

        return sBuilder.toString();
    }

    /**
     * Each digest byte becomes two lowercase hex digits with zero padding, so the result has 32
     * characters. getBytes uses the platform default charset.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only a stored, not-logged-in user can be locked. The user is locked at 10 or more learned
     * words, or while under 24 hours have passed since learnDate. Example: a learnDate 23.5 hours
     * ago gives 23.5 < 24, so it is locked. A null learnDate with fewer than 10 words is not
     * locked.
     */
    public static boolean isUserLearningLocked() {
        if (!UserController.hasUser() || isUserLoggedIn()) {
            return false;
        }

        if(UserController.getInstance().getUser().countLearnedWords >= 10) {
            return true;
        }
        else {
            Date last = UserController.getInstance().getUser().learnDate;
            if (last != null) {
                Date current = new Date();
                float seconds = (current.getTime() - last.getTime()) / 1000.f;
                float minutes = seconds / 60.f;
                float hours = minutes / 60.f;
                return hours < 24.0f;
            }
        }
        return false;
    }

    public static Drawable getGradientDrawable(int width, int height) {
        // resize builds the shader for the size the drawable is given, so the gradient runs
        // diagonally from its top-left to its bottom-right and repeats beyond that.
        ShapeDrawable.ShaderFactory sf = new  ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize (int width, int height) {
                // Eight colors pair with eight stop positions from 0 to 1; both arrays must keep
                // the same length.
                LinearGradient linearGradient =
                        new LinearGradient(0,0,width,height,
                                new int[] {
                                        0xFF040404,
                                        0xFF040404,
                                        0xFF855B00,
                                        0xFF040404,
                                        0xFF040404,
                                        0xFF855B00,
                                        0xFF040404,
                                        0xFF040404
                                },
                                new float[] {
                                        0.f,0.1f, 0.3f, 0.45f, 0.55f, 0.7f, 0.9f, 1.f
                                },
                                Shader.TileMode.REPEAT);
                return linearGradient;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        return p;
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
     */
    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) App.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The token usually comes from a view's getWindowToken; flags 0 means no hide conditions.
     */
    public static void closeKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) App.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Cancels any pending alarm for the same broadcast action, then sets a one-shot RTC alarm 5
     * minutes (1000*60*5 ms) ahead. RTC does not wake a sleeping device.
     */
    public static void schedulePeriodicCardsUpdate() {
        Intent intent = new Intent();
        intent.setAction(App.instance.getString(R.string.cards_periodic_update_receiver));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.instance.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) App.instance.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
    }

    /**
     * Builds an equal PendingIntent (same action, request code 0) so cancel matches the one set by
     * schedulePeriodicCardsUpdate.
     */
    public static void unschedulePeriodicCardsUpdate() {
        Intent intent = new Intent();
        intent.setAction(App.instance.getString(R.string.cards_periodic_update_receiver));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.instance.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) App.instance.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Удаление лишних символов по краям
     * @param string строка для обработки
     * @return строка, обработанная регулякой
     */
    public static String trimBadSymbols(String string) {
        // Lowercases with the default locale first. The start regex and then the end regex from
        // resources strip matching text, and a null string throws.
        string = string.toLowerCase(Locale.getDefault());

        String startRegex = App.instance.getString(R.string.replace_non_letters_start_regex);

        string = string.replaceAll(startRegex, "");

        String endRegex = App.instance.getString(R.string.replace_non_letters_end_regex);

        string = string.replaceAll(endRegex, "");

        return string;
    }

    /**
     * Decodes only the bounds and returns {width, height, newWidth, newHeight}, shrinking so the
     * longer side equals targetSize. Example: 4000x3000 with target 1000 gives coeff 0.25, so
     * 1000x750. Images already within the target keep their size.
     */
    public static int[] getResizedImageSize(String imagePath, int targetSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, opts);

        int currentWidth = opts.outWidth;
        int currentHeight = opts.outHeight;

        int newWidth = currentWidth;
        int newHeight = currentHeight;
        if (Math.max(currentWidth, currentHeight) > targetSize) {
            float coeff = 1.f * targetSize / Math.max(currentWidth, currentHeight);
            newWidth = (int)(currentWidth * coeff);
            newHeight = (int)(currentHeight * coeff);
        }

        return new int[] {currentWidth, currentHeight, newWidth, newHeight};
    }

    /**
     * message is a string resource id. Posting to the UI thread lets background threads call this.
     */
    public static void toastUI(final Activity activity, final int message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /**
     * Reads the DATA column of the first row, or gives null when there is no row. The cursor is
     * closed even if reading throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getVersionName() {
        // "0" is returned when the package lookup fails.
        String v = "0";
        try {
            v = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionName;
        } catch (Exception e) {}
        return v;
    }

    public static int getVersionCode() {
        // 0 is returned when the package lookup fails.
        int v = 0;
        try {
            v = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {}
        return v;
    }

    /**
     * Needs at least one character, or substring throws.
     */
    public static String firstLetterUppercase(String text) {
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Hours are dropped and only minutes within the hour are shown. Example: 3725 s gives 3725 %
     * 3600 = 125, so 2 min and 5 s, shown as "02:05".
     */
    public static String formatDuration(long totalSecs) {
        int min = (int) (totalSecs % (60 * 60)) / 60;
        int sec = (int) totalSecs % 60;

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Any level not listed falls through to the elementary background.
     */
    public static int levelBackground(VideoLesson.Level level) {
        switch (level) {
            case INTERMEDIATE : return R.drawable.bg_video_label_intermediate;
            case UPPER_INTERMEDIATE : return R.drawable.bg_video_label_upper_intermediate;
            case PRE_INTERMEDIATE : return R.drawable.bg_video_label_pre_intermediate;
            case ADVANCED : return R.drawable.bg_video_label_advanced;
            case OXFORD : return R.drawable.bg_video_label_oxford;
        }
        return R.drawable.bg_video_label_elementary;
    }

    /**
     * Like firstLetterUppercase but without a locale; an empty string throws.
     */
    public static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
