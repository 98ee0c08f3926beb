package asteroids;

import asteroids.game.AsteroidsCanvas;
import asteroids.game.GameListener;
import asteroids.game.Score;
import asteroids.screens.AboutScreen;
import asteroids.screens.HighScoreScreen;
import asteroids.screens.InputHighScoreScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The midlet class is a class that handles the highest level
 * MIDlet functions, like starting and stopping the application
 * and handling the MIDlet life cycle.
 * <p>
 * Notable in this case is that the midlet also does text-based
 * menu handling, although the actual game is drawn using the
 * low level LCDUI.
 * <p>
 * Error and exception handling is an important part of this
 * class, and to that end, the class receives critical error
 * notifications from anywhere deep within the application.
 */
public class AsteroidsMidlet extends MIDlet implements GameListener, CommandListener {
	
	// Display is extracted from the MIDlet context.
	private Display display;
	
	// GameCanvas is a low-level canvas that is used for
	// the actual gameplay.
	private AsteroidsCanvas game;
	
	// The high score list contains all record scores.
	private HighScoreList highScores = new HighScoreList();
	
	// Screen instances for each of the main 'modes' being
	// used in the game.
	private List menuList;
	/**
	 * The about, high score and input screens are built once in the constructor and reused for
	 * every visit.
	 */
	private AboutScreen aboutScreen;
	private HighScoreScreen highScoreScreen;
	private InputHighScoreScreen inputHighScoreScreen;
	
	// Commands are used to communicate when user wants to
	// do something in any of the screen classes.
	private Command exitCommand;
	/**
	 * Pause, resume and end are created lazily with the canvas, so they stay null until the first
	 * game starts.
	 */
	private Command pauseCommand;
	private Command resumeCommand;
	private Command endCommand;
	
	/**
	 * Constructs a new instance of the MIDlet, initializes all
	 * GUI elements for the text-based menu part of the application.
	 */
	public AsteroidsMidlet() {
		
		// Exit command is present on all screens so is created
		// in advance.
		exitCommand = new Command("Exit", Command.EXIT, 0);
		
		// The main menu of the application.
		menuList = new List("Masteroids", List.IMPLICIT);
		// These texts are matched literally in commandAction, so a label change must be made in
		// both places.
		menuList.append("Start game", null);
		menuList.append("High score", null);
		menuList.append("About", null);
		menuList.append("Exit game", null);
		menuList.addCommand(exitCommand);
		menuList.setCommandListener(this);
		
		// All screens use the MIDlet as the command listener, so
		// they can notify when the user wants to switch screens.
		aboutScreen = new AboutScreen();
		aboutScreen.setCommandListener(this);
		highScoreScreen = new HighScoreScreen(highScores);
		highScoreScreen.setCommandListener(this);
		inputHighScoreScreen = new InputHighScoreScreen();
		// Every screen reports back here, so commandAction must tell commands apart by identity
		// rather than by screen.
		inputHighScoreScreen.setCommandListener(this);		
	}
	
	/**
	 * midlet interface: startApp
	 * 
	 * Starts the application.
	 */
	public void startApp() {
		
		// Get the display from the midlet context.
		display = Display.getDisplay(this);
		
		// When the application is resumed, something may already be
		// displayed, for example the game canvas. If the current
		// displayable is null at this point, we know that we were not
		// in game mode, so show the main menu.
		if(display.getCurrent() == null) {
			// A non-null current displayable is left alone, so resuming from a pause keeps the
			// paused game on screen.
			showMenu();
		}
	}
	
	/**
	 * midlet interface: pauseApp
	 * 
	 * Pauses the application once phone call or message is received.
	 */
	public void pauseApp() {
		
		// Pause if the canvas is being displayed: this happens
		// when the game has been started.
		if(display.getCurrent() == game) {
			// Pausing swaps the Pause command for Resume, so calling it twice would add Resume
			// twice.
			pauseGame();
		}
	}
	
	/**
	 * midlet interface: destroyApp
	 * 
	 * Destroys the application, perform necessary cleanup here.
	 * 
	 * @param isUnconditional if false, then the application can
	 * 		refuse to be destroyed using MIDletStateChangeException.
	 */
	public void destroyApp(boolean isUnconditional) {
		
		// Only has a game reference if the game has started at
		// some point.
		if(game != null) {
			// game stays null until "Start game" is first chosen, so exiting from the menu never
			// touches the canvas.
			game.stop();
		}
	}
	
	/**
	 * command listener: commandAction
	 * 
	 * When user presses a command button, this method gets called.
	 * Because we have multiple classes with their own command buttons
	 * and multiple occurrences of those classes, it can be a little
	 * confusing to handle all the possibilities.
	 * 
	 * @param command the command user wants to execute
	 * @param displayable the displayable where the command is coming from
	 */
	public void commandAction(Command command, Displayable displayable) {
		
		// EXIT is a common exit command existing on all displayables.
		if(command.getCommandType() == Command.EXIT) {
			// No return follows, so the remaining checks still run; none of them match an EXIT
			// command.
			destroyApp(true);
			notifyDestroyed();
		}
		
		/* The main menu, a List, only handles the SELECT_COMMAND,
		 * so we do not need to bother about the type of the command.
		 */
		if(command == List.SELECT_COMMAND) {
			// Implicit lists fire SELECT_COMMAND on selection, so the selected index is always
			// valid here.
			String selected = menuList.getString(menuList.getSelectedIndex());
			
			// The menu items are recognized by their text.
			if(selected.equals("Start game")) {
				
				// Initialize the GameCanvas only once.
				if(game == null) {
					// If construction throws, game stays null and the setCurrent and start calls
					// below fail on it, after the error alert has been shown.
					try {
						game = new AsteroidsCanvas(display);
						game.setCommandListener(this);
						game.setGameListener(this);
	
						endCommand = new Command("End", Command.SCREEN, 0);
						pauseCommand = new Command("Pause", Command.SCREEN, 0);
						resumeCommand = new Command("Resume", Command.SCREEN, 0);
						
						game.addCommand(endCommand);
						game.addCommand(pauseCommand);
						
					} catch (Exception e) {
						showError("Initialization error", e);
					}
				}
				
				// Each start resets score, lives and level, so choosing "Start game" again begins
				// a fresh game on the same canvas.
				display.setCurrent(game);
				game.start();
			}
			
			if(selected.equals("High score")) {
				showHighScores();
			}
			
			if(selected.equals("About")) {
				display.setCurrent(aboutScreen);
			}
			
			if(selected.equals("Exit game")) {
				destroyApp(true);
				notifyDestroyed();
			}
		}
		/* The About screen only handles the CLOSE_COMMAND, so
		 * we do not need to bother about the type of the command.
		 */
		if(command == AboutScreen.CLOSE_COMMAND) {
			// This branch and the next are separate ifs, so two screens returning the same shared
			// command would both fire.
			showMenu();
		}
		/* The high score screen closes back to the main menu.
		 */
		if(command == HighScoreScreen.CLOSE_COMMAND) {
			showMenu();
		}
		
		// The pause/resume/end commands are all on the
		// game screen only.
		if(command == pauseCommand) {
			pauseGame();
		}
		if(command == resumeCommand) {
			// Resume restarts a new game thread, because the paused loop exits its thread instead
			// of waiting.
			game.resume();
			game.removeCommand(resumeCommand);
			game.addCommand(pauseCommand);
		}
		if(command == endCommand) {
			// A paused game's loop has already exited, so it is resumed first, as Resume does, and
			// also gets Pause back for the next game.
			if(game.isPaused()) {
				commandAction(resumeCommand, displayable);
			}
			// Ending interrupts the loop, and the game thread then calls gameEnded, which picks
			// the next screen.
			game.stop();
		}
		
		// Clear the scores on the high scores screen.
		if(command == HighScoreScreen.CLEAR_COMMAND) {
			highScores.clearScores();
			// The screen is refreshed straight away, since clearing happens while it is still
			// visible.
			highScoreScreen.update();
		}
		
		// Save the new high score and go back to high score screen.
		if(command == InputHighScoreScreen.SAVE_COMMAND) {
			// addScore throws IllegalArgumentException if the score no longer qualifies; gameEnded
			// only opens this screen for qualifying scores.
			Score newScore = inputHighScoreScreen.getUpdatedScore();
			highScores.addScore(newScore);
			showHighScores();
		}
		
		// Go back to main menu screen, discarding updated score.
		if(command == InputHighScoreScreen.DISCARD_COMMAND) {
			showMenu();
		}
	}
	
	/**
	 * Pauses the game.
	 */
	private void pauseGame() {
		game.pause();
		// Commands are swapped so the game screen offers exactly one of Pause or Resume at a time.
		game.removeCommand(pauseCommand);
		game.addCommand(resumeCommand);
	}
	
	/**
	 * Switches back to the main menu.
	 */
	private void showMenu() {
		display.setCurrent(menuList);
	}
	
	/**
	 * Switches to the high score screen.
	 */
	private void showHighScores() {
		// The list is refreshed before showing, because scores may have changed since the last
		// visit.
		highScoreScreen.update();
		display.setCurrent(highScoreScreen);
	}
	
	/**
	 * GameListener interface: exceptionHappened
	 * 
	 * Shows the error dialog when an error has been caught.
	 * 
	 * @param e the exception that was caught
	 */
	public void exceptionHappened(Exception e) {
		// Called from the game thread; the alert replaces whatever is on screen.
		showError("Runtime error", e);
	}
	
	/**
	 * Shows an error dialog: the user can exit the game
	 * after reading the error.
	 * 
	 * @param title the title of the error
	 * @param e the exception that caused the error
	 */
	public void showError(String title, Exception e) {
		// The alert has no dismiss command except Exit, so the only way out of an error is leaving
		// the application.
		Alert alert = new Alert(title, e.toString(), null, AlertType.ERROR);
		
		// The alert will be considered active until the user
		// explicitly closes it.
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(exitCommand);
		alert.setCommandListener(this);
		display.setCurrent(alert);
		
		e.printStackTrace();
	}
	
	/**
	 * GameListener interface: gameEnded
	 * 
	 * Called when the game has been terminated. If the score is qualified
	 * for the high scores list, the input high score screen is shown.
	 * Otherwise goes to main menu.
	 */
	public void gameEnded() {
		// Called from the game thread once its loop ends, so the score belongs to the game that
		// just finished.
		Score score = game.getScore();
		if(highScores.isScoreQualified(score)) {
			inputHighScoreScreen.setScore(score);
			display.setCurrent(inputHighScoreScreen);
		} else {
			showMenu();
		}
	}
}
