/*
 * Tests TrainingManager's pool of questions against cards stored through the shared
 * CoreDataManager. A card with one translation yields up to two questions, one per direction.
 * History entries remove a direction, and blocked or removed cards yield none. Because the manager
 * comes from getInstance, setUp resets it, and every stored card calls invalidateCache so the next
 * count is rebuilt from the database.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDHistoryEntity;
import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.logic.AppManager;

@RunWith(RobolectricTestRunner.class)
public class TrainingManagerTest {

    /**
     * One hour in milliseconds, used to date history entries and to block a card.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final CoreDataManager cdManager = AppManager.defaultManager().cdManager;
    private final TrainingManager manager = TrainingManager.getInstance();

    @Before
    public void setUp() {
        manager.reset();
    }

    @Test
    public void cardWithoutHistoryOffersBothDirections() {
        storeCard("cat", "кошка");
        assertEquals(2, manager.nonAnsweredQuestionsCount());
    }

    @Test
    public void rightAnswerAndRecentWrongAnswerTakeTheirDirectionOut() {
        CDCardEntity right = storeCard("cat", "кошка");
        storeAnswer(right, 1, CDHistoryEntity.CDHE_ANSWER_RIGHT, 48);
        CDCardEntity recentWrong = storeCard("dog", "собака");
        storeAnswer(recentWrong, 2, CDHistoryEntity.CDHE_ANSWER_WRONG, 5);
        CDCardEntity oldWrong = storeCard("bird", "птица");
        storeAnswer(oldWrong, 2, CDHistoryEntity.CDHE_ANSWER_WRONG, 30);

        // The right answer 48 hours ago removes cat's direction 1, leaving 1. The wrong answer 5
        // hours ago removes dog's direction 2, leaving 1. Bird's wrong answer 30 hours ago no
        // longer counts, leaving both directions, so the total is 2.
        assertEquals(1 + 1 + 2, manager.nonAnsweredQuestionsCount());
    }

    @Test
    public void blockedAndRemovedCardsOfferNothing() {
        CDCardEntity blocked = new CDCardEntity();
        blocked.blockUntilDate = new Date(System.currentTimeMillis() + HOUR);
        storeCard(blocked, "cat", "кошка");
        CDCardEntity removed = new CDCardEntity();
        removed.isRemoved = true;
        storeCard(removed, "dog", "собака");

        // Only one of the two cards reaches the cache, and it contributes no question either.
        assertEquals(1, manager.getCacheSize());
        assertEquals(0, manager.nonAnsweredQuestionsCount());
    }

    @Test
    public void answeredQuestionStaysOutAfterReload() {
        storeCard("cat", "кошка");
        manager.nextRandomQuestion();
        CDQuestion question = manager.getCurrentQuestion();

        // The wrong answer is recorded in the question, passed to the manager and written to
        // history before the cache is dropped, so the reload sees it and only the card's other
        // direction remains.
        question.answered(CDHistoryEntity.CDHE_ANSWER_WRONG, false);
        manager.questionAnswered(question);
        cdManager.insertHistory(question.answer);
        manager.invalidateCache();

        assertEquals(1, manager.nonAnsweredQuestionsCount());
    }

    @Test
    public void pushQuestionComesFirst() {
        storeCard("cat", "кошка");
        CDQuestion push = new CDQuestion();
        manager.setPushQuestion(push);

        manager.nextRandomQuestion();

        // A push question set beforehand is returned ahead of the stored card's own questions.
        assertSame(push, manager.getCurrentQuestion());
    }

    private CDCardEntity storeCard(String word, String translation) {
        return storeCard(new CDCardEntity(), word, translation);
    }

    /**
     * Gives the card a source word and one translation, inserts it and drops the cache.
     * storeAnswer later reads the card's and the translation's _id after this insert.
     */
    private CDCardEntity storeCard(CDCardEntity card, String word, String translation) {
        card.source = word;
        CDTranslationEntity trans = new CDTranslationEntity();
        trans.text = translation;
        card.translations = new ArrayList<>();
        card.translations.add(trans);
        cdManager.insertCard(card);
        manager.invalidateCache();
        return card;
    }

    /**
     * Writes one history entry for the card's first translation, dated hoursAgo before now; for
     * example, 5 hours is 18,000,000 ms back.
     */
    private void storeAnswer(CDCardEntity card, int direction, int answer, long hoursAgo) {
        CDHistoryEntity item = new CDHistoryEntity();
        item.card_id = card._id;
        item.trans_id = card.translations.get(0)._id;
        item.direction = direction;
        item.answer = answer;
        item.iDate = System.currentTimeMillis() - hoursAgo * HOUR;
        cdManager.insertHistory(item);
    }
}
