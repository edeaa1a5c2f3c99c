/*
 * Row holder for the "load more" item in a duel rating list. It shows a range label and a
 * clickable view. On click it hides that view itself and then forwards the click to the listener
 * it was given, so the adapter can start loading while the row shows no button.
 */
package ru.dortaria.engster.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.dortaria.engster.R;

public class DuelRatingLoaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View.OnClickListener itemClickListener;
    private TextView loadMoreView;

    public DuelRatingLoaderViewHolder(View itemView, View.OnClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        loadMoreView = (TextView) itemView.findViewById(R.id.load_more_view);
        loadMoreView.setOnClickListener(this);
    }

    /**
     * The label reads as "min - max", e.g. 51 and 100 give "51 - 100". While a load is running the
     * view stays INVISIBLE, so it keeps its space in the row but cannot be tapped again.
     */
    public void bind(int min, int max, boolean isLoading) {
        loadMoreView.setText(min + " - " + max);
        loadMoreView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Hides the view before forwarding so it cannot be tapped twice before the adapter rebinds
        // the row with isLoading set.
        loadMoreView.setVisibility(View.INVISIBLE);
        itemClickListener.onClick(v);
    }
}
