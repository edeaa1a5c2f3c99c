/*
 * POST to NetworkManager.URL_VIDEO_LESSONS with only the parameters GsonRequest supplies; the
 * reply is parsed into VideoLessons and passed to the listener.
 */
package ru.dortaria.engster.network;

import com.android.volley.Response;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.VideoLessons;

public class VideoLessonsRequest extends GsonRequest<VideoLessons> {

    public VideoLessonsRequest(Response.Listener<VideoLessons> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_VIDEO_LESSONS, VideoLessons.class, true, listener, errorListener);
    }
}
