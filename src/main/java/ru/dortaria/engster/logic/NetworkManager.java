/*
 * Wraps the app's HTTP API, where every request method follows the same path. It starts from the
 * map built by authParams, adds its own fields, sends them through startPostRequest, and turns the
 * parsed JSON reply into an int code with successed. startPostRequest puts the same arguments both
 * in the query string (via urlForMethod) and in the form body. On success, several methods copy
 * server ids back into the entity objects they were given and set their synchronized flags, so
 * callers see the outcome through those shared objects as well as through the return code. Sound
 * files come through a separate HttpURLConnection download, and nested types carry parsed or
 * parcelled results.
 */
package ru.dortaria.engster.logic;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.dortaria.engster.R;
import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDHistoryEntity;
import ru.dortaria.engster.database.CDImageEntity;
import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.remote.async.SoundLoadAsyncTask;
import ru.dortaria.engster.utils.IOUtils;
import ru.dortaria.engster.utils.Log;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class NetworkManager {

    /**
     * Return codes of the request methods: NO_ERROR (0) is success, UNKNOWN_ERROR (-1) covers
     * local or parse failures, and any other value is a server errorCode passed through by
     * successed, such as 403 or 204 below.
     */
    public static final int NO_ERROR = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int UNSUBSCRIBE = 2;
    public static final int SUBSCRIBE = 1;
    public static final int NO_ID = -1;
    /**
     * Compared with CDQuestion.direction in postQuestionResult; a match yields a "<lang>2ru"
     * direction string, anything else "ru2<lang>".
     */
    public static final int QUESTION_WORD_ATTR = 2;
    public static final String HOST_URL = "http://www.api-host.example";
    public static final String DEVEL_HOST_URL = "http://devel.api-host.example";
    /**
     * subscribe() accepts only these two values; they are numbered differently from SUBSCRIBE and
     * UNSUBSCRIBE above, so the two pairs must not be mixed.
     */
    public static final int ACTION_UNSUBSCRIBE = 1;
    public static final int ACTION_SUBSCRIBE = 2;
    /**
     * An answer equal to this value is rejected by postQuestionResult before any request is made.
     */
    public static final int QUESTION_UNKNOWN = -1;
    public static final int QUESTION_TRANSLATION = 1;
    public static final int QUESTION_TRANS_ATTR = 3;
    public static final int ERROR_FORBIDDEN = 403;
    public static final int ERROR_NON_AUTHORITATIVE = 203;
    public static final int ERROR_NO_CONTENT = 204;

    public static final int GEN_LEXIS_EASIER = 1;
    public static final int GEN_LEXIS_THE_SAME = 2;
    public static final int GEN_LEXIS_HARDER = 3;

    /**
     * Path suffixes appended to BASE_URL; some share a path (user, lang), so the URL alone does
     * not tell those pairs apart.
     */
    public static final String METHOD_CREATE_USER = "user";
    public static final String METHOD_REQUEST_USER = "user";
    public static final String METHOD_DUEL_PROFILE = "duel/profile";
    public static final String METHOD_GET_CARDS = "cards";
    public static final String METHOD_UPLOAD_USERPIC = "duel/userpic";
    public static final String METHOD_UPDATE_USERNAME = "duel/username";
    public static final String METHOD_TRANSLATE = "translate";
    public static final String METHOD_RECOVER_PHONE = "user/recovery";
    public static final String METHOD_RECOVER_CODE = "user/code";
    public static final String METHOD_GET_LANGS = "lang";
    public static final String METHOD_GET_DUEL_RATINGS = "duel/rating";
    public static final String METHOD_SET_TOKEN = "token";
    public static final String METHOD_SET_LANGS = "lang";
    public static final String METHOD_DUEL_SCREEN = "duel/duelscreen";
    public static final String METHOD_AUTH_INIT = "auth/init";
    public static final String METHOD_VIDEO_LESSONS = "video";
    public static final String METHOD_VIDEO_TYPES = "video/cats";

    /**
     * Every URL_ constant below and getServerUrl derive from this base, which already ends with
     * "/".
     */
    public static final String BASE_URL = String.format("http://www.api-host.example/activities/engster/%d/api/", 202);

    public static final String URL_CREATE_NEW_USER = BASE_URL + METHOD_CREATE_USER;
    public static final String URL_REQUEST_USER = BASE_URL + METHOD_REQUEST_USER;
    public static final String URL_GET_DUEL_PROFILE = BASE_URL + METHOD_DUEL_PROFILE;
    public static final String URL_GET_CARDS = BASE_URL + METHOD_GET_CARDS;
    public static final String URL_UPLOAD_IMAGE = BASE_URL + METHOD_UPLOAD_USERPIC;
    public static final String URL_UPDATE_USERNAME = BASE_URL + METHOD_UPDATE_USERNAME;
    public static final String URL_TRANSLATE = BASE_URL + METHOD_TRANSLATE;
    public static final String URL_RECOVER_PHONE = BASE_URL + METHOD_RECOVER_PHONE;
    public static final String URL_RECOVER_CODE = BASE_URL + METHOD_RECOVER_CODE;
    public static final String URL_GET_LANGS = BASE_URL + METHOD_GET_LANGS;
    public static final String URL_GET_DUEL_RATINGS = BASE_URL + METHOD_GET_DUEL_RATINGS;
    public static final String URL_SET_TOKEN = BASE_URL + METHOD_SET_TOKEN;
    public static final String URL_SET_LANGS = BASE_URL + METHOD_SET_LANGS;
    public static final String URL_GET_DUEL_SCREEN = BASE_URL + METHOD_DUEL_SCREEN;
    public static final String URL_AUTH_INIT = BASE_URL + METHOD_AUTH_INIT;
    public static final String URL_VIDEO_LESSONS = BASE_URL + METHOD_VIDEO_LESSONS;
    public static final String URL_VIDEO_TYPES = BASE_URL + METHOD_VIDEO_TYPES;

    /**
     * Buffer size for the BufferedReader in startPostRequest; it changes how often the reader
     * refills, not the text read.
     */
    private static final int bufferSizeInChars = 8;

    /**
     * error.no is the success value checked after every request; it equals NO_ERROR.
     */
    public static final class error {
        public static final int no = 0;
    }


    /**
     * Normalises a method path for both the URL and the session hash: one trailing "/" is dropped,
     * then only the first matching prefix is removed. Longer prefixes come first so
     * "/api/cards/edit" becomes "cards/edit" rather than "api/cards/edit". Example:
     * "api/question/" loses the slash, skips "/api/", "/api" and "/", matches "api/" and yields
     * "question".
     */
    public String methodName(String sMethod) {
        if (sMethod.endsWith("/"))
            sMethod = sMethod.substring(0, sMethod.length() - 1);
        String prefixes[] = new String[]{"/api/", "/api", "/", "api/", "api"};
        for (int i = 0; i < prefixes.length; i++)
            if (sMethod.startsWith(prefixes[i])) {
                sMethod = sMethod.substring(prefixes[i].length());
                break;
            }
        return sMethod;
    }

    public static String getServerUrl() {
        return BASE_URL;
    }

    /**
     * Joins server, normalised method and an optional query string. Each key and the toString of
     * each value are URL-encoded with Utils.utf8UrlString. A null value throws
     * NullPointerException from toString. Pair order follows the map's iteration order. Example:
     * {rand=ab, session=x} gives "...api/question?rand=ab&session=x" or the pairs swapped.
     */
    public String urlForMethod(String sMethod, Map<String, Object> mapGet) {
        String server = getServerUrl();
        if (!server.endsWith("/"))
            server += "/";
        String sMethodName = methodName(sMethod);
        String sGET = "";
        if ((mapGet != null) && (mapGet.size() != 0)) {
            sGET = "?";
            // Despite its name, first means "a pair has already been written": it starts false so
            // the first pair gets no "&", and every later pair is prefixed with one.
            boolean first = false;
            for (String key : mapGet.keySet()) {
                String value = mapGet.get(key).toString();
                String sKeyUTF8 = Utils.utf8UrlString(key);
                String sValueUTF8 = Utils.utf8UrlString(value);
                if (first)
                    sGET += "&";
                else
                    first = true;
                sGET += sKeyUTF8 + "=" + sValueUTF8;
            }
        }
        return server + sMethodName + sGET;
    }

    /**
     * Sends one POST with a new DefaultHttpClient per call, reads the whole reply as text and
     * parses it as a JSON object. Any failure, whether network, a non-JSON body or a null map
     * (size() throws below), is caught and printed, and null is returned; successed maps that null
     * to UNKNOWN_ERROR. The response stream is closed in finally whether or not parsing succeeded.
     */
    public JSONObject startPostRequest(String sMethod, Map<String, Object> mapArguments) {
        JSONObject result = null;
        InputStream stream = null;
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            // The argument map goes into the query string here and again into the form body below,
            // so the server receives every argument twice.
            String sURL = urlForMethod(sMethod, mapArguments);
            HttpPost post = new HttpPost(sURL);
            List<NameValuePair> nvPairs = new ArrayList<>(mapArguments.size() + 1);
            for (String key : mapArguments.keySet()) {
                Object value = mapArguments.get(key);
                NameValuePair nvPair = new BasicNameValuePair(key, value.toString());
                nvPairs.add(nvPair);
            }
            final UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(nvPairs, "UTF-8");
            post.setEntity(postEntity);
            HttpResponse httpResponse = client.execute(post);
            HttpEntity httpEntity = httpResponse.getEntity();
            stream = httpEntity.getContent();
            InputStreamReader insReader = new InputStreamReader(stream);
            BufferedReader bReader = new BufferedReader(insReader, bufferSizeInChars);
            StringBuilder sBuilder = new StringBuilder();
            String line = null;
            // readLine strips line endings, so "\n" is re-appended; the JSON parser accepts the
            // extra whitespace.
            while ((line = bReader.readLine()) != null) {
                sBuilder.append(line).append("\n");
            }
            String sJSON = sBuilder.toString();
            JSONObject json = new JSONObject(sJSON);
            result = json;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.silentClose(stream);
        }
        return result;
    }

    /**
     * Maps a reply to a code: a status of "ok" in any case gives 0. Otherwise the errorCode string
     * is parsed, and a code of 0 leaves UNKNOWN_ERROR, so a non-ok status never reads as success.
     * Example: {"status":"fail","errorCode":"403"} gives 403. A missing status or errorCode, or a
     * non-numeric code, gives UNKNOWN_ERROR. Once the code is parsed, a missing errorDesc no
     * longer changes the result.
     */
    public int successed(JSONObject jMsg) {
        int result = UNKNOWN_ERROR;
        if (jMsg == null)
            return result;
        try {
            String sStatus = jMsg.getString("status");
            if (sStatus.toLowerCase().equals("ok"))
                result = 0;
            else {
                String sErrorCode = jMsg.getString("errorCode");
                int code = Integer.parseInt(sErrorCode);
                if (code != error.no)
                    result = code;
                String sErrorDesc = jMsg.getString("errorDesc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the base parameter map that every request method extends; a new HashMap is returned
     * each call, so callers may add to it freely. The user name is the phone if set, else the
     * anonymous id, else empty when there is no user. In that last case msisdn is left out and the
     * hash covers an empty name, which is the state createNewUser runs in.
     */
    public Map<String, Object> authParams(String sMethod) {
        String sUsername = "";
        if (UserController.hasUser()) {
            String sPhone = UserController.getInstance().getUser().phone;
            String sAnonyId = UserController.getInstance().getUser().anonymousId;
            if (TextUtils.isEmpty(sPhone)) {
                sUsername = sAnonyId;
            } else {
                sUsername = sPhone;
            }
        }
        String key = "API_SECRET_KEY";
        // The 10-character random salt is also sent as "rand", so the server can recompute the
        // same hash.
        String rnd = Utils.rndString(10);
        // Hash input is key.rand.user.method, with the method passed through methodName, so
        // "/api/subs" and "api/subs" sign the same way as "subs".
        String sUnhashed = key + "." + rnd + "." + sUsername + "." + methodName(sMethod);
        String sHashed = Utils.md5(sUnhashed);
        // Version name and code come from the package's own PackageInfo; the build date string
        // comes from a resource.
        PackageInfo pInfo = null;
        try {
            pInfo = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0);
        } catch (Exception ignore) {
        }
        Map<String, Object> mapResult = new HashMap<>();
        if (!TextUtils.isEmpty(sUsername))
            mapResult.put("msisdn", sUsername);
        mapResult.put("rand", rnd);
        mapResult.put("session", sHashed);
        mapResult.put("appver", pInfo.versionName);
        mapResult.put("appbuild", pInfo.versionCode);
        mapResult.put("appdate", App.instance.getString(R.string.appBuildDEBUG));
        return mapResult;
    }

    /**
     * Reports one answered CDQuestion; it returns 0 or the server code, or UNKNOWN_ERROR for a
     * null question or an unknown answer.
     */
    public int postQuestionResult(CDQuestion question) {
        Log.d("json", "api/question1");
        assert question != null : "\u0420\u0405\u0420\u00b5 \u0420\u0458\u0420\u0455\u0420\u00b6\u0420\u00b5\u0421\u201a \u0420\u00b1\u0421\u2039\u0421\u201a\u0421\u040a \u0421\u201a\u0420\u00b0\u0420\u0454\u0420\u0455\u0420\u0456\u0420\u0455";
        // Java assertions are disabled by default, so these explicit checks are what stop bad
        // input at run time.
        if (question == null) {
            return UNKNOWN_ERROR;
        }
        Log.d("json", "api/question2");
        assert question.answer.answer != QUESTION_UNKNOWN : "\u0421\u201a\u0420\u00b0\u0420\u0454\u0420\u0455\u0420\u0456\u0420\u0455 \u0421\u201a\u0420\u0455\u0420\u00b6\u0420\u00b5";
        if (question.answer.answer == QUESTION_UNKNOWN) {
            return UNKNOWN_ERROR;
        }
        Log.d("json", "api/question3");
        String sMethod = "api/question";
        Map<String, Object> params = authParams(sMethod);
        // The same card id is sent under both wordId and word_id.
        params.put("wordId", question.card.remote_id);
        params.put("word_id", question.card.remote_id);
        // Only an answer of exactly 1 is sent as 1; every other known answer value is sent as 0.
        params.put("result", (question.answer.answer == 1) ? 1 : 0);
        params.put("transId", question.trans.remote_id);
        // Lowercasing with Locale.US keeps language codes unaffected by the device locale.
        // Example: card lang "EN" with direction 2 gives "en2ru", any other direction gives
        // "ru2en".
        params.put("direction", (question.direction == QUESTION_WORD_ATTR) ? question.card.lang.toLowerCase(Locale.US) + "2ru" : "ru2" + question.card.lang.toLowerCase(Locale.US));
        JSONObject json = startPostRequest(sMethod, params);
        int nError = successed(json);
        if (nError == error.no)
            nError = error.no;
        return nError;
    }


    /**
     * Result of the ResponseQuestion overload below; error stays UNKNOWN_ERROR and learned stays
     * false unless the reply is parsed successfully.
     */
    public static class QuestionResultResponse {
        public int error = UNKNOWN_ERROR;
        public ResponseQuestion rq = null;
        public boolean learned = false;
    }

    /**
     * Returns null only for a null rq_; otherwise it always returns an object whose error field
     * carries the outcome.
     */
    public QuestionResultResponse postQuestionResult(ResponseQuestion rq_, boolean isOkay) {
        QuestionResultResponse retval = null;
        if (rq_ == null) {
            return retval;
        }

        String sMethod = "/api/question";
        Map<String, Object> params = authParams(sMethod);
        params.put("wordId", rq_.wordId);
        params.put("word_id", rq_.wordId);
        params.put("result", isOkay ? 1 : 0);
        JSONObject json = startPostRequest(sMethod, params);
        int nError = successed(json);

        retval = new QuestionResultResponse();
        retval.error = nError;

        // A reply whose status is ok but which lacks a boolean "learned" is downgraded to
        // UNKNOWN_ERROR.
        if (retval.error == error.no) {
            try {
                boolean learned = json.getBoolean("learned");
                retval.learned = learned;
            } catch (Exception e) {
                retval.error = UNKNOWN_ERROR;
            }
        }

        return retval;
    }

    /**
     * Plain result holder: action, error and requestLang, plus a list of WtPair entries that stays
     * null until filled.
     */
    public static class ResponseGenLexis {
        public int action = 0;
        public int error = UNKNOWN_ERROR;
        public Lang requestLang;

        public static class WtPair {
            public String w = null;
            public String t = null;

            public static WtPair wtpCreate(String w, String t) {
                WtPair wtp = new WtPair();
                wtp.w = w;
                wtp.t = t;
                return wtp;
            }

            /**
             * Quotes non-null parts and shows "<null>" for missing ones; the two trailing null
             * arguments have no placeholders and are ignored. Example: wtpCreate("cat", "gato")
             * prints "[WtPair: 'cat'='gato']".
             */
            public String toString() {
                return String.format("[WtPair: %s=%s]", w != null ? "'" + w + "'" : "<null>", t != null ? "'" + t + "'" : "<null>", null, null);
            }
        }

        public List<WtPair> words = null;

    }


    /**
     * Registers a new remote user and returns it, or null when the request fails or userId or
     * anonymousId is missing or not numeric. After parsing, it enables "en" and disables
     * "es,it,fr,de" through two more requests whose results are ignored; postLang catches its own
     * errors, so those calls do not make this method return null.
     */
    public User createNewUser() {
        String sMethod = "/api/user";
        Map<String, Object> mapArguments = authParams(sMethod);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int nError = successed(json);
        if (nError != error.no)
            return null;
        User user;
        try {
            user = new User();
            user.remote_id = Integer.parseInt(json.getString("userId"));
            user.anonymousId = json.getString("anonymousId");
            postLang(true, "en");
            postLang(false, "es", "it", "fr", "de");
        } catch (Exception e) {
            user = null;
        }
        return user;
    }

    /**
     * Any action other than ACTION_SUBSCRIBE or ACTION_UNSUBSCRIBE is rejected without a request;
     * the two accepted values are sent as the words "subscribe" and "unsubscribe".
     */
    public int subscribe(int action) {
        if ((action != ACTION_SUBSCRIBE) && (action != ACTION_UNSUBSCRIBE))
            return UNKNOWN_ERROR;
        String sMethod = "/api/subs";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("action", (action == ACTION_SUBSCRIBE) ? "subscribe" : "unsubscribe");
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int nError = successed(json);
        return nError;
    }

    /**
     * Renames a card that already exists on the server (remote_id not -1) to its non-empty source
     * text; the card object itself is not modified.
     */
    public int updateCard(CDCardEntity card) {
        if (card == null)
            return UNKNOWN_ERROR;
        if ((card.remote_id == -1) || (card.source == null) || (card.source.length() == 0))
            return UNKNOWN_ERROR;
        String sMethod = "/api/cards/edit";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("card_id", card.remote_id);
        mapArguments.put("title", card.source);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int nError = successed(json);
        if (nError == error.no)
            nError = error.no;
        return nError;
    }

    /**
     * Creates a card on the server together with its first translation. On success, word_id (read
     * as a string and parsed) and translation_id are copied into card and trans, trans is linked
     * to the new card id, and both are marked synchronized. A reply missing either id gives
     * UNKNOWN_ERROR and leaves them unmarked.
     */
    public int addCard(CDCardEntity card, CDTranslationEntity trans) {
        if ((card == null) || (card.source == null) || (card.source.length() == 0))
            return UNKNOWN_ERROR;
        if ((trans == null) || (trans.text == null) || (trans.text.length() == 0))
            return UNKNOWN_ERROR;
        String sMethod = "/api/cards/add";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("word", card.source);
        mapArguments.put("translation", trans.text);
        mapArguments.put("lang", card.lang.toLowerCase());
        mapArguments.put("is_mutual", card.is_mutual ? 1 : 0);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no) {
            try {
                int wordid = Integer.parseInt(json.getString("word_id"));
                int translationid = json.getInt("translation_id");
                card.remote_id = wordid;
                trans.remote_id = translationid;
                trans.remote_card_id = wordid;
                trans.isSynchronized = true;
                card.isSynchronized = true;
            } catch (Exception e) {
                result = UNKNOWN_ERROR;
            }
        }
        return result;
    }

    /**
     * Deletes a card by its server id; on success only isSynchronized is set, and any local
     * removal is up to the caller.
     */
    public int rmCard(CDCardEntity card) {
        if ((card == null) || (card.remote_id == -1))
            return UNKNOWN_ERROR;
        String sMethod = "/api/cards/delete";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("card_id", card.remote_id);
        mapArguments.put("lang", card.lang.toLowerCase());
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no) {
            card.isSynchronized = true;
            result = error.no;
        }
        return result;
    }

    /**
     * Writes an attribute with two requests to the same endpoint: first name "attrName", then name
     * "attrValue" with the value. The pk returned by the first request is stored and sent with the
     * second, so both writes hit the same server record. Example: a new attribute (remote_id -1)
     * is sent without pk, the reply pk 57 becomes remote_id, and the second call carries pk=57. If
     * the second call fails, remote_id is already updated but isSynchronized stays unchanged.
     */
    public int addAttr(CDAttributeEntity attr) {
        if ((attr == null) || (attr.card == null) || (attr.card.remote_id == -1))
            return UNKNOWN_ERROR;
        if ((attr.name == null) || (attr.name.length() == 0))
            return UNKNOWN_ERROR;
        if ((attr.value == null) || (attr.value.length() == 0))
            return UNKNOWN_ERROR;
        String sMethod = "/api/wordAttr/edit";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("word_id", attr.card.remote_id);
        mapArguments.put("name", "attrName");
        mapArguments.put("value", attr.name);
        if (attr.remote_id != -1)
            mapArguments.put("pk", attr.remote_id);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no) {
            try {
                attr.remote_id = json.getInt("pk");
            } catch (Exception e) {
                return UNKNOWN_ERROR;
            }
            // A pk of -1 in an ok reply is treated as failure, because the second request would
            // have no record to target.
            if (attr.remote_id == -1)
                return UNKNOWN_ERROR;
        } else
            return result;
        mapArguments.clear();
        // A new authParams map gives the second request its own rand and session, since the hash
        // is recomputed per call.
        mapArguments = authParams(sMethod);
        mapArguments.put("word_id", attr.card.remote_id);
        if (attr.remote_id != -1)
            mapArguments.put("pk", attr.remote_id);
        mapArguments.put("name", "attrValue");
        mapArguments.put("value", attr.value);
        json = startPostRequest(sMethod, mapArguments);
        result = successed(json);
        if (result == error.no) {
            attr.isSynchronized = true;
            result = error.no;
        }
        return result;
    }

    /**
     * Only attributes already flagged isRemoved locally and known to the server (remote_id not -1)
     * are deleted; the request carries the attribute pk and its stored remote card id.
     */
    public int rmAttr(CDAttributeEntity attr) {
        if ((attr == null) || (attr.remote_id == -1) || (!attr.isRemoved))
            return UNKNOWN_ERROR;
        String sMethod = "/api/wordAttr/delete";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("pk", attr.remote_id);
        mapArguments.put("word_id", attr.remote_card_id);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no) {
            try {
                attr.isRemoved = true;
                attr.isSynchronized = true;
                result = error.no;
            } catch (Exception e) {
                result = UNKNOWN_ERROR;
            }
        }
        return result;
    }

    /**
     * Creates or updates a translation of a card that is already on the server; pk is sent only
     * when the translation already has a remote id, and removed translations are refused. On
     * success the reply's pk becomes remote_id.
     */
    public int addTranslation(CDTranslationEntity trans) {
        if ((trans == null) || (trans.text == null) || (trans.text.length() == 0) || (trans.card == null) || (trans.card.remote_id == -1))
            return UNKNOWN_ERROR;
        if (trans.isRemoved)
            return UNKNOWN_ERROR;
        String sMethod = "/api/wordTr/edit";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("word_id", trans.card.remote_id);
        if (trans.remote_id != -1)
            mapArguments.put("pk", trans.remote_id);
        mapArguments.put("name", "translation");
        mapArguments.put("value", trans.text);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no) {
            try {
                trans.remote_id = json.getInt("pk");
                trans.isSynchronized = true;
                result = error.no;
            } catch (Exception e) {
                result = UNKNOWN_ERROR;
            }
        }
        return result;
    }

    /**
     * Deletes a translation flagged isRemoved that has a server id; unlike rmAttr, trans is left
     * unchanged on success, so only the returned code reports the outcome.
     */
    public int rmTranslation(CDTranslationEntity trans) {
        if ((trans == null) || (trans.remote_id == -1) || (!trans.isRemoved))
            return UNKNOWN_ERROR;
        String sMethod = "/api/wordTr/delete";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("pk", trans.remote_id);
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no)
            result = error.no;
        return result;
    }

    /**
     * Sends a non-empty email address with type "plugin"; an empty or null address returns
     * UNKNOWN_ERROR without a request.
     */
    public int emailPlugin(String sFrom) {
        if ((sFrom == null) || (sFrom.length() == 0))
            return UNKNOWN_ERROR;
        String sMethod = "/api/email";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put("email", sFrom);
        mapArguments.put("type", "plugin");
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int result = successed(json);
        if (result == error.no)
            result = error.no;
        return result;
    }

    /**
     * Turns one or more languages on or off in a single request and returns the server's full
     * on/off map. Codes are joined with commas and lowercased; reply keys are uppercased. Example:
     * postLang(false, "es", "it") sends off="es,it", and a reply lang {"en":true,"es":false}
     * becomes {EN=true, ES=false}. It returns null for an empty first language, an error status or
     * a malformed "lang" object.
     */
    public Map<String, Boolean> postLang(boolean isOn, String sLang, String... aFollowingLangs) {
        Map<String, Boolean> result;
        if ((sLang == null) || (sLang.length() == 0))
            return null;
        for (int i = 0; i < aFollowingLangs.length; i++)
            sLang += "," + aFollowingLangs[i];
        String sMethod = "/api/lang";
        Map<String, Object> mapArguments = authParams(sMethod);
        mapArguments.put(isOn ? "on" : "off", sLang.toLowerCase());
        JSONObject json = startPostRequest(sMethod, mapArguments);
        int nError = successed(json);
        if (nError != error.no)
            return null;
        try {
            JSONObject jLang = json.getJSONObject("lang");
            result = new HashMap<>(jLang.length() + 1);
            Iterator<?> keys = jLang.keys();
            while (keys.hasNext()) {
                String theLang = (String) keys.next();
                boolean isEnabled = jLang.getBoolean(theLang);
                result.put(theLang.toUpperCase(), isEnabled);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Callback passed by downloadSoundAsync to SoundLoadAsyncTask, which reports either the card
     * with its downloaded sound or a failure.
     */
    public interface CDSoundDownloaderInterface {
        void cdSoundDownloadedSuccess(final CDCardEntity card, final CDSoundEntity sound);

        void cdSoundDownloadingFailed();
    }

    /**
     * Downloads a sound synchronously with a GET, so it blocks the calling thread. The request
     * goes to the address returned by Utils.fsiUrlFromString, while the entity keeps the original
     * sURL. Any status other than 200, and any exception, gives null; the whole body is held in
     * memory.
     */
    public CDSoundEntity downloadSound(String sURL) {
        if ((sURL == null) || (sURL.length() == 0))
            return null;
        String sFsiURL = Utils.fsiUrlFromString(sURL);
        CDSoundEntity result;
        try {
            URL url = new URL(sFsiURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            int fileLength = urlConnection.getContentLength();
            InputStream iStream = urlConnection.getInputStream();
            byte[] baResult = readBytes(iStream);
            result = new CDSoundEntity();
            result.data = baResult;
            result.url = sURL;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1; the stream is left
     * open, and closing it is up to the caller.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }


    /**
     * Starts a background download for card.sound; when there is no URL or no delegate, it returns
     * without calling the delegate at all. card must not be null, since card.sound is read first.
     */
    public void downloadSoundAsync(CDCardEntity card, CDSoundDownloaderInterface delegate) {
        String sURL = card.sound;
        if ((sURL == null) || (sURL.length() == 0) || (delegate == null))
            return;
        SoundLoadAsyncTask task = new SoundLoadAsyncTask(card, delegate);
        task.execute();
    }

    /**
     * Makes no request: it waits about one second, ignoring interruption, and then always reports
     * success.
     */
    public int _subscribe(int action) {
        try {
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }
        return error.no;
    }

    /**
     * Uploads one answer-history entry that the server does not yet have (rid == -1) and that
     * refers to a server card and translation. On success the reply's pk becomes rid and synced is
     * set, so pushing the same item again is refused by the rid check. Errors return the server
     * code or UNKNOWN_ERROR.
     */
    public int pushHistory(CDHistoryEntity item) {
        Log.d("json", "-[NetworkManager pushHistory:]");
        if (item == null)
            return UNKNOWN_ERROR;
        if (item.rid != -1)
            return UNKNOWN_ERROR;
        if (item.rcard_id == -1)
            return UNKNOWN_ERROR;
        if (item.rtrans_id == -1)
            return UNKNOWN_ERROR;
        String sMethod = "api/answered";
        Map<String, Object> params = authParams(sMethod);
        params.put("wordId", item.rcard_id);
        params.put("lang", item.lang.toLowerCase(Locale.US));
        params.put("transId", item.rtrans_id);
        params.put("result", item.answer);
        // dateToInt runs before iDate is read, so the date sent is the one it sets; history() does
        // the reverse with intToDate after reading iDate.
        item.dateToInt();
        params.put("date", item.iDate);
        params.put("direction", item.direction);
        JSONObject json = startPostRequest(sMethod, params);
        int nError = successed(json);
        if (nError != error.no)
            return nError;
        int result;
        try {
            int pid = json.getInt("pk");
            item.rid = pid;
            item.synced = true;
            result = error.no;
        } catch (Exception e) {
            Log.e("json", "exception=" + e);
            e.printStackTrace();
            result = UNKNOWN_ERROR;
        }
        return result;
    }

    /**
     * Fetches the full answer history and builds one CDHistoryEntity per element, with rid taken
     * from "pka" and _id set to -1. Any element with a missing or mistyped field discards the
     * whole result and returns null, as does an error status. The list capacity is a size hint
     * only.
     */
    public List<CDHistoryEntity> history() {
        String sMethod = "api/history";
        Map<String, Object> params = authParams(sMethod);
        JSONObject json = startPostRequest(sMethod, params);
        int nError = successed(json);
        if (nError != error.no)
            return null;
        List<CDHistoryEntity> result;
        try {
            JSONArray arr = json.getJSONArray("history");
            result = new ArrayList<>(json.length() + 1);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jItem = arr.getJSONObject(i);
                CDHistoryEntity cdItem = new CDHistoryEntity();
                cdItem.rid = jItem.getInt("pka");
                cdItem.synced = true;
                cdItem.rcard_id = jItem.getInt("wordId");
                cdItem.rtrans_id = jItem.getInt("transId");
                cdItem.answer = jItem.getInt("result");
                cdItem.lang = jItem.getString("lang").toLowerCase(Locale.US);
                cdItem.iDate = jItem.getLong("date");
                cdItem.intToDate();
                cdItem.direction = jItem.getInt("direction");
                cdItem.synced = true;
                cdItem._id = -1;
                result.add(cdItem);
            }
        } catch (Exception e) {
            Log.d("json", "exception=" + e);
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * Parcelable question data from the server. Only error, source, wordId, lang, translation,
     * image and sound are parcelled; type, variants, push, attrName, cdImage and cdSound come back
     * as their defaults after a round trip.
     */
    public static class ResponseQuestion implements Parcelable {
        public int error = UNKNOWN_ERROR;
        public String source = null;
        public int wordId = NetworkManager.NO_ID;
        public int type = -1;
        public List<String> variants = null;
        public boolean push = false;
        public String image = null;
        public String sound = null;
        public String attrName = null;
        public String translation = null;
        public String lang = null;
        public CDImageEntity cdImage = null;
        public CDSoundEntity cdSound = null;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the read order in readFromParcel exactly, because a
         * Parcel has no field names; adding a field means adding it at the same position in both
         * methods.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(error);
            dest.writeString(source);
            dest.writeInt(wordId);
            dest.writeString(lang);
            dest.writeString(translation);
            dest.writeString(image);
            dest.writeString(sound);
        }

        public void readFromParcel(Parcel src) {
            error = src.readInt();
            source = src.readString();
            wordId = src.readInt();
            lang = src.readString();
            translation = src.readString();
            image = src.readString();
            sound = src.readString();
        }

        /**
         * CREATOR builds an empty instance and fills it through readFromParcel, so field defaults
         * apply to everything not parcelled.
         */
        public static final Creator<ResponseQuestion> CREATOR = new Creator<ResponseQuestion>() {
            public ResponseQuestion[] newArray(int size) {
                return new ResponseQuestion[size];
            }

            public ResponseQuestion createFromParcel(Parcel source) {
                ResponseQuestion rq = new ResponseQuestion();
                rq.readFromParcel(source);
                return rq;
            }
        };

        public String toString() {
            // The three trailing null arguments have no placeholders and are ignored. Example:
            // source "cat", lang "en", translation "gato" prints
            // "[ResponseQuestion:cat[en]=gato]".
            return String.format("[ResponseQuestion:%s[%s]=%s]", source, lang, translation, null, null, null);
        }

    }
}
