package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

public class TypedAnswerTest extends CardsTestCase {

    @Test
    public void theAnswerIsCheckedThroughTheMaskStoredSentAndCountedAndIDontKnowShowsIt() throws Exception {
        open();
        View training = trainOn("cat", "кот");
        String question = text(training, R.id.aplSourceTextTV);
        boolean fromRussian = question.equals("кот");
        String expected = fromRussian ? "cat" : "кот";
        assertEquals(fromRussian ? "кот" : "cat", question);
        assertEquals(R.drawable.ltc_flag_en, shadowOf(((ImageView) training.findViewById(R.id.aplFlagIV)).getDrawable()).getCreatedFromResId());
        // The image shows only when the question is in Russian.
        assertEquals(fromRussian ? View.VISIBLE : View.GONE, training.findViewById(R.id.aplImageFL).getVisibility());
        assertEquals(expected.substring(0, 1), text(training, R.id.first_letter_view));
        // Both words have three letters, so the hints are the first and last letters and the mask
        // is one star. For "кот" that gives к, т and "*".
        assertEquals(expected.substring(2), text(training, R.id.last_letter_view));
        assertEquals("*", text(training, R.id.mask_text));

        // Checking with nothing typed shows the empty word toast.
        training.findViewById(R.id.aplCheckBtn).performClick();
        assertEquals(root.getString(R.string.toast_empty_word_entered), ShadowToast.getTextOfLatestToast());
        answer(training, expected);
        waitFor(() -> server.calls("answered").size() == 1 && server.calls("question").size() == 1);
        ApiServer.Call answered = server.calls("answered").get(0);
        // A right answer goes up as result 1, with direction 1 from Russian and 2 from English.
        assertEquals("1", answered.params.get("result"));
        assertEquals(fromRussian ? "1" : "2", answered.params.get("direction"));
        assertEquals("1", server.calls("question").get(0).params.get("result"));
        assertEquals(1, user().right);
        assertEquals(1, UserController.getInstance().getUser().countRightAnswers);

        training.findViewById(R.id.aplrContinueBtn).performClick();
        settle(100);
        // The following question asks the reverse direction.
        assertEquals(expected, text(training, R.id.aplSourceTextTV));
        training.findViewById(R.id.aplIdnBtn).performClick();
        assertEquals(question, text(training, R.id.aplrTranslationTV));
        waitFor(() -> server.calls("answered").size() == 2 && server.calls("question").size() == 2);
        assertEquals("3", server.calls("answered").get(1).params.get("result"));
        assertEquals("0", server.calls("question").get(1).params.get("result"));
        assertEquals(1, user().wrong);
        assertEquals(1, UserController.getInstance().getUser().countWrongAnswers);
        CDCardEntity card = dbCards().get(0);
        assertEquals(2, card.answers.size());
        assertEquals(1, card.answers.get(0).answer);
        assertEquals(3, card.answers.get(1).answer);
        // The date sent with the first answer is that answer's stored iDate as a string.
        assertEquals(server.calls("answered").get(0).params.get("date"), String.valueOf(card.answers.get(0).iDate));
    }

    @Test
    public void anAnswerGivenOfflineIsKeptAsNotSent() throws Exception {
        open();
        View training = trainOn("cat", "кот");
        String question = text(training, R.id.aplSourceTextTV);
        server.stop();
        answer(training, question.equals("кот") ? "cat" : "кот");
        waitFor(() -> dbCards().get(0).answers.size() == 1);
        // Gives the failed send time to finish before the synced flag is read.
        settle(2000);
        assertFalse(dbCards().get(0).answers.get(0).synced);
        server = ApiServer.start();
    }
}
