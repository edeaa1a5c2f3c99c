/*
 * Response model that holds lesson categories, passed in through the constructor or the setter.
 */
package ru.dortaria.engster.network.models;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.models.LessonCategory;

public class LessonCategories extends BaseModel {

    private List<LessonCategory> categories;

    /**
     * Accepts any List, but the setter accepts only an ArrayList.
     */
    public LessonCategories(List<LessonCategory> categories) {
        this.categories = categories;
    }

    public List<LessonCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<LessonCategory> categories) {
        this.categories = categories;
    }
}
