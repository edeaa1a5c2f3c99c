package ru.dortaria.engster.adapters;

import android.content.Context;

import java.util.List;

/**
 * Platform ArrayAdapter whose items can be replaced in place.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public void setData(T[] items) {
        clear();
        addAll(items);
    }
}
