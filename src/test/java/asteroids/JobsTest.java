/*
 * Drives the whole MIDlet through the Phone helper: each test gets a fresh headless emulator in
 * start, steers it by menu choices, soft-key commands and game keys, and waits by polling until
 * the expected screen or state appears. Game state with no accessor, such as lives, the asteroid
 * vector, the timers and the music player, is read or replaced through reflection by field name,
 * so renaming those fields breaks these tests. Most tests go through the helpers startGame,
 * endGameWithScore and waitForLevelStart, and every test ends by switching the emulator off.
 */
package asteroids;

import asteroids.game.AsteroidsCanvas;
import asteroids.game.Boundary;
import asteroids.game.CountdownTimer;
import asteroids.game.Score;
import asteroids.game.objects.Asteroid;
import asteroids.game.objects.Ship;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * One test for each job the MIDlet offers, run in MicroEmulator as the phone runs it.
 */
public class JobsTest {

	/**
	 * Some tests replace this with a new Phone, so off acts on whichever one the test created
	 * last.
	 */
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}

	@After
	public void off() {
		phone.off();
	}

	@Test
	public void startShowsTheMenu() throws Exception {
		List menu = (List) phone.shows("Masteroids");
		assertEquals(4, menu.size());
		assertEquals("Start game", menu.getString(0));
		assertEquals("High score", menu.getString(1));
		assertEquals("About", menu.getString(2));
		assertEquals("Exit game", menu.getString(3));
		// find looks the command up by label, so this checks that the Exit soft key has the EXIT
		// type and not only the text.
		assertEquals(Command.EXIT, Phone.find(menu, "Exit").getCommandType());
	}

	@Test
	public void playScoresAndSplitsTheAsteroid() throws Exception {
		final AsteroidsCanvas game = startGame();
		assertEquals("Level 1", Phone.field(game, "levelText"));
		assertEquals(3, Phone.field(game, "lives"));
		final Player music = (Player) Phone.field(game, "musicPlayer");
		assertEquals(Player.STARTED, music.getState());
		// Fire and left are pressed and never released, so the ship keeps turning and shooting
		// until it hits something; waitUntil fails after twenty seconds if no point comes.
		phone.key(Canvas.FIRE, true);
		phone.key(Canvas.LEFT, true);
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() {
				return game.getScore().getScore() >= 1;
			}
		});
		// Pausing before counting keeps the game loop from changing the asteroid vector during the
		// checks, and the music leaving STARTED shows that the pause took effect.
		phone.command("Pause");
		waitForStop(music);
		// Level 1 has one big asteroid: its first hit leaves three small ones, each later hit one less.
		Vector asteroids = (Vector) Phone.field(game, "asteroids");
		// Worked numbers: a score of 1 leaves 3 asteroids, and a score of 2 leaves 2.
		assertEquals(4 - game.getScore().getScore(), asteroids.size());
		for (int i = 0; i < asteroids.size(); i++) {
			assertFalse(((Asteroid) asteroids.elementAt(i)).isBreakup());
		}
	}

	@Test
	public void pauseFreezesAndResumeGoesOn() throws Exception {
		final AsteroidsCanvas game = startGame();
		// Positions are compared only after levelStartTimer has stopped, so the level's opening
		// countdown is over.
		waitForLevelStart(game);
		Score score = game.getScore();
		final Player music = (Player) Phone.field(game, "musicPlayer");
		phone.command("Pause");
		waitForStop(music);
		// While paused, the canvas offers Resume in place of Pause; find returns null for a label
		// the screen lacks.
		assertNull(Phone.find(game, "Pause"));
		final Asteroid asteroid = (Asteroid) ((Vector) Phone.field(game, "asteroids")).elementAt(0);
		final double x = asteroid.getX();
		final double y = asteroid.getY();
		Thread.sleep(200);
		// Exact equality after 200 ms holds only if the loop wrote no new position while paused.
		assertTrue(x == asteroid.getX() && y == asteroid.getY());

		phone.command("Resume");
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() {
				return x != asteroid.getX() || y != asteroid.getY();
			}
		});
		// The same Score instance shows that Resume carried on with the game and did not start a
		// new one.
		assertSame(score, game.getScore());
		assertEquals(Player.STARTED, music.getState());
		assertNull(Phone.find(game, "Resume"));

		// The phone pausing the MIDlet does the same.
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		waitForStop(music);
		assertNotNull(Phone.find(game, "Resume"));
		assertNull(Phone.find(game, "Pause"));
		MIDletBridge.getMIDletAccess(phone.midlet).startApp();
		assertSame(game, phone.current());
	}

	@Test
	public void endGoesToTheMenuOrToANewHighScore() throws Exception {
		startGame();
		phone.command("End");
		// With no points scored, End leads straight back to the menu and shows no high-score form.
		phone.shows("Masteroids");

		// A paused game ends too, and the next game offers Pause again.
		AsteroidsCanvas game = startGame();
		phone.command("Pause");
		waitForStop((Player) Phone.field(game, "musicPlayer"));
		phone.command("End");
		phone.shows("Masteroids");
		startGame();
		assertNotNull(Phone.find(game, "Pause"));
		assertNull(Phone.find(game, "Resume"));
		phone.command("End");

		Form input = endGameWithScore(1);
		// Item 1 of the form is the score text; item 2 is the name field that the save test fills
		// in.
		assertEquals("Your score was: 1", ((StringItem) input.get(1)).getText());
	}

	@Test
	public void saveStoresTheScoreAndCancelDoesNot() throws Exception {
		Form input = endGameWithScore(3);
		((TextField) input.get(2)).setString("Ann");
		phone.command("Save");
		assertEquals("1. Ann: 3", line(phone.shows("Top 10 scores"), 0));
		RecordStore store = RecordStore.openRecordStore("Masteroids", false);
		assertEquals(1, store.getNumRecords());
		// Reading the only record back through fromByteArray proves that the store holds both the
		// name and the points.
		Score stored = Score.fromByteArray(store.enumerateRecords(null, null, false).nextRecord());
		store.closeRecordStore();
		assertEquals("Ann", stored.getPlayer());
		assertEquals(3, stored.getScore());

		// An empty name is saved as "Somebody".
		phone.command("Back");
		// The store still holds the score of 3, so 5 beats it and appears first.
		input = endGameWithScore(5);
		((TextField) input.get(2)).setString("");
		phone.command("Save");
		assertEquals("1. Somebody: 5", line(phone.shows("Top 10 scores"), 0));

		phone.command("Back");
		endGameWithScore(7);
		phone.command("Cancel");
		phone.shows("Masteroids");
		// Cancel stores nothing, so only the two saved scores remain.
		assertEquals(2, Phone.records());
	}

	@Test
	public void highScoresAreListedAndOutlastARestart() throws Exception {
		phone.off();
		// An in-memory store would vanish with the emulator, so this test uses a file store, seeds
		// two scores through HighScoreList directly and switches off before reading them back in a
		// second emulator.
		phone = new Phone("--rms", "file");
		HighScoreList scores = new HighScoreList();
		scores.clearScores();
		scores.addScore(new Score("Ann", 5));
		scores.addScore(new Score("Bob", 7));
		phone.off();

		phone = new Phone("--rms", "file");
		phone.select("High score");
		Form list = (Form) phone.shows("Top 10 scores");
		assertEquals(10, list.size());
		assertEquals("1. Bob: 7", line(list, 0));
		assertEquals("2. Ann: 5", line(list, 1));
		// Places after the stored scores are padded with Nobody at 0, so the form still has ten
		// lines with only two scores stored.
		assertEquals("3. Nobody: 0", line(list, 2));
		assertEquals("10. Nobody: 0", line(list, 9));
		phone.command("Back");
		phone.shows("Masteroids");
		// The file store outlives the emulator, so clearing it keeps these scores out of later
		// runs.
		new HighScoreList().clearScores();
	}

	@Test
	public void clearDeletesEveryScore() throws Exception {
		endGameWithScore(5);
		// The name field is left empty, so the entry is listed as Somebody.
		phone.command("Save");
		Form list = (Form) phone.shows("Top 10 scores");
		assertEquals("1. Somebody: 5", line(list, 0));
		// Clear refills the same Form object in place with ten Nobody lines and deletes every
		// record from the store.
		phone.command("Clear");
		assertEquals(10, list.size());
		for (int i = 0; i < 10; i++) {
			assertEquals((i + 1) + ". Nobody: 0", line(list, i));
		}
		assertEquals(0, Phone.records());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		phone.select("About");
		Form about = (Form) phone.shows("About");
		assertTrue(((StringItem) about.get(0)).getText().startsWith("Masteroids version 0.4.2\n"));
		phone.command("Ok");
		phone.shows("Masteroids");
	}

	@Test
	public void exitEndsTheMidletAndStopsTheGame() throws Exception {
		phone.select("Exit game");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AsteroidsMidlet);

		// After Exit the game is no longer the current MIDlet, so a second Phone is needed.
		phone = new Phone();
		AsteroidsCanvas game = startGame();
		Player music = (Player) Phone.field(game, "musicPlayer");
		phone.off();
		waitForStop(music);
		// Switching off during play must stop the music and set gameThread to null.
		assertNull(Phone.field(game, "gameThread"));
	}

	@Test
	public void anExceptionInTheGameLoopShowsAnAlert() throws Exception {
		AsteroidsCanvas game = startGame();
		// Nulling the vector makes the next loop pass throw; the game must catch this and show an
		// alert that starts with the exception class and offers Exit.
		Phone.setField(game, "asteroids", null);
		Alert alert = (Alert) phone.shows("Runtime error");
		assertTrue(alert.getString().startsWith("java.lang.NullPointerException"));
		assertNotNull(Phone.find(alert, "Exit"));
	}

	@Test
	public void roundTakesHalvesAwayFromZero() {
		// Halves go away from zero on both sides, unlike Math.round, which gives -2 for -2.5.
		assertEquals(3, MathTools.round(2.5));
		assertEquals(-3, MathTools.round(-2.5));
		assertEquals(2, MathTools.round(2.49));
		assertEquals(-2, MathTools.round(-2.49));
		assertEquals(0, MathTools.round(0.0));
	}

	@Test
	public void anAsteroidOnTheShipCostsALifeUntilGameOver() throws Exception {
		final AsteroidsCanvas game = startGame();
		waitForLevelStart(game);
		final Ship ship = (Ship) Phone.field(game, "ship");
		Boundary area = ship.getGameArea();
		Asteroid asteroid = (Asteroid) ((Vector) Phone.field(game, "asteroids")).elementAt(0);
		// With its speed set to zero and its position set to the ship's, the asteroid hits the
		// ship on the next frame.
		asteroid.setDx(0);
		asteroid.setDy(0);
		ship.setX(20);
		ship.setY(20);
		asteroid.setX(20);
		asteroid.setY(20);
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() throws Exception {
				return ship.isExploding();
			}
		});
		assertEquals(2, Phone.field(game, "lives"));
		// Moving the asteroid to the area's corner clears the centre, where the ship must reappear
		// without being hit again.
		asteroid.setX(area.getMinX());
		asteroid.setY(area.getMinY());
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() throws Exception {
				return !ship.isExploding();
			}
		});
		assertEquals(area.getCenterX(), ship.getX(), 0.0);
		assertEquals(area.getCenterY(), ship.getY(), 0.0);

		// Parked on the centre, the asteroid takes the other three ships; a score of 0 goes to the menu.
		asteroid.setX(area.getCenterX());
		asteroid.setY(area.getCenterY());
		phone.shows("Masteroids");
		// Three more hits take lives from 2 through 1 and 0 to -1.
		assertEquals(-1, Phone.field(game, "lives"));
	}

	@Test
	public void aClearedLevelLeadsToOneMoreAsteroid() throws Exception {
		final AsteroidsCanvas game = startGame();
		waitForLevelStart(game);
		((Vector) Phone.field(game, "asteroids")).removeAllElements();
		// An empty vector counts as a cleared level; the level-complete timer must start before
		// Level 2 begins.
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() throws Exception {
				return ((CountdownTimer) Phone.field(game, "levelCompleteTimer")).isRunning();
			}
		});
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() throws Exception {
				return "Level 2".equals(Phone.field(game, "levelText"));
			}
		});
		// Level 1 started with one asteroid, so level 2 has two.
		assertEquals(2, ((Vector) Phone.field(game, "asteroids")).size());
	}

	/**
	 * Needs the menu on screen, because select waits for the Masteroids title; returns only once
	 * the game canvas is current.
	 */
	private AsteroidsCanvas startGame() throws Exception {
		phone.select("Start game");
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() {
				return phone.current() instanceof AsteroidsCanvas;
			}
		});
		return (AsteroidsCanvas) phone.current();
	}

	/**
	 * The points are added to the score directly, with no play; a positive score qualifies while
	 * fewer than ten stored scores beat it, so the New high score!!! form is expected.
	 */
	private Form endGameWithScore(int points) throws Exception {
		AsteroidsCanvas game = startGame();
		game.getScore().increaseScore(points);
		phone.command("End");
		return (Form) phone.shows("New high score!!!");
	}

	private static void waitForLevelStart(final AsteroidsCanvas game) throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() throws Exception {
				return ((CountdownTimer) Phone.field(game, "levelStartTimer")).isStopped();
			}
		});
	}

	/**
	 * Any state other than STARTED counts as stopped.
	 */
	private static void waitForStop(final Player music) throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean holds() {
				return music.getState() != Player.STARTED;
			}
		});
	}

	/**
	 * Throws ClassCastException if the screen is not a Form or item i is not a StringItem.
	 */
	private static String line(Displayable form, int i) {
		return ((StringItem) ((Form) form).get(i)).getText();
	}
}
