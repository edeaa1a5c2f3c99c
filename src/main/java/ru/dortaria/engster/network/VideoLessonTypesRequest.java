/*
 * Fetches video lesson categories by POST, sending only the common session parameters in the body,
 * and parses the reply into LessonCategories.
 */
package ru.dortaria.engster.network;

import com.android.volley.Response;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.LessonCategories;

public class VideoLessonTypesRequest extends GsonRequest<LessonCategories> {

    public VideoLessonTypesRequest(Response.Listener<LessonCategories> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_VIDEO_TYPES, LessonCategories.class, true, listener, errorListener);
    }
}
