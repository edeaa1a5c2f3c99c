package ru.dortaria.engster.utils;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.logic.AppManager;

/**
 * Keeps the user's cards for training and picks the questions. The cache holds the cards that are
 * not removed, with their translations, attributes and answer history; it is loaded on first use
 * after invalidateCache. Questions come from CDCardEntity.generateQuestions at the time of asking,
 * so an answer added to card.answers takes its question out. Used from the UI thread and from
 * background threads, hence synchronized.
 */
public class TrainingManager {

    private static final TrainingManager instance = new TrainingManager();

    private List<CDCardEntity> cardCache = null;
    private CDQuestion currentQuestion = null;
    private CDQuestion pushQuestion = null;

    public static TrainingManager getInstance() {
        return instance;
    }

    /**
     * Never null. A refill replaces the list, so a caller may keep iterating the one it got.
     */
    public synchronized List<CDCardEntity> getCardCache() {
        if (cardCache == null) {
            fillCardCache();
        }
        return cardCache;
    }

    public synchronized int getCacheSize() {
        return getCardCache().size();
    }

    public synchronized void fillCardCache() {
        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        context.cSelection = CDCardEntity.Fields.CDCE_KEY_REMOVED + "=0";
        context.hQuery = true;
        AppManager.defaultManager().cdManager.query(context);
        cardCache = context.allCards;
    }

    public synchronized void invalidateCache() {
        cardCache = null;
    }

    public synchronized void removeFromCache(CDCardEntity card) {
        if (cardCache != null) {
            cardCache.remove(card);
        }
    }

    /**
     * The questions not yet answered, the push question included.
     */
    public synchronized int nonAnsweredQuestionsCount() {
        return availableQuestions().size() + (pushQuestion != null ? 1 : 0);
    }

    /**
     * The push question while one is set, otherwise a random available question, or null when
     * there is none.
     */
    public synchronized void nextRandomQuestion() {
        if (pushQuestion != null) {
            currentQuestion = pushQuestion;
            return;
        }
        List<CDQuestion> questions = availableQuestions();
        currentQuestion = questions.isEmpty() ? null
                : questions.get(AppManager.defaultManager().sharedRandom.nextInt(questions.size()));
    }

    public synchronized CDQuestion getCurrentQuestion() {
        return currentQuestion;
    }

    public synchronized void resetCurrentQuestion() {
        currentQuestion = null;
    }

    public synchronized void setPushQuestion(CDQuestion question) {
        pushQuestion = question;
    }

    /**
     * Called after question.answered(): fixes the answer time that the history row stores and that
     * the 24 hour rule of generateQuestions reads. The caller stores the answer
     * (SyncManager.pushHistory) and adds it to card.answers.
     */
    public synchronized void questionAnswered(CDQuestion question) {
        question.answer.dateToInt();
    }

    /**
     * Drops the cache and both questions, e.g. on logout.
     */
    public synchronized void reset() {
        cardCache = null;
        currentQuestion = null;
        pushQuestion = null;
    }

    private List<CDQuestion> availableQuestions() {
        List<CDQuestion> questions = new ArrayList<>();
        for (CDCardEntity card : getCardCache()) {
            card.generateQuestions();
            questions.addAll(card.questions);
        }
        return questions;
    }
}
