/*
 * Walks the training tab's empty screen through its three ways to get words. The translate button
 * switches tabs. The plugin button opens an e-mail form that ignores an invalid address and sends
 * a plugin mail for a valid one. The common words button leads to a screen showing "Учить".
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class TrainingEmptyTest extends CardsTestCase {

    /**
     * Text of the empty screen; checked at the start and again after the plugin form is closed.
     */
    private static final String EMPTY = "Пока нет слов для тренировки. Добавьте их одним из способов:";

    @Test
    public void theEmptyScreenLeadsToTranslateThePluginByMailAndCommonWords() throws Exception {
        open();
        select(TabFragment.TRAINING);
        View training = tab(TabFragment.TRAINING);
        assertTrue(shown(training).contains(EMPTY));
        training.findViewById(R.id.telAppTransBtn).performClick();
        assertEquals(TabFragment.TRANSLATE, root.getSelectedFragment());

        select(TabFragment.TRAINING);
        training.findViewById(R.id.telPluginBtn).performClick();
        settle(100);
        assertTrue(shown(training).contains("Введите e-mail, и мы пришлём ссылку на плагин"));
        EditText mail = (EditText) training.findViewById(R.id.pelInputET);
        // An address without "@" leaves the success panel hidden.
        enter(mail, "no address");
        assertEquals(View.GONE, training.findViewById(R.id.pelSuccessLLV).getVisibility());
        enter(mail, "reader@mail.com");
        assertTrue(shown(training).contains("Ссылка на плагин отправлена на ваш e-mail"));
        // The address ends up on the server user, and an email call is made with type "plugin".
        waitFor(() -> "reader@mail.com".equals(user().email));
        assertEquals("plugin", server.calls("email").get(0).params.get("type"));
        training.findViewById(R.id.pelSOkBtn).performClick();
        settle(100);
        // Closing the success panel returns to the empty screen.
        assertTrue(shown(training).contains(EMPTY));

        training.findViewById(R.id.telGenWordsBtn).performClick();
        waitFor(() -> shown(training).contains("Учить"));
    }

    /**
     * Sets the text and presses Enter, which is what submits the form here.
     */
    private static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
