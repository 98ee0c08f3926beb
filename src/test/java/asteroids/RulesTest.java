/*
 * Checks the parts the game is built on, apart from the running canvas: the ten-place high-score
 * list and its record store, Score records and their comparator, Boundary wrapping, Direction
 * steps, and the tick and countdown timers. One headless emulator serves the whole class, because
 * HighScoreList reads and writes the emulator's record store. Both list tests begin by clearing
 * the store through fullList, so neither depends on the other's results or order.
 */
package asteroids;

import asteroids.game.Boundary;
import asteroids.game.CountdownTimer;
import asteroids.game.Direction;
import asteroids.game.Score;
import asteroids.game.TickStopWatch;

import java.util.Enumeration;

import javax.microedition.rms.RecordComparator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the jobs rest on: the high-score list, the score records, the game area and the timing.
 */
public class RulesTest {

	/**
	 * Static and shared by every test; Phone.records and the store behind HighScoreList need it.
	 */
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		// The high-score list keeps its scores in the phone's record store.
		phone = new Phone();
	}

	@AfterClass
	public static void off() {
		phone.off();
	}

	/** A list holding 100, 90, ... 10, all stored. */
	private static HighScoreList fullList() {
		// Clearing first means exactly ten records exist after the loop: P1 with 10 up to P10 with
		// 100.
		HighScoreList list = new HighScoreList();
		list.clearScores();
		for (int i = 1; i <= 10; i++) {
			list.addScore(new Score("P" + i, i * 10));
		}
		return list;
	}

	/**
	 * Name and points are joined with no separator, so P10 with 100 reads P10100; entries are
	 * separated by spaces in the order scores() gives them.
	 */
	private static String names(HighScoreList list) {
		StringBuffer names = new StringBuffer();
		for (Enumeration e = list.scores(); e.hasMoreElements();) {
			Score score = (Score) e.nextElement();
			names.append(score.getPlayer()).append(score.getScore()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void highScoreListQualifiesOrdersAndOverflows() throws Exception {
		HighScoreList list = fullList();
		assertEquals("P10100 P990 P880 P770 P660 P550 P440 P330 P220 P110", names(list));
		// A tie with the last place would be 11th and stays out; one point more takes 10th place.
		assertEquals(11, list.getScorePosition(new Score("X", 10)));
		assertFalse(list.isScoreQualified(new Score("X", 10)));
		assertEquals(10, list.getScorePosition(new Score("X", 11)));
		assertTrue(list.isScoreQualified(new Score("X", 11)));
		// addScore throws IllegalArgumentException for a score that does not qualify; it does not
		// ignore it.
		try {
			list.addScore(new Score("X", 10));
			fail("a score out of the list was added");
		} catch (IllegalArgumentException expected) {
		}

		// A new score goes below the equal ones, and the last one drops out of the list and the store.
		list.addScore(new Score("New", 90));
		// The new 90 goes after P9's 90 and before 80; P1's 10 drops out, and the store still
		// holds ten records.
		assertEquals("P10100 P990 New90 P880 P770 P660 P550 P440 P330 P220", names(list));
		assertEquals(10, Phone.records());
	}

	@Test
	public void clearingEmptiesTheListAndTheStore() throws Exception {
		fullList().clearScores();
		assertEquals(0, Phone.records());
		// A new list read from the empty store fills all ten places with Nobody at 0, so 0 only
		// ties the last place and does not qualify, while 1 does.
		HighScoreList reloaded = new HighScoreList();
		assertEquals("Nobody0 Nobody0 Nobody0 Nobody0 Nobody0 Nobody0 Nobody0 Nobody0 Nobody0 Nobody0",
				names(reloaded));
		assertFalse(reloaded.isScoreQualified(new Score("X", 0)));
		assertTrue(reloaded.isScoreQualified(new Score("X", 1)));
	}

	@Test
	public void scoreRecordsReadBackAndSortHighestFirst() {
		// A name with a non-ASCII letter comes back unchanged through toByteArray and
		// fromByteArray.
		Score score = Score.fromByteArray(new Score("Äsa", 42).toByteArray());
		assertEquals("Äsa", score.getPlayer());
		assertEquals(42, score.getScore());

		ScoreComparator comparator = new ScoreComparator();
		byte[] high = new Score("A", 9).toByteArray();
		byte[] low = new Score("B", 3).toByteArray();
		// Records are ordered by points, highest first; equal points are EQUIVALENT whatever the
		// names.
		assertEquals(RecordComparator.PRECEDES, comparator.compare(high, low));
		assertEquals(RecordComparator.FOLLOWS, comparator.compare(low, high));
		assertEquals(RecordComparator.EQUIVALENT, comparator.compare(low, new Score("C", 3).toByteArray()));
	}

	@Test
	public void gameAreaWrapsAround() {
		// A value past one bound comes back past the other by the same overshoot: -20 is 4 below
		// -16, giving 256 - 4 = 252, and 260 is 4 above 256, giving -16 + 4 = -12; Y gives 336 - 4
		// = 332 in the same way.
		Boundary area = new Boundary(-16, -16, 256, 336);
		assertEquals(252.0, area.getWrappedX(-20), 0.0);
		assertEquals(-12.0, area.getWrappedX(260), 0.0);
		assertEquals(332.0, area.getWrappedY(-20), 0.0);
		assertEquals(-12.0, area.getWrappedY(340), 0.0);
		// The bounds themselves are inside.
		assertEquals(-16.0, area.getWrappedX(-16), 0.0);
		assertEquals(336.0, area.getWrappedY(336), 0.0);
		// isOutside is strict: 256 on the maximum is inside, while 257 and -17 are outside.
		assertFalse(area.isOutside(256, -16));
		assertTrue(area.isOutside(257, 0));
		assertTrue(area.isOutside(0, -17));
		// The centre is the midpoint of the bounds: (-16 + 256) / 2 = 120 and (-16 + 336) / 2 =
		// 160.
		assertEquals(120, area.getCenterX());
		assertEquals(160, area.getCenterY());
	}

	@Test
	public void directionTurnsInSteps() {
		Direction direction = new Direction();
		// Without steps the angle is used as it is.
		direction.setAngleDegrees(10);
		assertEquals(0, direction.getStepNumber());
		assertEquals(10.0, direction.getAlignedAngleDegrees(), 1e-9);

		// Eight steps are 45 degrees each; turning -5 from 0 wraps to 355, which still lies in
		// step 0.
		direction.setStepCount(8);
		direction.setAngleDegrees(0);
		direction.turnDegrees(-5);
		assertEquals(355.0, direction.getDegrees(), 1e-9);
		assertEquals(0, direction.getStepNumber());
		// Steps are rounded to the nearest: 22.4 / 45 is under one half and gives step 0, 22.5
		// gives step 1 at 45 degrees, and 100 / 45 is about 2.2, giving step 2 at 90 degrees,
		// where cos is 0 and sin is 1.
		direction.setAngleDegrees(22.4);
		assertEquals(0, direction.getStepNumber());
		direction.setAngleDegrees(22.5);
		assertEquals(1, direction.getStepNumber());
		assertEquals(45.0, direction.getAlignedAngleDegrees(), 1e-9);
		direction.setAngleDegrees(100);
		assertEquals(2, direction.getStepNumber());
		assertEquals(0.0, direction.getAlignedCos(), 1e-9);
		assertEquals(1.0, direction.getAlignedSin(), 1e-9);
		// 100 + 365 = 465, brought back into range as 105.
		direction.turnDegrees(365);
		assertEquals(105.0, direction.getDegrees(), 1e-9);
	}

	@Test
	public void stopWatchTicksAndCountdown() throws Exception {
		TickStopWatch watch = new TickStopWatch();
		try {
			// A tick length must be set first, or IllegalStateException is thrown.
			watch.getTicksFromMilliseconds(100);
			fail("ticks without a tick length");
		} catch (IllegalStateException expected) {
		}
		watch.setTickLength(40);
		assertEquals(3, watch.getTicksFromMilliseconds(100));
		assertEquals(3, watch.getTicksFromMilliseconds(80));
		assertEquals(0, watch.getTicksFromMilliseconds(0));
		watch.startTick();
		assertTrue(watch.getTickTimeRemaining() > 0);
		// After 60 ms the 40 ms tick has run over, so the time remaining is negative.
		Thread.sleep(60);
		assertTrue(watch.getTickTimeRemaining() < 0);

		CountdownTimer timer = new CountdownTimer();
		assertTrue(timer.isStopped());
		// A timer started with 2 is still running after one update and is stopped after three.
		timer.start(2);
		timer.update();
		assertTrue(timer.isRunning());
		timer.update();
		timer.update();
		assertTrue(timer.isStopped());
		timer.start(5);
		// clear stops a running timer at once, with no updates needed.
		timer.clear();
		assertFalse(timer.isRunning());
	}
}
