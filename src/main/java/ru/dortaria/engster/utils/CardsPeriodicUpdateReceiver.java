package ru.dortaria.engster.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.dortaria.engster.network.GetCardsRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;

/**
 * Target of the alarm set by Utils.schedulePeriodicCardsUpdate: loads the cards from the server
 * (GetCardsRequest merges them into the database) and arms the next alarm.
 */
public class CardsPeriodicUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(null, null));
        Utils.schedulePeriodicCardsUpdate();
    }
}
