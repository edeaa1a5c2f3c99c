package ru.dortaria.engster.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.duel.DuelTestCase;

/** The Video tab from the app's start, and its rows as the screen shows them. */
public abstract class VideoTestCase extends DuelTestCase {

    protected RecyclerView lessons() throws Exception {
        root = root();
        tab(root, BaseTabController.TabFragment.VIDEO);
        RecyclerView list = (RecyclerView) root.getFragment(BaseTabController.TabFragment.VIDEO).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        return list;
    }

    /** The titles of the lesson rows, once the list has that many rows (the header included). */
    protected List<String> titles(RecyclerView list, int rows) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < rows; i++) out.add(texts(row(list, i)).get(0));
        return out;
    }

    protected View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
