/*
 * Callback for when user statistics have been updated.
 */
package ru.dortaria.engster.utils;

public interface UserStatsUpdateListener {

    void onUserStatsUpdated();

}
