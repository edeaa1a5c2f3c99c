/*
 * Checks the root screen's tab strip and Back handling on a phone-sized screen. Every tab title
 * must read on one line, and tapping tabs in a scattered order must select each one and bring its
 * title fully into view. Opening the plugin screen from Training pushes it onto that tab's own
 * stack and turns the toolbar logo into an Up arrow. Up pops it and restores the logo. A further
 * Back, with the stack at its root, finishes the activity.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class RootTabsTest extends RootCase {

    /**
     * Native graphics mode lays text out with real rendering, which the one-line title check
     * relies on. The 360 by 640 dp screen is narrow enough that the strip must scroll.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabStripSwitchesTheTabsAndBackGoesThroughTheTabsOwnStackFirst() throws Exception {
        RootActivity root = skipToRoot();
        assertEquals(TabFragment.TRANSLATE, root.getSelectedFragment());
        // on a phone-sized screen the strip slides: every title is named and reads in one line
        String[] titles = {"Перевод", "Видеоуроки", "Обучение", "Мои карточки", "Настройки", "Дуэль", "Мой профиль"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabTitle(root, i).getText().toString());
            assertEquals(1, tabTitle(root, i).getLineCount());
        }
        // The order jumps back and forth along the strip, so each chosen title must be scrolled
        // fully into view.
        for (TabFragment tab : new TabFragment[]{TabFragment.PROFILE, TabFragment.VIDEO, TabFragment.CARDS,
                TabFragment.DUEL, TabFragment.SETTINGS, TabFragment.TRAINING}) {
            tab(root, tab);
            assertEquals(tab, root.getSelectedFragment());
            assertTrue(wholeInView(tabTitle(root, tab.ordinal())));
        }
        // At a tab's root the toolbar shows the logo and no navigation icon.
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        assertNull(toolbar.getNavigationIcon());
        assertNotNull(toolbar.getLogo());

        // the training tab's plugin screen goes onto the tab's own stack
        root.findViewById(R.id.telPluginBtn).performClick();
        animate(root);
        assertTrue(texts(root).contains("Плагин для браузера"));
        assertNotNull(toolbar.getNavigationIcon());
        assertNull(toolbar.getLogo());

        // the Up arrow is Back
        root.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        animate(root);
        assertFalse(texts(root).contains("Введите e-mail, и мы пришлём ссылку на плагин"));
        assertEquals(TabFragment.TRAINING, root.getSelectedFragment());
        assertNull(toolbar.getNavigationIcon());
        assertNotNull(toolbar.getLogo());
        // Up only popped the plugin screen and did not finish the activity.
        assertFalse(root.isFinishing());

        // With the tab's stack back at its root, Back finishes the activity.
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }
}
