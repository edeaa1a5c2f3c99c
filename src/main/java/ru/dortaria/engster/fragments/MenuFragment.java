/*
 * Builds the left navigation menu as a list of six fixed entries, each tied to a tab, with the
 * duel entry flagged as new. A click passes the tapped entry to the listener registered through
 * setListener, and updateSelectedTab highlights the entry whose tab matches. The adapter is
 * created in onCreateView, so updateSelectedTab must not run before the view exists. Rows are
 * recycled with a holder kept in each view's tag.
 */
package ru.dortaria.engster.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.base.BaseListAdapter;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.models.LeftMenuItem;

public class MenuFragment extends Fragment {

    private ListView listView;
    private MenuAdapter adapter;
    private MenuFragmentItemListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before the view is inflated, so onViewCreated can fill it right after.
        adapter = new MenuAdapter(getActivity(), inflater);
        return inflater.inflate(R.layout.fragment_left_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list_view);

        // The order of these calls is the order on screen, and the click handler maps a position
        // back to its entry with getItem.
        adapter.addItem(new LeftMenuItem(App.instance.getString(R.string.left_menu_item_translation), TabFragment.TRANSLATE, 0, 0));
        adapter.addItem(new LeftMenuItem(App.instance.getString(R.string.left_menu_item_education), TabFragment.TRAINING, 0, 0));
        adapter.addItem(new LeftMenuItem(App.instance.getString(R.string.left_menu_item_my_cards), TabFragment.CARDS, 0, 0));
        adapter.addItem(new LeftMenuItem(App.instance.getString(R.string.left_menu_item_settings), TabFragment.SETTINGS, 0, 0));
        LeftMenuItem duelItem = new LeftMenuItem(App.instance.getString(R.string.left_menu_item_duel), TabFragment.DUEL, 0, 0);
        // Flagged so its row shows the label view; the other entries leave it hidden.
        duelItem.isNew = true;
        adapter.addItem(duelItem);
        adapter.addItem(new LeftMenuItem(App.instance.getString(R.string.left_menu_item_my_profile), TabFragment.PROFILE, 0, 0));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, clicks are ignored.
                if (listener != null)
                    listener.itemSelected(adapter.getItem(position));
            }
        });
    }

    public void setListener(MenuFragmentItemListener listener) {
        this.listener = listener;
    }

    public void updateSelectedTab(TabFragment tabFragment) {
        // Rebinding every visible row moves the highlight; setSelected alone changes no view.
        adapter.setSelected(tabFragment);
        adapter.notifyDataSetChanged();
    }

    public interface MenuFragmentItemListener {
        void itemSelected(LeftMenuItem item);
    }

    static class MenuAdapter extends BaseListAdapter<LeftMenuItem> {

        private final LayoutInflater inflater;
        private TabFragment selected;

        public MenuAdapter(Context context, LayoutInflater inflater) {
            super(context);
            this.inflater = inflater;
        }

        public void setSelected(TabFragment tabFragment) {
            selected = tabFragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            LeftMenuItem item = getItem(position);
            MenuItemHolder holder;

            // A fresh row gets a holder stored in its tag; a recycled row reuses it, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_left_menu_item, root, false);
                holder = new MenuItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }

            holder.bindView(item);

            return convertView;
        }

        class MenuItemHolder extends ViewHolder<LeftMenuItem> {

            private TextView textView;
            private TextView labelView;

            public MenuItemHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.text_view);
                labelView = (TextView) view.findViewById(R.id.label_view);
            }

            @Override
            public void bindView(LeftMenuItem object) {
                textView.setText(object.title);
                // Only the entry whose tab equals the current selection is marked selected; before
                // any selection is set, no row is.
                textView.setSelected(object.tabFragment.equals(MenuAdapter.this.selected));
                // Passing 0 for a side to setCompoundDrawablesWithIntrinsicBounds leaves that side
                // without a drawable.
                textView.setCompoundDrawablesWithIntrinsicBounds(object.drawableLeft, 0, object.drawableRight, 0);
                // INVISIBLE rather than GONE keeps the label's space, so rows with and without it
                // keep the same layout.
                labelView.setVisibility(object.isNew ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
