package ru.dortaria.engster.utils;

import ru.dortaria.engster.controller.base.BaseTabController;

/**
 * Host that switches the main tab.
 */
public interface LeftMenuItemHandler {

    void tabFragmentChanged(BaseTabController.TabFragment tabFragment);

}
