/*
 * Base Volley request that parses a UTF-8 JSON reply into a BaseModel subclass with the shared
 * Gson from VolleyNetworkManager, and adds common session parameters to every call. For GET these
 * parameters go into the URL through getUrl, generateQuery and getQueryParams; for other methods
 * they go into the body through getParams. After parsing, subclasses reshape the model in
 * onPostParse; queued requests then report to VolleyNetworkManager and later receive their cached
 * result through onQueueComplete. Requests, responses, parameters and errors are appended to a log
 * file, each tagged with a per-request hash.
 */
package ru.dortaria.engster.network;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.network.models.BaseModel;
import ru.dortaria.engster.utils.FileUtils;
import ru.dortaria.engster.utils.L;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class GsonRequest<T extends BaseModel> extends Request<T> {

    /**
     * A request code equal to this value marks a request outside any queue, so onHandleQueue skips
     * it.
     */
    public static final int DEFAULT_REQUEST_QUEUE_CODE = 0;
    protected String url;
    private final String requestLogHash;
    private Class<T> clazz;
    private Response.Listener<T> listener;
    protected boolean appendCommon = true;
    private int requestCode = DEFAULT_REQUEST_QUEUE_CODE;
    private boolean isLoading;
    private T cachedResponse;
    private boolean isSync = false;
    private Runnable onCompleteCallback;
    protected String redirectUrl;

    public GsonRequest(int method, String url, Class<T> clazz, boolean appendCommon, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.clazz = clazz;
        this.appendCommon = appendCommon;
        this.listener = listener;
        // The hash of URL plus creation time tags every log line of this request, so its request,
        // response and error entries can be matched. Two requests to the same URL in the same
        // millisecond share a tag.
        requestLogHash = String.valueOf((url + System.currentTimeMillis()).hashCode());
        FileUtils.write("[" + requestLogHash + "] Request to " + url, "cartel_logs.txt");
    }

    @Override
    protected void deliverResponse(T t) {
        try {
            // Logs the body parameters as key=value pairs joined by & before handing the model to
            // the listener. A null listener simply skips delivery.
            Map<String, String> params = getParams();
            Set<String> keys = params.keySet();
            StringBuffer paramsBuffer = new StringBuffer();
            for (String key : keys) {
                if(paramsBuffer.length() > 0) {
                    paramsBuffer.append("&");
                }
                paramsBuffer.append(key).append("=").append(params.get(key));
            }
            FileUtils.write("[" + requestLogHash + "] Request params:" + paramsBuffer.toString(), "cartel_logs.txt");
        } catch (AuthFailureError authFailureError) {
        }
        if (listener != null) {
            listener.onResponse(t);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<T> result;
        try {
            String json = new String(networkResponse.data, "utf-8");
            L.e("Network", json);
            FileUtils.write("[" + requestLogHash + "] Response json:" + json, "cartel_logs.txt");
            // The parsed model is kept in cachedResponse so onQueueComplete can deliver it later.
            // For asynchronous requests, onPostParse and onHandleQueue run here, before Volley
            // delivers the response. When isSync is set, both are skipped.
            result = Response.success(VolleyNetworkManager.getInstance().getGson().fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
            cachedResponse = result.result;
            if(!isSync) {
                onPostParse(result.result);
                onHandleQueue(result.result);
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Blocks the calling thread for up to SOCKET_TIMEOUT_MS, waiting on the request's listener.
     * The cast only works if that listener is a RequestFuture. Any failure, including a timeout,
     * is only printed.
     */
    public static void parseSyncResponse(GsonRequest request) {
        try {
            ((RequestFuture) (request.getListener())).get(VolleyNetworkManager.SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        if (params == null) {
            params = new HashMap<>();
        }
        if (appendCommon) {
            params.putAll(getDefaultParams());
        }
        return params;
    }

    @Override
    public void deliverError(VolleyError error) {
        // The full stack trace is captured as text so it can be written to the request log before
        // Volley forwards the error to the error listener.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        error.printStackTrace(printWriter);
        String sStackTrace = writer.toString(); // stack trace


        FileUtils.write("[" + requestLogHash + "] Error", "cartel_logs.txt");
        FileUtils.write("[" + requestLogHash + "] " + sStackTrace, "cartel_logs.txt");

        super.deliverError(error);
    }


    /**
     * Builds the session parameters. The user id is the phone number, or the anonymous id when the
     * phone is empty, or empty when there is no user. The session hash is the MD5 of the key, a
     * fresh 10-character random string, the user id and "user", joined by dots. rand carries that
     * random string so the receiver can rebuild the same token, and msisdn is left out when the id
     * is empty.
     */
    private Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<String, String>();

        String userId = "";
        User user = UserController.getInstance().getUser();
        if (user != null) {
            String msisdn = user.phone;
            String anonymousId = user.anonymousId;
            if (TextUtils.isEmpty(msisdn)) {
                userId = anonymousId;
            } else {
                userId = msisdn;
            }
        }

        String key = "YOUR_SESSION_KEY";
        String rnd = Utils.rndString(10);
        String token = key + "." + rnd + "." + userId + ".user";
        String hash = Utils.md5(token);

        PackageInfo pInfo = null;
        try {
            pInfo = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(userId))
            params.put("msisdn", userId);
        params.put("rand", rnd);
        params.put("session", hash);
        params.put("appver", pInfo.versionName);
        params.put("appbuild", String.valueOf(pInfo.versionCode));
        params.put("appdate", App.instance.getString(R.string.appBuildDEBUG));
        // Only the Uzbekistan flavor sends langSystem: "uz" when the app locale is "uz", and "ru"
        // for every other locale.
        if (FlavorConfigs.isUzbekistan()) {
            params.put("langSystem", App.getLocale().equals("uz") ? "uz" : "ru");
        }
        return params;
    }

    /**
     * Query parameters exist only for GET requests with appendCommon set. Every other case gets an
     * empty map, so the URL has no query string.
     */
    public Map<String, String> getQueryParams() {
        Map<String, String> params = new HashMap<>();
        if (getMethod() == Method.GET) {
            if (appendCommon) {
                return getDefaultParams();
            }
        }
        return params;
    }

    /**
     * Values are URL-encoded as UTF-8 while keys are used as they are, and pairs follow the map's
     * iteration order. For {limit=10, offset=0} the result is "?limit=10&offset=0" with the pairs
     * in either order; an empty map yields "".
     */
    public String generateQuery(Map<String, String> params) {
        String[] paramsArray = new String[params.size()];
        Iterator<String> keysIterator = params.keySet().iterator();
        int i = 0;
        try {
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                String value = params.get(key);
                paramsArray[i] = key + "=" + URLEncoder.encode(value, "utf-8");
                i++;
            }
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
        }
        return paramsArray.length == 0 ? "" : "?" + TextUtils.join("&", paramsArray);
    }

    protected void onPostParse(T response) {
        response.setModelSuccessCallback(onCompleteCallback);
    }

    /**
     * Only requests given a non-default request code report completion to VolleyNetworkManager.
     */
    protected void onHandleQueue(T response) {
        if (requestCode != DEFAULT_REQUEST_QUEUE_CODE) {
            VolleyNetworkManager.getInstance().onQueueRequestComplete(this);
        }
    }

    /**
     * Delivers the model stored at parse time, so this must follow a successful parse; before
     * that, the listener receives null.
     */
    public final void onQueueComplete() {
        deliverResponse(cachedResponse);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    protected int getRequestCode() {
        return requestCode;
    }

    protected void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public T getCachedResponse() {
        return cachedResponse;
    }

    public Runnable getOnCompleteCallback() {
        return onCompleteCallback;
    }

    public void setOnCompleteCallback(Runnable onCompleteCallback) {
        this.onCompleteCallback = onCompleteCallback;
    }

    public Response.Listener<T> getListener() {
        return listener;
    }

    @Override
    public void setRedirectUrl(String url) {
        this.redirectUrl = url;
    }

    /**
     * Returns the URL recorded by a redirect when there is one, otherwise the full URL with its
     * query string.
     */
    @Override
    public String getOriginUrl() {
        return redirectUrl != null ? redirectUrl : getUrl();
    }

    @Override
    public String getUrl() {
        return url + generateQuery(getQueryParams());
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }
}
