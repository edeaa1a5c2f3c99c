/*
 * Sends the app's HTTP requests with HttpURLConnection. executePostRequest and executeGetRequest
 * build parameters (common ones first when the request asks for them), send them to
 * NetworkManager.getServerUrl() plus the request's method, and parse the JSON reply into the
 * request. They throw StatusFailException when the parsed status is "fail". Lower-level helpers
 * cover GET, form POST, DELETE and multipart file upload. The shared instance is the IRequestable
 * that supplies the common parameters.
 */
package ru.dortaria.engster.remote;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.remote.models.base.BaseGetRequest;
import ru.dortaria.engster.remote.models.base.BasePostRequest;
import ru.dortaria.engster.remote.models.base.BaseRequest;
import ru.dortaria.engster.utils.L;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class Requester implements RequestBuilder.IRequestable {

    public static final Requester instance = new Requester();

    public static final String PARAM_SESSION = "session";
    public static final String PARAM_RAND = "rand";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_MSISDN = "msisdn";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_CARDS = "cards";
    public static final String PARAM_USER_AGENT = "User-Agent";
    public static final String PARAM_APP_VER = "appver";
    public static final String PARAM_APP_BUILD = "appbuild";
    public static final String PARAM_APP_DATE = "appdate";
    public static final String PARAM_LANG_SYSTEM = "langSystem";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_TRANSLATIONS = "translations";
    public static final String PARAM_WORD_ID = "word_id";
    public static final String PARAM_IMAGE = "image";
    public static final String PARAM_SOUND = "sound";
    public static final String PARAM_ANONYMOUS_ID = "anonymousId";
    public static final String PARAM_LANG = "lang";
    /**
     * Built once when the class loads, with the device's Android release version.
     */
    public static final String USER_AGENT = "EngsterApp (Android; " + Build.VERSION.RELEASE + ")";

    /**
     * The parameters go as a form-urlencoded body. Any non-200 reply comes back from
     * requestWithType as plain text, which is not JSON, so the JSONObject constructor throws
     * JSONException.
     */
    public static void executePostRequest(BasePostRequest request) throws IOException, JSONException {
        RequestBuilder postBuilder;
        if (request.isNeedCommon()) {
            postBuilder = new RequestBuilder(true, request, instance);
        } else {
            postBuilder = new RequestBuilder();
        }
        request.appendBuilderParams(postBuilder);
        String response = requestPost(
                NetworkManager.getServerUrl() + request.getMethod(),
                postBuilder
        );

        JSONObject json = new JSONObject(response);

        request.parseFromJson(json);

        // The status check comes after parseFromJson, so the request's fields are already filled
        // in when StatusFailException is thrown.
        if ("fail".equals(request.getStatus())) {
            StatusFailException exception = new StatusFailException();
            exception.setError(request.getError());
            throw exception;
        }
    }
    /**
     * The same flow as the POST variant, except the parameters are appended to the URL as a query
     * string.
     */
    public static void executeGetRequest(BaseGetRequest request) throws IOException, JSONException {
        RequestBuilder getBuilder;
        if (request.isNeedCommon()) {
            getBuilder = new RequestBuilder(true, request, instance);
        } else {
            getBuilder = new RequestBuilder();
        }
        request.appendBuilderParams(getBuilder);
        String response = requestGetString(
                NetworkManager.getServerUrl() + request.getMethod(),
                getBuilder
        );

        JSONObject json = new JSONObject(response);

        request.parseFromJson(json);

        if ("fail".equals(request.getStatus())) {
            StatusFailException exception = new StatusFailException();
            exception.setError(request.getError());
            throw exception;
        }
    }

    /**
     * A first failure of any kind triggers System.gc() and one retry. If the second attempt fails,
     * its exception propagates.
     */
    public static String requestGetString(String baseUrl, RequestBuilder requestBuilder) throws IOException {
        String out;
        try {
            out = requestGetStrings(baseUrl, requestBuilder);
        } catch (Exception e) {
            System.gc();
            out = requestGetStrings(baseUrl, requestBuilder);
        }
        return out;
    }

    private static final int BUFFER_SIZE_8K = 8192;

    public static String requestGetStrings(String baseUrl, RequestBuilder requestBuilder) throws IOException {
        L.d("url = ", baseUrl, requestBuilder.build());
        // The final URL is baseUrl, then '?', then the encoded pairs.
        final URL url = new URL(baseUrl + requestBuilder.build());
        URLConnection urlConnection = url.openConnection();
        urlConnection.setRequestProperty("User-Agent", Requester.USER_AGENT);
        String out = streamToString(urlConnection.getInputStream());
        ((HttpURLConnection) urlConnection).disconnect();
        return out;
    }

    public static String streamToString(InputStream in) throws IOException {
        // Lines are joined with no separators, so line breaks in the response are lost. The reader
        // decodes using the platform default charset.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in), BUFFER_SIZE_8K);
        // available() only sizes the builder's starting capacity and does not limit how much is
        // read.
        final StringBuilder sb = new StringBuilder(in.available());
        for (String sResponse; (sResponse = reader.readLine()) != null; )
            sb.append(sResponse);
        reader.close();
        return sb.toString();
    }

    /**
     * The requestPost overloads chain down to requestWithType, filling in a null cookie and, where
     * not given, the form-urlencoded content type.
     */
    public static String requestPost(String urlAdr, String postString, String contentType) throws IOException {
        return requestPost(urlAdr, postString, contentType, null);
    }

    public static String requestPost(String urlAdr, String postString, String contentType, String cookie) throws IOException {
        return requestWithType(urlAdr, postString, contentType, cookie, "POST");
    }

    public static String requestWithType(String urlAdr, String postString, String contentType, String cookie, String type) throws IOException {
        final URL url = new URL(urlAdr);
        URLConnection urlConnection = url.openConnection();
        ((HttpURLConnection) urlConnection).setRequestMethod(type);
        urlConnection.setRequestProperty("User-Agent", Requester.USER_AGENT);
        urlConnection.setRequestProperty("Content-Language", "ru-RU");
        urlConnection.setRequestProperty("Content-Type", contentType);
        // The Cookie header is sent only when cookie is non-null and non-empty.
        if (!TextUtils.isEmpty(cookie))
            urlConnection.setRequestProperty("Cookie", cookie);

        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        OutputStream os = urlConnection.getOutputStream();
        L.d("Url: ", urlAdr);
        L.d(urlAdr, "  ", postString);
        // The body is encoded with the platform default charset. Builder output is URL-encoded
        // ASCII, so this only matters for raw strings passed in directly.
        os.write(postString.getBytes());
        os.flush();
        os.close();
        String resultString;
        int code = ((HttpURLConnection) urlConnection).getResponseCode();
        L.d("post code ", code);
        // Only a 200 reply has its body read, one char at a time as UTF-8. Any other code returns
        // the fixed text below instead of throwing.
        if (code == 200) {
            InputStream in = urlConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            StringBuffer data = new StringBuffer();
            int c;
            while ((c = isr.read()) != -1) {
                data.append((char) c);
            }
            resultString = new String(data.toString());
        } else {
            resultString = "Server does not respond";
        }
        ((HttpURLConnection) urlConnection).disconnect();
        L.d("Result: ", resultString);

        return resultString;
    }

    public static String requestPost(String urlAdr, RequestBuilder builder) throws IOException {
        return requestPost(urlAdr, builder.buildPost(), "application/x-www-form-urlencoded");
    }

    /**
     * Returns only the HTTP status code and never reads the response body.
     */
    public static int requestDelete(String urlAdr, RequestBuilder builder) throws IOException {
        final URL url = new URL(urlAdr + builder.build());
        URLConnection urlConnection = url.openConnection();
        ((HttpURLConnection) urlConnection).setRequestMethod("DELETE");
        urlConnection.setRequestProperty("User-Agent", Requester.USER_AGENT);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        int code = ((HttpURLConnection) urlConnection).getResponseCode();
        return code;
    }

    public static String requestPost(String urlAdr, String post) throws IOException {
        return requestPost(urlAdr, post, "application/x-www-form-urlencoded");
    }

    /**
     * Uploads the file as a single multipart part named "file", using its file name and the
     * boundary "*****". The file is copied in chunks of at most 1024*1024 bytes, each chunk sized
     * by available().
     */
    public static String requestPostFile(String urlAdr, String filePath) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(new File(filePath));
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int maxBufferSize = 1024 * 1024 * 1;
        final URL url = new URL(urlAdr);
        URLConnection urlConnection = url.openConnection();
        ((HttpURLConnection) urlConnection).setRequestMethod("POST");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("User-Agent", Requester.USER_AGENT);
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);


        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.connect();


        DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
        outputStream.writeBytes(twoHyphens + boundary + lineEnd);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + new File(filePath).getName() + "\"" + lineEnd);
        outputStream.writeBytes(lineEnd);
        int bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);
        byte[] buffer = new byte[bytesAvailable];
        int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);


        while (bytesRead > 0) {

            outputStream.write(buffer, 0, bytesAvailable);
            bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
        }

        outputStream.writeBytes(lineEnd);
        // The closing delimiter is the boundary with two hyphens on both sides, "--*****--".
        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        fileInputStream.close();

        outputStream.flush();
        outputStream.close();
        String resultString;
        int code = ((HttpURLConnection) urlConnection).getResponseCode();
        L.d("post code ", code);
        // Handles the reply the same way as requestWithType: the body is read only on 200. This
        // method does not disconnect.
        if (code == 200) {
            InputStream in = urlConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            StringBuffer data = new StringBuffer();
            int c;
            while ((c = isr.read()) != -1) {
                data.append((char) c);
            }
            resultString = new String(data.toString());
        } else {
            resultString = "Server does not respond";
        }
        L.d("Result: ", resultString);
        return resultString;
    }


    /**
     * The session parameter is the md5 of privateKey, rand, id and method joined by dots. For
     * example, id "123" and method "getCards" hash privateKey + "." + rand + ".123.getCards".
     * Without an id the segment is empty, giving "..getCards". Parameters are appended in this
     * order: msisdn, appver, appbuild, rand, session, appdate, then langSystem.
     */
    @Override
    public void addCommon(RequestBuilder builder, BaseRequest request) {
        // Create 'session' hash
        String privateKey = "YOUR_SESSION_KEY";
        String rand = Utils.rndString(10);
        String id = null;

        if (UserController.hasUser()) {
            String msisdn = UserController.getInstance().getUser().phone;
            String anonymousId = UserController.getInstance().getUser().anonymousId;
            // The user's phone is preferred, and anonymousId is used when the phone is empty. With
            // no user, id stays null.
            id = TextUtils.isEmpty(msisdn) ? anonymousId : msisdn;
        }

        String method = request.getMethod();
        String str = privateKey + "." + rand + "." + (id == null ? "" : id) + "." + method;
        String session = Utils.md5(str);

        // Append parameters to the body
        if(!TextUtils.isEmpty(id))
            builder.putParametr(Requester.PARAM_MSISDN, id);

        addVersionData(builder);

        builder.putParametr(Requester.PARAM_RAND, rand);
        builder.putParametr(Requester.PARAM_SESSION, session);
        builder.putParametr(Requester.PARAM_APP_DATE, App.instance.getString(R.string.appBuildDEBUG));

        if (FlavorConfigs.isUzbekistan()) {
            String lang = App.getLocale();
            // langSystem is added only for the Uzbekistan flavor. Any locale other than "uz" is
            // sent as "ru".
            builder.putParametr(Requester.PARAM_LANG_SYSTEM, lang.equals("uz") ? "uz" : "ru");
        }
    }

    /**
     * A failure here is printed and swallowed, which leaves out appver and appbuild while the
     * other common parameters are still added.
     */
    private void addVersionData(RequestBuilder builder) {
        try {
            PackageInfo pInfo = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0);
            String version = pInfo.versionName;
            int buildVers = pInfo.versionCode;
            builder.putParametr(Requester.PARAM_APP_VER, version);
            builder.putParametr(Requester.PARAM_APP_BUILD, buildVers);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
