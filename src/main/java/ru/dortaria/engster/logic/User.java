/*
 * Keeps a learner's account data and study statistics. Each counter is kept twice: a running total
 * and an Inc delta that grows alongside it until breakInc() zeroes the deltas, so the deltas hold
 * only what changed since the last reset.
 */
package ru.dortaria.engster.logic;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {
	
	public static final int NO_ID = -1;

	public int remote_id = NO_ID;
	public String phone = null;
	public Date learnDate = null;
	public boolean isSubscribed = false;
	
	@Deprecated
	public String phoneP = null;
	
	public boolean isSynchronized = false;
	public String code = null;
	public String anonymousId = null;
	
	public int countQuestions = 0;
	public int countRightAnswers = 0;
	public int countWrongAnswers = 0;
	public int countLearnedWords = 0;
	public int vocabulary = 0;
	
	public int countQuestionsInc = 0;
	public int countRightAnswersInc = 0;
	public int countWrongAnswersInc = 0;
	public int countLearnedWordsInc = 0;
	public int vocabularyINC = 0;
	
	public final static int SUBS_UNKNOWN = -1;
	public final static int SUBSCRIBED = 2;
	public final static int UNSUBSCRIBED = 1;
	
	public static final String PHONE_NUMBER_REGEX = "7[0-9]{10}";
	/**
	 * The whole string must match: a 7 followed by exactly ten digits, e.g. "79991234567" (11
	 * characters). The pattern is compiled on every call.
	 */
	public static boolean validatePN(String pn) {
		Pattern pattern = Pattern.compile(PHONE_NUMBER_REGEX);
		Matcher matcher = pattern.matcher(pn);
		return matcher.matches();
	}
	
	
	public User() {
		
	}
		
	@Override
	public String toString() {
		return String.format("[User:%d [%s:%s] subs:%s anID:%s]",
			remote_id,
			(phone != null) ? phone : "<null>",
			(phoneP != null) ? phoneP : "<null>",
			(isSubscribed) ? "yes" : "no",
			(anonymousId != null) ? anonymousId : "<null>"
		);
	}
	
	
	
	public void incQuestions() {
		this.incQuestions(1);
	}
	public void incQuestions(int i) {
		countQuestions += i;
		countQuestionsInc += i;
	}
	
	public void incRight() {
		this.incRight(1);
	}
	/**
	 * A right answer also counts as a question: incRight(2) adds 2 to countRightAnswers,
	 * countRightAnswersInc, countQuestions and countQuestionsInc.
	 */
	public void incRight(int i) {
		countRightAnswers += i;
		countRightAnswersInc += i;
		incQuestions(i);
	}
	
	public void incWrong() {
		this.incWrong(1);
	}
	/**
	 * As with incRight, wrong answers also add to the question counters.
	 */
	public void incWrong(int i) {
		countWrongAnswers += i;
		countWrongAnswersInc += i;
		incQuestions(i);
	}
	
	public void incLearned() {
		this.incLearned(1);
	}
	public void incLearned(int i) {
		countLearnedWords += i;
		countLearnedWordsInc += i;
	}
	
	public void incVocabulary() {
		this.incVocabulary(1);
	}
	public void incVocabulary(int i) {
		vocabulary += i;
		vocabularyINC += i;
	}
	
	/**
	 * Clears only the deltas; the running totals are kept.
	 */
	public void breakInc() {
		countQuestionsInc = 0;
		countRightAnswersInc = 0;
		countWrongAnswersInc = 0;
		countLearnedWordsInc = 0;
		vocabularyINC = 0;
	}
}
