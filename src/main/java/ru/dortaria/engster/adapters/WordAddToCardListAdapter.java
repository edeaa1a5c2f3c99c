/*
 * Shows a list of strings as bulleted rows, one TextView per item.
 */
package ru.dortaria.engster.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.base.BaseListAdapter;

public class WordAddToCardListAdapter extends BaseListAdapter<String>{
    public WordAddToCardListAdapter(Context context, List<String> items) {
        super(context, items);
    }

    /**
     * Reuses a recycled row when given and inflates one otherwise; the layout's root must be a
     * TextView for the cast. Each item gets a bullet and three non-breaking spaces and is rendered
     * through Html.fromHtml, so markup in the item is interpreted.
     */
    @Override
    public View getView(int i, View convert, ViewGroup parent) {
        String item = getItem(i);

        if (convert == null){
            convert = LayoutInflater.from(context).inflate(R.layout.listitem_word_add_to_row, null);
            convert.setVisibility(View.VISIBLE);
        }

        ((TextView)convert).setText(Html.fromHtml("&#8226;&nbsp;&nbsp;&nbsp;" + item));
        return convert;
    }
}
