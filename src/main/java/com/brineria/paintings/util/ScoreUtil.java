/*
 * Turns a finished quiz into a raw score and into points. CalulateScore builds on RawScore.
 */
package com.brineria.paintings.util;

/**
 * Scoring rules shared by the quizzes.
 */
public class ScoreUtil {
	private static final int POINTS_PER_ANSWER = 100;
	private static final long MILLIS_PER_QUESTION = 10000;
	private static final int POINTS_PER_SECOND = 10;

	/**
	 * Questions answered right at the first try.
	 */
	public static int RawScore(int numQuestions, int numIncorrect) {
		return numQuestions - numIncorrect;
	}

	/**
	 * RawScore times 100, plus 10 points for each whole second the game took under ten seconds a
	 * question. A slower game gets no bonus.
	 */
	public static int CalulateScore(long startTime, long endTime, int numQuestions, int numIncorrect) {
		// The allowance is 10 s per question. For example, 10 questions finished in 62.5 s leave
		// 37500 ms, which truncates to 37 s and a bonus of 370. With 8 right the result is 800 +
		// 370 = 1170.
		long timeLeft = numQuestions * MILLIS_PER_QUESTION - (endTime - startTime);
		int bonus = timeLeft > 0 ? (int) (timeLeft / 1000) * POINTS_PER_SECOND : 0;
		return RawScore(numQuestions, numIncorrect) * POINTS_PER_ANSWER + bonus;
	}
}
