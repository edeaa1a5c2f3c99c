/*
 * Response model that holds video lessons; the getter returns a List, while the setter requires an
 * ArrayList.
 */
package ru.dortaria.engster.network.models;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.models.VideoLesson;

public class VideoLessons extends BaseModel {

    private List<VideoLesson> videos;

    public List<VideoLesson> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoLesson> videos) {
        this.videos = videos;
    }
}
