/*
 * Collects URL-encoded field=value pairs joined by '&'. build returns them as a query string with
 * a leading '?', and buildPost returns them unchanged as a form body. The three-argument
 * constructor lets an IRequestable write common parameters first, before the caller adds its own.
 */
package ru.dortaria.engster.remote;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.dortaria.engster.remote.models.base.BaseRequest;

public class RequestBuilder {

    private final StringBuilder mStringBuilder = new StringBuilder();

    public RequestBuilder() {
        this(false, null, null);
    }

    /**
     * Common parameters are added only when needCommon is true and requestable is non-null.
     */
    public RequestBuilder(boolean needCommon, BaseRequest request, IRequestable requestable) {
        if (needCommon && requestable != null)
            requestable.addCommon(this, request);
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        // An empty builder gives just "?".
        sb.append('?').append(mStringBuilder.toString());
        return sb.toString();
    }

    public String buildPost() {
        return mStringBuilder.toString();
    }

    @Override
    public String toString() {
        return build();
    }

    /**
     * The separator goes in only before the second and later pairs. For example, "a=1" followed by
     * putParametr("b", 2) gives "a=1&b=2".
     */
    private void prepereAddParametr() {
        if (mStringBuilder.length() > 0) {
            mStringBuilder.append('&');
        }
    }

    public int size() {
        return mStringBuilder.length();
    }

    public RequestBuilder putParametr(String field, Object value) {
        prepereAddParametr();
        mStringBuilder.append(field);
        mStringBuilder.append('=');
        try {
            // Only the value is URL-encoded, not the field name, and String.valueOf turns a null
            // value into "null". UTF-8 is a charset every JVM must support, so the catch is not
            // expected to run.
            mStringBuilder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public interface IRequestable {
        void addCommon(RequestBuilder builder, BaseRequest request);
    }
}
