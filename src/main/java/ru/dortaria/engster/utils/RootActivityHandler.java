/*
 * Tab code reports changes to the user's stats, duel profile, languages, cards and login state
 * through it, and reads the tab being shown from getSelectedFragment.
 */
package ru.dortaria.engster.utils;

import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.network.models.GetUserStats;

/**
 * Callbacks of RootActivity that its tabs call.
 */
public interface RootActivityHandler {

    void onUserUpdated(GetUserStats getUserStats);

    void onUserDuelProfileUpdate(DuelProfilesList userDuelProfile);

    void onUserLangsUpdated();

    void onUserLangsSynchronized();

    void onUserCardsUpdated();

    void onUserLoggedIn();

    void onUserLogout();

    void onLoginWithMobileNetwork();

    BaseTabController.TabFragment getSelectedFragment();

}
