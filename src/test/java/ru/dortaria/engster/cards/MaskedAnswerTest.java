package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.utils.UserController;

/** The typed answer: hints and mask by the answer's length, the check ignoring case. */
public class MaskedAnswerTest extends CardsTestCase {

    @Test
    public void shortAnswersGetNoHintsAndTypedLettersCountInAnyCase() throws Exception {
        // Maps every question to its answer in both directions, since a card may be asked from
        // either side.
        Map<String, String> answers = new HashMap<>();
        answers.put("be", "быть");
        answers.put("быть", "be");
        answers.put("ice cream", "мороженое");
        answers.put("мороженое", "ice cream");
        open();
        View translate = tab(TabFragment.TRANSLATE);
        pick(translate("be"), "быть");
        waitFor(() -> translate.findViewById(R.id.calContinueBtn) != null);
        translate.findViewById(R.id.calContinueBtn).performClick();
        settle(100);
        View training = trainOn("ice cream", "мороженое");
        // a second right answer on a card learns it, and a free user learns one word a day
        Set<String> known = new HashSet<>();
        // Four questions are answered; the set below decides for each one whether its word comes
        // up for the first time.
        for (int i = 0; i < 4; i++) {
            String question = text(training, R.id.aplSourceTextTV);
            String expected = answers.get(question);
            // Hints appear only for answers longer than two letters. "быть" (4) shows б and ь and
            // a mask of "**", while "be" (2) shows no letters and a mask of "**".
            boolean hints = expected.length() > 2;
            assertEquals(hints ? expected.substring(0, 1) : "", text(training, R.id.first_letter_view));
            assertEquals(hints ? expected.substring(expected.length() - 1) : "", text(training, R.id.last_letter_view));
            // Builds a run of '*' as long as the answer less its two hint letters, so "мороженое"
            // (9) gives 7 stars.
            assertEquals(new String(new char[expected.length() - (hints ? 2 : 0)]).replace('\0', '*'),
                    text(training, R.id.mask_text));
            if (known.add(question.length() == 2 || expected.length() == 2 ? "be" : "ice cream")) {
                // With hints shown, only the middle letters are typed. Upper case checks that the
                // comparison ignores case.
                String typed = hints ? expected.substring(1, expected.length() - 1) : expected;
                ((EditText) training.findViewById(R.id.input_text)).setText(typed.toUpperCase(Locale.ROOT));
                training.findViewById(R.id.aplCheckBtn).performClick();
                assertEquals(Html.fromHtml(root.getString(R.string.aplrRight)).toString(), text(training, R.id.aplrRWTV));
            } else {
                training.findViewById(R.id.aplIdnBtn).performClick();
            }
            training.findViewById(R.id.aplrContinueBtn).performClick();
            settle(100);
        }
        assertEquals(2, UserController.getInstance().getUser().countRightAnswers);
    }
}
