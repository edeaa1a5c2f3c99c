/*
 * Lazily created singleton that keeps the lesson category list in memory and mirrors it to
 * Settings as Gson JSON under "lesson_types". The constructor reads the list back from there on a
 * later start. storeLessonCategories replaces the memory and stored copies together, and
 * getLessonCategory searches the list by id.
 */
package ru.dortaria.engster.logic;

import com.google.gson.Gson;

import java.util.List;

import ru.dortaria.engster.models.LessonCategory;
import ru.dortaria.engster.network.models.LessonCategories;
import ru.dortaria.engster.utils.Settings;

public class LessonCategoriesProvider {

    private static LessonCategoriesProvider sInstance;

    private List<LessonCategory> mCategoryList;

    public static LessonCategoriesProvider getInstance(){
        if(sInstance == null){
            synchronized (LessonCategoriesProvider.class){
                if(sInstance == null){
                    sInstance = new LessonCategoriesProvider();
                }
            }
        }
        return sInstance;
    }

    private LessonCategoriesProvider(){
        // load list from preferences
        String lessonTypesString = Settings.getInstance().getString("lesson_types", null);
        // If nothing was ever stored, the list stays null, so getLessonCategories returns null and
        // getLessonCategory finds nothing until a store.
        if(lessonTypesString != null){
            Gson gson = new Gson();
            LessonCategories categories = gson.fromJson(lessonTypesString, LessonCategories.class);
            mCategoryList = categories.getCategories();
        }
    }

    public void storeLessonCategories(List<LessonCategory> typeList){
        // The caller's list is kept by reference, so later edits to it show in memory but reach
        // the stored JSON only on the next store.
        mCategoryList = typeList;
        // store list to prefs
        Gson gson = new Gson();
        LessonCategories categories = new LessonCategories(typeList);
        String json = gson.toJson(categories);
        Settings.getInstance().put("lesson_types", json);
    }

    public List<LessonCategory> getLessonCategories(){
        return mCategoryList;
    }

    public LessonCategory getLessonCategory(int typeId){
        if(mCategoryList != null){
            for (LessonCategory cat : mCategoryList){
                // With duplicate ids the first match in list order wins.
                if(cat.id == typeId){
                    return cat;
                }
            }
        }
        return null;
    }
}
