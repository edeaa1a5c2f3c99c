/*
 * ViewHolder for a single avatar choice in a picker list, exposing its ImageView for the adapter
 * to fill.
 */
package ru.dortaria.engster.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ru.dortaria.engster.R;

public class UserPickViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public UserPickViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView)itemView.findViewById(R.id.user_avatar);
    }
}
