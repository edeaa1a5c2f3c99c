package ru.dortaria.engster.cards;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.robolectric.annotation.Config;

import ru.dortaria.engster.AppTestCase;
import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.UserCardsPagerAdapter;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.UserCardFragment;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

/**
 * Runs the app from its start on a phone-sized screen: the welcome tour done (its stored flag),
 * the root screen with the user created and the first sync done.
 */
@Config(qualifiers = "w360dp-h640dp")
abstract class CardsTestCase extends AppTestCase {

    RootActivity root;

    void open() throws Exception {
        Settings.getInstance().put("welcomed", true);
        root = (RootActivity) start();
        waitFor(() -> UserController.hasUser() && !server.calls("cards").isEmpty());
        settle(200);
    }

    View tab(TabFragment tab) {
        return root.getFragment(tab).getView();
    }

    void select(TabFragment tab) {
        root.tabFragmentChanged(tab);
        scrolled(root.findViewById(R.id.fragments_view_pager));
    }

    /** Robolectric draws no frames: a pager's scroll runs here as the frames would run it. */
    static void scrolled(View pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
    }

    /** The card page the My cards pager shows. */
    UserCardFragment page() {
        ViewPager pager = (ViewPager) tab(TabFragment.CARDS).findViewById(R.id.cclViewPagerVP);
        return ((UserCardsPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    /** A card as the server keeps it. */
    static ApiServer.Card card(int id, String word, String... translations) {
        ApiServer.Card card = new ApiServer.Card();
        card.word_id = id;
        card.word = word;
        card.language = "en";
        card.image = card.sound = "";
        for (String text : translations) {
            ApiServer.Tr tr = new ApiServer.Tr();
            tr.id = id * 10 + card.translations.size();
            tr.src = text;
            card.translations.add(tr);
        }
        return card;
    }

    /** The periodic update: the alarm the app has set goes off. */
    void periodicUpdate() throws Exception {
        int before = server.calls("cards").size();
        AlarmManager alarms = (AlarmManager) root.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        waitFor(() -> server.calls("cards").size() > before);
        settle(300);
    }

    /** Translates the word on the Translate tab (typed, then Done) and waits for its list. */
    ListView translate(String word) throws Exception {
        View screen = tab(TabFragment.TRANSLATE);
        int before = server.calls("translate").size();
        type((EditText) screen.findViewById(R.id.trancInputET), word);
        waitFor(() -> server.calls("translate").size() > before
                && screen.findViewById(R.id.trancPreloaderFL).getVisibility() == View.GONE);
        shown(screen);
        return (ListView) screen.findViewById(R.id.translations_list_view);
    }

    /** Adds the card from the Translate tab and goes to training from the "card added" screen. */
    View trainOn(String word, String translation) throws Exception {
        View screen = tab(TabFragment.TRANSLATE);
        pick(translate(word), translation);
        waitFor(() -> screen.findViewById(R.id.calTrainBtn) != null);
        screen.findViewById(R.id.calTrainBtn).performClick();
        select(TabFragment.TRAINING);
        return tab(TabFragment.TRAINING);
    }

    /** Types the hidden middle of the answer and presses "check". */
    static void answer(View training, String word) {
        ((EditText) training.findViewById(R.id.input_text)).setText(word.substring(1, word.length() - 1));
        training.findViewById(R.id.aplCheckBtn).performClick();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row that shows the text. */
    static void pick(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** The cards the database holds, with their translations, attributes and answers. */
    static List<CDCardEntity> dbCards() {
        CoreDataManager.QueryContext query = new CoreDataManager.QueryContext();
        query.hQuery = true;
        AppManager.defaultManager().cdManager.query(query);
        return query.allCards;
    }

    ApiServer.User user() {
        return server.find(UserController.getInstance().getUser().anonymousId);
    }

    /** The texts the view shows once the screen is laid out again. */
    static List<String> shown(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(view);
    }

    /** Types into the field and presses Done. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
