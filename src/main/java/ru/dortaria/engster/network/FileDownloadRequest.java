package ru.dortaria.engster.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;

import ru.dortaria.engster.logic.App;

/**
 * Downloads a response body into a temp file in the app cache dir. The result is cached unless the
 * response's headers forbid it.
 */
public class FileDownloadRequest extends Request<File> {

    private Response.Listener<File> listener;
    private static final String TEMP_FILE_NAME = "engster_audio_%s";//app folder is cache

    public FileDownloadRequest(String url, Response.Listener<File> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.listener = listener;
        setShouldCache(true);
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        Response<File> resp;
        try {
            // Every parse creates a new file. The prefix holds the current time in ms, and "mp3"
            // is appended with no dot.
            File tempFile = File.createTempFile(String.format(TEMP_FILE_NAME, System.currentTimeMillis()), "mp3", App.instance.getCacheDir());
            FileOutputStream fos = new FileOutputStream(tempFile);
            fos.write(response.data);
            fos.flush();
            fos.close();

            Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
            // The etag is dropped and both ttls are set 30 minutes ahead: 1000 * 60 * 30 =
            // 1,800,000 ms. Without an entry (no-cache or no-store) the file is delivered uncached.
            if (cache != null) {
                cache.etag = null;
                cache.softTtl = System.currentTimeMillis() + (1000 * 60 * 30);
                cache.ttl = cache.softTtl;
            }

            resp = Response.success(tempFile, cache);
        } catch (Exception e) {
            // Any failure, including a file write error, is delivered as a VolleyError.
            resp = Response.error(new VolleyError(e));
        }
        return resp;
    }

    @Override
    protected void deliverResponse(File response) {
        // With a null listener the file is created but nothing is notified.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
