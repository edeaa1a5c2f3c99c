package ru.dortaria.engster.video;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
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

    /** Waits until the lesson rows (under the header) show these titles: the filters reload the list in the background. */
    protected void assertTitles(RecyclerView list, String... titles) throws Exception {
        List<String> expected = Arrays.asList(titles);
        try {
            waitFor(() -> expected.equals(titles(list)));
        } catch (AssertionError e) {
            assertEquals(expected, titles(list));
        }
    }

    private List<String> titles(RecyclerView list) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) out.add(texts(row(list, i)).get(0));
        return out;
    }

    protected View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
