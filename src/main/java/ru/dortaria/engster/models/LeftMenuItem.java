/*
 * Describes one left menu entry: its title, its left and right drawable ids, and the tab fragment
 * it opens.
 */
package ru.dortaria.engster.models;

import ru.dortaria.engster.controller.base.BaseTabController;

public class LeftMenuItem {

    public final String title;
    public final int drawableLeft;
    public final int drawableRight;
    public final BaseTabController.TabFragment tabFragment;
    /**
     * The only mutable field; it starts false.
     */
    public boolean isNew = false;

    public LeftMenuItem(String title, BaseTabController.TabFragment tabFragment, int drawableLeft, int drawableRight) {
        this.title = title;
        this.drawableLeft = drawableLeft;
        this.drawableRight = drawableRight;
        this.tabFragment = tabFragment;
    }

}
