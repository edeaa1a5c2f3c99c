/*
 * Drives the app's own Volley request classes and legacy RemoteManager messages against the
 * in-process ApiServer, then checks both what the app parses and what the server records for the
 * user. Each test first creates an anonymous user through newUser. That call makes the user the
 * app's current user and returns the server's record of it, so later assertions read cards,
 * levels, history or ratings straight off that record. Volley requests go through send, which
 * waits on the RequestFuture that is the request's listener. Codes posted to RemoteManager
 * subscribers are gathered in answers and read back through answer.
 */
package ru.dortaria.engster.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.dortaria.engster.jobs.JobsTestCase.db;

import android.os.Handler;
import android.os.Message;

import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.dortaria.engster.AppTestCase;
import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDHistoryEntity;
import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.loader.VideoLessonsLoader;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.VideoLesson;
import ru.dortaria.engster.network.models.AuthInit;
import ru.dortaria.engster.network.models.BaseModel;
import ru.dortaria.engster.network.models.CardList;
import ru.dortaria.engster.network.models.CreateUser;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.network.models.DuelUserRatings;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.network.models.GetUserStats;
import ru.dortaria.engster.network.models.LessonCategories;
import ru.dortaria.engster.network.models.RecoverUserPhone;
import ru.dortaria.engster.network.models.TranslateWord;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.async.PostQuestionResult;
import ru.dortaria.engster.remote.models.AddCard;
import ru.dortaria.engster.remote.models.AddCardTranslation;
import ru.dortaria.engster.remote.models.AddCardsGeneralLexis;
import ru.dortaria.engster.remote.models.GeneralLexisRequest;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

/** One test per endpoint family of the replacement server, sent through the app's own request classes. */
public class ServerApiTest extends AppTestCase {

    /**
     * Every message code the subscription sees, in arrival order. It is synchronized so the
     * callback and the waiting test thread can use it together. JUnit builds a new instance for
     * each test, so codes from one test never reach another.
     */
    private final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void listen() {
        // Subscribes before each test body runs, so no code from that test's legacy requests is
        // missed. Returning false reports the message as not handled, as Handler.Callback defines.
        RemoteManager.subscribe(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                answers.add(msg.what);
                return false;
            }
        });
    }

    @Test
    public void users() throws Exception {
        ApiServer.User me = newUser();
        // The app must store the server's numeric id as remote_id and keep the same anonymous id
        // the server holds.
        assertEquals(me.id, UserController.getInstance().getUser().remote_id);
        assertEquals(me.anonymousId, UserController.getInstance().getUser().anonymousId);

        // A new user is not subscribed. The stats call is the second request the server logs on
        // user, after creation, and the app must send its anonymous id there as the msisdn
        // parameter.
        GetUserStats stats = send(new GetUserStatsRequest(RequestFuture.<GetUserStats>newFuture(), null));
        assertEquals(me.id, stats.getUserId());
        assertEquals(0, stats.getSubscribed());
        assertEquals(me.anonymousId, server.calls("user").get(1).params.get("msisdn"));
    }

    @Test
    public void translate() throws Exception {
        newUser();
        // A Latin word gives direction en2ru and a Cyrillic one ru2en. A word the dictionary lacks
        // gives an empty translation list, not an error.
        TranslateWord cat = send(new TranslateWordRequest("cat", "EN", true, RequestFuture.<TranslateWord>newFuture(), null));
        assertEquals("en2ru", cat.getDirection());
        assertTrue(cat.getTranslations().contains("кот"));
        assertEquals("cat", cat.getOriginWord());
        assertTrue(cat.getSound().endsWith(".mp3"));
        // getResponseCode opens the connection and issues a GET, so a 200 proves the sound file
        // itself is served, not just named.
        assertEquals(200, ((java.net.HttpURLConnection) new URL(cat.getSound()).openConnection()).getResponseCode());

        TranslateWord dom = send(new TranslateWordRequest("дом", "EN", true, RequestFuture.<TranslateWord>newFuture(), null));
        assertEquals("ru2en", dom.getDirection());
        assertTrue(dom.getTranslations().contains("house"));

        TranslateWord unknown = send(new TranslateWordRequest("qwxz", "EN", true, RequestFuture.<TranslateWord>newFuture(), null));
        assertTrue(unknown.getTranslations().isEmpty());
    }

    @Test
    public void cards() throws Exception {
        ApiServer.User me = newUser();
        // the translate tab's card: the word, the picked translation, image and sound of the reply
        TranslateWord cat = send(new TranslateWordRequest("cat", "EN", true, RequestFuture.<TranslateWord>newFuture(), null));
        // The card takes the first translation the server offered. AddCardTranslation goes through
        // the legacy pipeline, so its outcome arrives as a message code, not a future.
        CDCardEntity card = card("cat", "en", cat.getTranslations().get(0));
        card.image = cat.getImage();
        card.sound = cat.getSound();
        RemoteManager.send(new AddCardTranslation(card, card.translations.get(0)));
        // If the server refuses, answer returns the error code and the assertion shows it.
        assertEquals(290, answer(290, 295));
        // me is the object the server keeps, so the uploaded card shows on it without another
        // request.
        ApiServer.Card onServer = me.cards.get(0);
        assertEquals("кот", onServer.translations.get(0).src);

        // The listed card must carry the server's word_id. The local store must then hold exactly
        // one card, linked to the server row by remote_id and keeping the translation text.
        CardList list = send(new GetCardsRequest(RequestFuture.<CardList>newFuture(), null));
        assertEquals(onServer.word_id, list.getCards().get(0).remote_id);
        CDCardEntity stored = db().get(0);
        assertEquals(1, db().size());
        assertEquals(onServer.word_id, stored.remote_id);
        assertEquals("кот", stored.translations.get(0).text);

        // the card screen: the title, a translation added and removed, an attribute added and removed
        stored.source = "kitty";
        // The edited card is flagged unsynchronized before updateCard sends it. The server record
        // must then carry the new title.
        stored.isSynchronized = false;
        sync().updateCard(stored, false);
        assertEquals("kitty", onServer.word);

        // The new translation is tied to the card by local id and by the card's remote id before
        // insertTranslation sends it. The id the server gives it must come back in more.remote_id
        // and match the second server translation. rmTranslation must then leave only the first
        // one.
        CDTranslationEntity more = new CDTranslationEntity();
        more.text = "котик";
        more.card = stored;
        more.card_id = stored._id;
        more.remote_card_id = stored.remote_id;
        stored.translations.add(more);
        sync().insertTranslation(more);
        assertEquals(more.remote_id, onServer.translations.get(1).id);
        sync().rmTranslation(more);
        assertEquals(1, onServer.translations.size());

        CDAttributeEntity attr = new CDAttributeEntity();
        attr.name = "plural";
        attr.value = "cats";
        attr.card = stored;
        attr.card_id = stored._id;
        // The attribute list is replaced by one entry and updateCard is called with true. The
        // server record must then list that name and value.
        stored.attributes = new ArrayList<>(Collections.singletonList(attr));
        sync().updateCard(stored, true);
        assertEquals("plural", onServer.attr.get(0).name);
        assertEquals("cats", onServer.attr.get(0).value);
        // removeAttribute gets the card's remote id through remote_card_id, set just before the
        // call, and must empty the server's attribute list.
        attr.remote_card_id = stored.remote_id;
        sync().removeAttribute(attr);
        assertTrue(onServer.attr.isEmpty());

        // Removing the card must clear it from both the user's server record and the local
        // database.
        sync().rmCard(stored);
        assertTrue(me.cards.isEmpty());
        assertTrue(db().isEmpty());
    }

    @Test
    public void learning() throws Exception {
        ApiServer.User me = newUser();
        // The server must answer with nine word and translation pairs and must then hold level 1
        // for en.
        GeneralLexisRequest harder = new GeneralLexisRequest(GeneralLexisRequest.REQUEST_HARDER, LangManager.getInstance().getLastUsedLang());
        RemoteManager.send(harder);
        assertEquals(320, answer(320, 325));
        assertEquals(9, harder.getWords().size());
        assertEquals(1, (int) me.levels.get("en"));

        NetworkManager.ResponseGenLexis.WtPair pair = harder.getWords().get(0);
        CDCardEntity card = card(pair.w, "EN", pair.t);
        // The first pair becomes a card sent in a one-element AddCardsGeneralLexis batch. Its
        // outcome also arrives as a message code. The stored card must keep the pair's word.
        RemoteManager.send(new AddCardsGeneralLexis(Collections.singletonList(new AddCard(card, card.translations.get(0)))));
        assertEquals(245, answer(245, 250));
        CDCardEntity stored = db().get(0);
        assertEquals(pair.w, stored.source);

        // a right answer in training: the result, then the history row
        stored.generateQuestions();
        CDQuestion question = stored.questions.get(0);
        // answered(1, false) records a right answer. PostQuestionResult runs apart from the test
        // thread, so the test polls the server's question counter before checking the right count.
        question.answered(1, false);
        new PostQuestionResult(question).execute();
        waitFor(() -> me.questions == 1);
        assertEquals(1, me.right);
        // The wait treats a rid of -1 as not yet known. Once the reply lands, rid must equal the
        // server history row's pka.
        sync().pushHistory(question.answer);
        waitFor(() -> question.answer.rid != -1);
        assertEquals(me.history.get(0).pka, question.answer.rid);
        // The history read back must link the row to the card's remote id and its translation's
        // remote id.
        List<CDHistoryEntity> history = AppManager.defaultManager().networkManager.history();
        assertEquals(stored.remote_id, history.get(0).rcard_id);
        assertEquals(stored.translations.get(0).remote_id, history.get(0).rtrans_id);

        GetUserStats stats = send(new GetUserStatsRequest(RequestFuture.<GetUserStats>newFuture(), null));
        assertEquals(1, stats.getCountRightAnswers());

        // emailPlugin must return 0 and store the address on the user's record. The push token
        // request must likewise land on the record.
        assertEquals(0, AppManager.defaultManager().networkManager.emailPlugin("me@example.com"));
        assertEquals("me@example.com", me.email);
        send(new SendGcmTokenRequest("push-token", RequestFuture.<ru.dortaria.engster.network.models.SetGcmToken>newFuture(), null));
        assertEquals("push-token", me.token);
    }

    @Test
    public void duel() throws Exception {
        ApiServer.User me = newUser();
        // The rename needs a duel profile, built here from the server's id, name and rating.
        UserController.getInstance().setProfile(new DuelProfile(String.valueOf(me.id), "", me.username, me.rating, "Novice", true));
        // The rename reply lists the updated profile first and the server record takes the new
        // name. A two-letter name is refused with status fail.
        DuelProfilesList renamed = send(new UpdateUsernameRequest("Masha", RequestFuture.<DuelProfilesList>newFuture(), null));
        assertEquals("Masha", renamed.getProfiles().get(0).getUsername());
        assertEquals("Masha", me.username);
        assertEquals("fail", send(new UpdateUsernameRequest("Ma", RequestFuture.<DuelProfilesList>newFuture(), null)).getStatus());

        // A five-byte file is uploaded. The profile's userpic URL must equal the server's record
        // and serve those bytes back unchanged.
        File picture = File.createTempFile("userpic", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        DuelProfilesList withPicture = send(new UploadUserpicRequest(picture, RequestFuture.<DuelProfilesList>newFuture(), null));
        String url = withPicture.getProfiles().get(0).getUserpic();
        assertEquals(me.userpic, url);
        assertArrayEquals(bytes, AppManager.defaultManager().networkManager.readBytes(new URL(url).openStream()));

        // A second user rated 1300 must come first in the list. The reply must echo limit 10,
        // count every server user, and point getUserPositionInList at the renamed user.
        newUser().rating = 1300;
        DuelUserRatings ratings = send(new GetRatingsRequest(String.valueOf(me.id), 10, 0, false, RequestFuture.<DuelUserRatings>newFuture(), null));
        assertEquals(10, ratings.getLimit());
        assertEquals(server.users.size(), ratings.getCount());
        assertEquals("Masha", ratings.getRatings().get(ratings.getUserPositionInList()).getProfile().getUsername());
        assertEquals(1300, ratings.getRatings().get(0).getProfile().getRatingInt());
    }

    @Test
    public void video() throws Exception {
        newUser();
        // At least one lesson category must exist, since the loaded lesson is matched to the first
        // category.
        LessonCategories categories = send(new VideoLessonTypesRequest(RequestFuture.<LessonCategories>newFuture(), null));
        assertFalse(categories.getCategories().isEmpty());
        // the video tab's loader sends VideoLessonsRequest synchronously on its own thread
        final List<List<VideoLesson>> loaded = new ArrayList<>();
        new Thread(() -> loaded.add(new VideoLessonsLoader(RuntimeEnvironment.getApplication(), null).loadInBackground())).start();
        waitFor(() -> !loaded.isEmpty());
        VideoLesson lesson = loaded.get(0).get(0);
        // The lesson's level string must map through VideoLesson.Level.value back to the same
        // text. Its lessonType must be the first category's id, and both its preview and video
        // URLs must return 200.
        assertEquals(lesson.level, VideoLesson.Level.value(lesson.level).toString());
        assertEquals(categories.getCategories().get(0).id, lesson.lessonType);
        assertEquals(200, ((java.net.HttpURLConnection) new URL(lesson.previewImage).openConnection()).getResponseCode());
        assertEquals(200, ((java.net.HttpURLConnection) new URL(lesson.videoUrl).openConnection()).getResponseCode());
    }

    @Test
    public void billingAnswersUnpaidAndPaidOnlyThroughTheTestHook() throws Exception {
        ApiServer.User me = newUser();
        // While unpaid, auth/init without a token answers with error code 121 and still returns
        // the user's anonymous id.
        AuthInit init = send(new AuthInitRequest(null, RequestFuture.<AuthInit>newFuture(), null));
        assertEquals(121, init.getErrorCode());
        assertEquals(me.anonymousId, init.getAnonymousId());
        // retry is both listener and error listener, so a refusal ends the future with an
        // ExecutionException instead of a parsed reply.
        RequestFuture<AuthInit> retry = RequestFuture.newFuture();
        try {
            send(new AuthInitRequest(init.getAnonymousId(), retry, retry));
            fail("auth/init with a token must be refused");
        } catch (ExecutionException expected) {
        }
        // While unpaid, neither English nor German is on, phone recovery fails, subscribe returns
        // nonzero and no phone is attached.
        GetUserLangs langs = send(new GetUserLangsRequest(RequestFuture.<GetUserLangs>newFuture(), null));
        assertFalse(langs.getLangs().isEn() || langs.getLangs().isDe());
        RecoverUserPhone recovery = send(new RecoverUserPhoneRequest("79001234567", RequestFuture.<RecoverUserPhone>newFuture(), null));
        assertEquals("fail", recovery.getStatus());
        assertNotEquals(0, AppManager.defaultManager().networkManager.subscribe(NetworkManager.ACTION_SUBSCRIBE));
        assertFalse(UserController.getInstance().isPhoneAttached());

        // After setPaid(true), the same tokenless auth/init succeeds. The app must then take the
        // server's phone, the subscribed flag and an enabled German.
        server.setPaid(true);
        AuthInit paid = send(new AuthInitRequest(null, RequestFuture.<AuthInit>newFuture(), null));
        assertEquals("ok", paid.getStatus());
        assertEquals(me.phone, UserController.getInstance().getUser().phone);
        assertTrue(UserController.getInstance().getUser().isSubscribed);
        assertTrue(LangManager.getInstance().isLangEnabled(LangManager.DE));
    }

    private ApiServer.User newUser() throws Exception {
        // The reply's anonymous id is the key used to find the server's record.
        CreateUser created = send(new CreateNewUserRequest(RequestFuture.<CreateUser>newFuture(), null));
        return server.find(created.getAnonymousId());
    }

    /** Sends one of the app's Volley requests through VolleyNetworkManager; its listener is a RequestFuture. */
    @SuppressWarnings("unchecked")
    private <T extends BaseModel> T send(GsonRequest<T> request) throws Exception {
        // The cast holds only when the request was built with a RequestFuture as listener, as
        // every call here is. get runs only after isDone, so it returns or throws at once.
        VolleyNetworkManager.getInstance().addRequest(request);
        RequestFuture<T> future = (RequestFuture<T>) request.getListener();
        waitFor(future::isDone);
        return future.get();
    }

    /** Waits for the legacy pipeline's answer to a request: its response or its error message code. */
    private int answer(int response, int error) throws Exception {
        waitFor(() -> answers.contains(response) || answers.contains(error));
        // If both codes have arrived, the response code wins.
        return answers.contains(response) ? response : error;
    }

    private static CDCardEntity card(String word, String lang, String translation) {
        // Builds an unsaved mutual card holding one translation, linked both ways. Local and
        // remote ids stay at their defaults for the code under test to fill.
        CDCardEntity card = new CDCardEntity();
        card.source = word;
        card.lang = lang;
        card.is_mutual = true;
        CDTranslationEntity trans = new CDTranslationEntity();
        trans.text = translation;
        trans.card = card;
        card.translations = new ArrayList<>(Collections.singletonList(trans));
        return card;
    }

    private static ru.dortaria.engster.logic.SyncManager sync() {
        // The app-wide SyncManager, which the card and history steps call directly.
        return AppManager.defaultManager().syncManager;
    }
}
