/*
 * Trains on one cat/кот card. It answers the first question wrongly and checks the result view,
 * with statistics still hidden. It then answers the reverse question right and checks the
 * statistics text before continuing to the screen with "Учить".
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.view.View;

import org.junit.Test;

import ru.dortaria.engster.R;

public class TrainingResultTest extends CardsTestCase {

    @Test
    public void theResultShowsRightOrWrongTheAnswerAndTheStatisticsAndContinueLeadsOn() throws Exception {
        open();
        View training = trainOn("cat", "кот");
        String question = text(training, R.id.aplSourceTextTV);
        // The card may be asked from either side, so the expected answer is the other side of the
        // card.
        String expected = question.equals("кот") ? "cat" : "кот";
        // "cut" or "кит" differs from the answer by one letter, enough to count as wrong.
        answer(training, question.equals("кот") ? "cut" : "кит");
        assertEquals(Html.fromHtml(root.getString(R.string.aplrWrong)).toString(), text(training, R.id.aplrRWTV));
        assertEquals(question + " " + root.getString(R.string.dash), text(training, R.id.aplrSourceTV));
        assertEquals(expected, text(training, R.id.aplrTranslationTV));
        // Statistics stay hidden after the first answer and appear after the second.
        assertEquals(View.GONE, training.findViewById(R.id.aplrStatTV).getVisibility());

        training.findViewById(R.id.aplrContinueBtn).performClick();
        settle(100);
        assertEquals(View.VISIBLE, training.findViewById(R.id.aplAnswerSV).getVisibility());
        // The next question is the reverse direction: its text is the last expected answer, and
        // its answer is the last question.
        assertEquals(expected, text(training, R.id.aplSourceTextTV));
        answer(training, question);
        assertEquals(Html.fromHtml(root.getString(R.string.aplrRight)).toString(), text(training, R.id.aplrRWTV));
        assertEquals(question, text(training, R.id.aplrTranslationTV));
        // Two questions, one right and one wrong, and no word learned yet.
        assertTrue(shown(training).contains("Пройдено: 2 вопроса\nИз них 1 правильный ответ и 1 неправильный\nВыучено: 0 слов\nСловарный запас: 0 слов"));

        training.findViewById(R.id.aplrContinueBtn).performClick();
        waitFor(() -> shown(training).contains("Учить"));
    }
}
