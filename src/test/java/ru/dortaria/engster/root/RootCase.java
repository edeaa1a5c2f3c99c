package ru.dortaria.engster.root;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.dortaria.engster.AppTestCase;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.utils.UserController;

/** The jobs of the root screen, the welcome tour and the settings, run from the app's start. */
abstract class RootCase extends AppTestCase {

    /** A first start: the tour's page (from 0) with that page's button tapped; returns the tour. */
    protected Activity tapOnTour(int page, int button) throws Exception {
        Activity welcome = start();
        ((ViewPager) welcome.findViewById(R.id.wclContentVP)).setCurrentItem(page);
        settle(100);
        welcome.findViewById(button).performClick();
        return welcome;
    }

    /** A first start with the tour skipped: the root screen once the new user's sync has arrived. */
    protected RootActivity skipToRoot() throws Exception {
        RootActivity root = follow(tapOnTour(6, R.id.discard_button));
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> server.calls("video/cats").size() == 1 && server.calls("lang").size() >= 1);
        return root;
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    protected static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the clock run on and draws the screen, so that animations and scrolls finish. */
    protected static void animate(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab's title in the tab strip. */
    protected void tab(RootActivity root, TabFragment tab) throws Exception {
        tabTitle(root, tab.ordinal()).performClick();
        animate(root);
    }

    /** Types the number after the country code in the Settings tab's phone row and taps its button. */
    protected void attachPhone(RootActivity root, String number) throws Exception {
        ((EditText) root.findViewById(R.id.csPhoneET)).setText(number);
        root.findViewById(R.id.csPhoneAttachBtn).performClick();
        animate(root);
    }

    /** The paid path (billing made paid here): the phone 7 701 234-56-78 with the SMS code, from the Settings tab. */
    protected void logIn(RootActivity root) throws Exception {
        server.setPaid(true);
        tab(root, TabFragment.SETTINGS);
        attachPhone(root, "7012345678");
        waitFor(() -> root.findViewById(R.id.code_edit_text) != null);
        ((EditText) root.findViewById(R.id.code_edit_text)).setText(
                server.find(UserController.getInstance().getUser().anonymousId).smsCode);
        root.findViewById(R.id.code_confirm_button).performClick();
        waitFor(() -> root.findViewById(R.id.code_edit_text) == null);
        animate(root);
    }
}
