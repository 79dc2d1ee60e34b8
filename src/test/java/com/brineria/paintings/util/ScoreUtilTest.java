/*
 * Checks ScoreUtil at the edges of the raw score and of the time bonus.
 */
package com.brineria.paintings.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreUtilTest {
	@Test
	public void rawScoreAndTimedPointsAtTheirEdges() {
		assertEquals(10, ScoreUtil.RawScore(10, 0));
		assertEquals(0, ScoreUtil.RawScore(10, 10));

		// 10 questions allow 100 s: the bonus counts whole seconds under that, and never goes below 0.
		assertEquals(700 + 1000, ScoreUtil.CalulateScore(5000, 5000, 10, 3));
		// 99000 ms leaves 1000 ms, one whole second and a bonus of 10. 99001 ms leaves 999 ms,
		// which truncates to 0 s.
		assertEquals(1000 + 10, ScoreUtil.CalulateScore(0, 99000, 10, 0));
		assertEquals(1000, ScoreUtil.CalulateScore(0, 99001, 10, 0));
		assertEquals(1000, ScoreUtil.CalulateScore(0, 100000, 10, 0));
		assertEquals(1000, ScoreUtil.CalulateScore(0, 250000, 10, 0));
	}
}
