/*
 * Base ViewHolder for rating lists that just wraps the row view and adds no behaviour of its own.
 */
package ru.dortaria.engster.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRatingsViewHolder extends RecyclerView.ViewHolder {

    public BaseRatingsViewHolder(View itemView) {
        super(itemView);
    }
}
