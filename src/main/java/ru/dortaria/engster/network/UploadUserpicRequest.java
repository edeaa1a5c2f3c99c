/*
 * Builds the multipart body by hand: each parameter from getParams becomes a text part, the file's
 * bytes are copied in as the image part, and a closing delimiter ends the body. getBodyContentType
 * and getBody read the same boundary field, which is fixed for the life of the request object, so
 * the header and the body name the same boundary.
 */
package ru.dortaria.engster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.utils.IOUtils;

/**
 * Uploads the duel avatar as multipart/form-data: the common params as text parts and the JPEG
 * file as the part "image". The reply carries the updated profile.
 */
public class UploadUserpicRequest extends GsonRequest<DuelProfilesList> {

    private final File file;
    /**
     * Made once per request from the creation time; the server splits the body on this string, so
     * it must not occur inside any part.
     */
    private final String boundary = "userpic" + System.currentTimeMillis();

    public UploadUserpicRequest(File file, Response.Listener<DuelProfilesList> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_UPLOAD_IMAGE, DuelProfilesList.class, true, listener, errorListener);
        this.file = file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * A file that cannot be read fails the request like a network error.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                // Each text part is a delimiter line, a Content-Disposition header, a blank line,
                // then the value followed by CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            in = new FileInputStream(file);
            // The file is copied in 8 KB chunks; read returns -1 at the end and may fill less than
            // the buffer, so only count bytes are written each time.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The leading CRLF ends the image data, and the delimiter with two trailing dashes
            // marks the end of the whole multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new AuthFailureError(e.getMessage());
        } finally {
            // Closes the file whether or not copying failed; in is still null when the failure
            // came before the file was opened.
            IOUtils.silentClose(in);
        }
        return out.toByteArray();
    }
}
