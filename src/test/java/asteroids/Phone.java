package asteroids;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: starts AsteroidsMidlet in MicroEmulator without a window and drives it the way the
 * phone does, with commands through the display and game keys through the canvas.
 */
class Phone {

	interface Check {
		boolean holds() throws Exception;
	}

	final AsteroidsMidlet midlet;

	/**
	 * Starts the MIDlet, with the record store in memory unless "--rms", "file" are given.
	 */
	Phone(String... arguments) throws Exception {
		String[] all = new String[arguments.length + 2];
		// Loads the MIDlet with the test's class loader; under another loader the cast to
		// AsteroidsMidlet below would fail.
		all[0] = "--usesystemclassloader";
		System.arraycopy(arguments, 0, all, 1, arguments.length);
		// The MIDlet class name has to come last, after any extra options.
		all[all.length - 1] = "asteroids.AsteroidsMidlet";
		Headless.main(all);
		midlet = (AsteroidsMidlet) MIDletBridge.getCurrentMIDlet();
		// Headless.main can return before the MIDlet has set its first screen.
		waitUntil(new Check() {
			public boolean holds() {
				return current() != null;
			}
		});
	}

	static void waitUntil(Check check) throws Exception {
		// Polls every 20 ms for up to 20 s. The check always runs at least once, and an exception
		// from it ends the wait.
		long deadline = System.currentTimeMillis() + 20000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits for a screen with the given title to be shown and returns it. */
	Displayable shows(final String title) throws Exception {
		waitUntil(new Check() {
			public boolean holds() {
				// No screen may be set yet, so current() is checked for null first.
				return current() != null && title.equals(current().getTitle());
			}
		});
		return current();
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Chooses an item of the menu, as the d-pad's centre does. */
	void select(String item) throws Exception {
		List menu = (List) shows("Masteroids");
		// An item that is not in the menu leaves the selection unchanged, and SELECT is still
		// sent.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				menu.setSelectedIndex(i, true);
			}
		}
		display().commandAction(List.SELECT_COMMAND, menu);
	}

	/** Presses the soft key of the current screen's command with the given label. */
	void command(String label) throws Exception {
		Command command = find(current(), label);
		// Fails with the label rather than with a NullPointerException below.
		assertTrue("no command " + label, command != null);
		display().commandAction(command, current());
	}

	static Command find(Displayable displayable, String label) throws Exception {
		// getCommands is not public, so it is reached by reflection. The first command with the
		// label wins, and null means there is none.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector) getCommands.invoke(displayable);
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		return null;
	}

	void key(int gameAction, boolean down) {
		// Maps the game action through the current canvas; any other kind of screen throws
		// ClassCastException.
		int code = ((Canvas) current()).getKeyCode(gameAction);
		if (down) {
			display().keyPressed(code);
		} else {
			display().keyReleased(code);
		}
	}

	/** Reads a private field, for state that the game does not show through its API. */
	static Object field(Object owner, String name) throws Exception {
		// Looks only at the object's own class, not at its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Counts the records in the game's record store "Masteroids". */
	static int records() throws Exception {
		// The store is not created here, so a missing store throws instead of counting 0.
		RecordStore store = RecordStore.openRecordStore("Masteroids", false);
		try {
			return store.getNumRecords();
		} finally {
			// Each open must be matched by a close before the store is really closed.
			store.closeRecordStore();
		}
	}

	/** Ends the MIDlet as the phone does when it is switched off, stopping a running game. */
	void off() {
		midlet.destroyApp(true);
	}
}
