/*
 * Tab that inflates the user cards layout and finds its SwipeEnableViewPager. It handles no
 * messages and gives no title.
 */
package ru.dortaria.engster.controller;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.view.SwipeEnableViewPager;

public class UserCardsListTabController extends BaseTabController {

    private SwipeEnableViewPager pager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_cards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (SwipeEnableViewPager)view.findViewById(R.id.cards_view_pager);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every message unhandled by this tab.
        return false;
    }

    @Override
    public String getTitle() {
        // The tab supplies no title of its own.
        return null;
    }
}
