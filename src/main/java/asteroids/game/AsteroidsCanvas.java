package asteroids.game;

import asteroids.game.objects.Asteroid;
import asteroids.game.objects.Ship;
import asteroids.game.objects.Shot;
import asteroids.images.ImageManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The main class in the game engine: this class is responsible
 * for doing the game computation and drawing the graphics to the
 * display using the low level API (Canvas).
 */
public class AsteroidsCanvas extends GameCanvas implements Runnable {
	
	// The display is received from the parent MIDlet.
	private Display display;
	
	/**
	 * A new thread is created on every start and resume; the old one has already exited or been
	 * interrupted.
	 */
	private Thread gameThread;
	
	// Holds the current game score.
	private Score score;

	// The game world is contained within game area boundaries.
	// Objects wrap around the game area if they go out of it.
	private Boundary gameArea;
	
    // Manages images for the game.
	private ImageManager imageManager;
	
	// Reference to the player ship.
	private Ship ship;
	
	// List of all asteroids: each can be shot.
	private Vector asteroids;
	
	// All the shots being fired by the ship.
	private Vector shots;
	
	// When the ship is hit, this timer measures how long the
	// explosion lasts before the ship is reset.
	private CountdownTimer explosionTimer = new CountdownTimer();

	// When all the asteroids are destroyed in a level, this timer
	// forces a pause before the next level starts.
	private CountdownTimer levelCompleteTimer = new CountdownTimer();

	// Indicates a pause before starting a level, and is used to
	// display the level number, so the player knows what's
	// happening now.
	private CountdownTimer levelStartTimer = new CountdownTimer();
	
	// Gives the asteroids their random speeds.
	private Random random = new Random();
	
	// Indicates if the user has requested the game to stop, and
	// would like to return to the main menu.
	private boolean stopRequested;
	
	// Lives left, the current level number and its title text.
	private int lives;
	/**
	 * level starts at 0 and equals the number of asteroids spawned for that level.
	 */
	private int level;
	private String levelText;

	// Once level is ending, this flag guarantees that the
	// next level will not start twice.
	private boolean levelEnding;
	
	/* The tick stopwatch is used to keep track of game time.
	 * One "tick" in the game is defined as a fixed interval
	 * of milliseconds, and its length controls the speed of
	 * the game.
	 */
	private TickStopWatch tickStopWatch;
	
	// Listener interface to talk to the parent. Errors and game
	// termination notifications are given using the listener.
	private GameListener gameListener;

	// The music player is used to play the sound track; start,
	// pause or stop the music.
	private Player musicPlayer;
	
	// If the game has been paused, the pause flag is put on.
	private boolean paused;
    
	/**
     * Initializes the game application, prepares the music
     * and loads the images.
     * 
     * @param display the display acquired from the MIDlet context
     */
    public AsteroidsCanvas(Display display) {
    	// true suppresses key events so input is read only by polling getKeyStates in update.
    	super(true);

    	this.display = display;
    	
        asteroids = new Vector();
        shots = new Vector();
        
        this.tickStopWatch = new TickStopWatch();
        // At 30 ms per tick the loop aims for about 33 updates a second.
        tickStopWatch.setTickLength(30);
        
        try {
        	// Music failure is only logged, leaving musicPlayer null, and the game then runs
        	// without music.
        	musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/asteroids/music/star_wars_battle.mid"), "audio/midi");
        	musicPlayer.prefetch();
        } catch (Exception e){
        	musicPlayer = null;
        	e.printStackTrace();
        }
        
        try {
            this.imageManager = new ImageManager();
        } catch (IOException e) {
            // Images are required, so a load failure aborts canvas construction.
            throw new RuntimeException("Could not load images: " + e.toString());
        }
    }
    
    /**
     * @return the image manager being used
     */
    public ImageManager getImageManager() {
    	return imageManager;
    }

	/**
     * Sets the game listener object, to handle game events.
     * 
     * @param gameListener the listener to receive the events
	 */
	public void setGameListener(GameListener gameListener) {
		this.gameListener = gameListener;
	}
    
    /**
     * Accesses the score object.
     * 
     * @return The current score
     */
    public Score getScore() {
        return score;
    }

    /**
     * Creates the player ship instance.
     */
	private void createShip() {
        try {
        	this.ship = new Ship();
        	ship.setAsteroidsCanvas(this);
        	ship.setGameArea(gameArea);
        	// 16 and 16 are the frame size within the ship image, so the image may hold several
        	// frames.
        	ship.setSprite(createSprite(imageManager.getShipImage(), 16, 16));
            ship.setExplosionSprite(createSprite(imageManager.getExplosionImage(), 25, 25));
        } catch (Exception e) {
            throw new RuntimeException("Error when creating ship: " + e.toString());
        }
	}
	
	/**
	 * Restores the player ship back to certain point, setting its position,
	 * rotation and speed.
	 */
	private void resetShip() {
        ship.setExploding(false);
        ship.setX(gameArea.getCenterX());
        ship.setY(gameArea.getCenterY());
        ship.setDx(0.0);
        ship.setDy(0.0);
        ship.setAngle(0.0);
	}
	
    /**
     * Helper method for creating sprites.
     * 
     * @param image the image used
     * @param width the width of the sprite's texture
     * @param height the height of the sprite's texture
     * 
     * @return a fully initialized sprite, with collision rectangle and reference pixel.
     * 			All sprites are centered at (<code>width / 2,height / 2</code>) making rotations easier.
     */
    private static Sprite createSprite(Image image, int width, int height) {
    	Sprite sprite = new Sprite(image, width, height);
    	// The reference pixel at the frame centre makes positions and rotations refer to the
    	// sprite's middle.
    	sprite.defineReferencePixel(width / 2, height / 2);
    	sprite.defineCollisionRectangle(0, 0, width, height);
    	return sprite;
    }
    
    /**
     * Starts the game, sets the initial state, and launches the game thread.
     */
    public void start() {
    	
    	// Begin music from the start.
    	try {
    		if(musicPlayer != null) {
    			musicPlayer.setMediaTime(0);
    		}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		
		// Initializes the game to its default, starting value...resets the
		// score, adjusts the game area, starts the game from level 1 with
		// 3 lives.
        score = new Score();
        stopRequested = false;
        lives = 3;
    	// The area extends 16 pixels past each screen edge so objects leave the screen fully
    	// before wrapping.
    	gameArea = new Boundary(-16, -16, getWidth() + 16, getHeight() + 16);
        shots.removeAllElements();
        // startNextLevel increments this, so the first level is 1 with one asteroid.
        level = 0;

        // Create the player ship.
        createShip();
        
        // Starts the first level with some asteroids in it.
        startNextLevel();
        
        // Clear the screen before the game thread starts drawing.
        clearScreen();
        // Clearing before the thread starts avoids showing the previous game's last frame.
        flushGraphics();
        
    	startThread();
    }
    
    /**
     * Resumes the game that was previously paused.
     */
    public void resume() {
    	paused = false;
    	startThread();
    }
    
    /**
     * Starts the music and the game thread.
     */
    private void startThread() {
        try {
        	if(musicPlayer != null) {
        		musicPlayer.start();
        	}
		} catch (MediaException e) {
			e.printStackTrace();
		}
        
        // Start the new game thread.
    	gameThread = new Thread(this);
    	gameThread.start();
    }
    
    /**
     * This is the actual main game loop. This gets run in a separate thread,
     * and contains the infamous loop of update-render-repeat.
     */
    public void run() {
    	// The labelled block lets the pause branch skip the gameEnded notification but still stop
    	// the music below.
    	gameLoop: {
	    	try {
	    		do {
	    			// Nothing happens if the game is paused: we just draw
	    			// the 'paused' message on the screen and leave without
	    			// telling the parent that the game has ended.
		    		if(paused) {
		    			drawMessage("PAUSED");
		    			flushGraphics();
		    			// Pausing ends this thread; resume starts a fresh one.
		    			break gameLoop;
		    		}
		    		
		    		// Marks the beginning of a tick. A tick is simply a unit
		    		// of time measured in milliseconds.
		    		tickStopWatch.startTick();
		    		
		    		// Update game state using game physics, and render new
		    		// graphics to match the new state of the game.
			        update();
			        render();
		    		
		    		// Calculate how long to sleep so that the next tick will
		    		// happen at the right interval. If running late, the next
		    		// tick is started immediately.
		    		long offset = tickStopWatch.getTickTimeRemaining();
		    		// A non-positive remainder means the tick overran, so the next tick starts at
		    		// once with no catch-up.
		    		if(offset > 0) {
	                    try {
	    					Thread.sleep(offset);
	    				} catch (InterruptedException e) {
	    					// Interruption comes from stop(), so it is treated as a stop request.
	    					stopRequested = true;
	    				}
		    		}
		    	} while(!stopRequested);
	    		
	    		// The parent needs to be notified when the game ends.
		    	if(gameListener != null) {
		    		// This runs only when the loop ends normally, by game over or a stop request.
		    		gameListener.gameEnded();
		    	}
		    	
	        } catch (Exception e) {
	        	// And the parent needs to be notified when an error occures.
		    	if(gameListener != null) {
		    		gameListener.exceptionHappened(e);
		    	}
	        }
    	}
        try {
        	// Reached both after a pause and after the game ends, so music is silent whenever the
        	// loop is not running.
        	if(musicPlayer != null) {
        		musicPlayer.stop();
        	}
		} catch (MediaException e) {
			e.printStackTrace();
		}
    }

    /**
     * Sets the game into paused state.
     */
    public void pause() {
        paused = true;
    }

    /**
     * @return true if the game has been paused and not yet resumed
     */
    public boolean isPaused() {
        return paused;
    }
    
    /**
     * Interrupts the game thread immediately, also stopping the music.
     */
    public void stop() {
    	stopRequested = true;
        if (gameThread != null) {
            gameThread.interrupt();
            gameThread = null;
        }
        try {
        	if(musicPlayer != null) {
        		musicPlayer.stop();
        	}
		} catch (MediaException e) {
			e.printStackTrace();
		}
    }

    /**
     * Updates the state of the game. <code>update</code> updates all the objects
     * in the game, checks for collisions, creates new objects, and modifies
     * them as a result of collisions. Input is also handled, but it is not 
     * necessary to support input in the same thread as the rest of the game logic:
     * only for simplicity in this case.
     */
    public void update() {
        
    	// The timers must be updated at the beginning
    	// of each tick so that they will function correctly.
    	explosionTimer.update();
    	// All three timers advance once per tick, even while the level start pause freezes the
    	// rest.
    	levelCompleteTimer.update();
    	levelStartTimer.update();
    	
    	// If a level is starting, then we want some time to draw
    	// the "start level" graphics, and not bother about keeping
    	// the physics going.
    	if(levelStartTimer.isRunning()) {
    		// Input and physics stay frozen during the level start pause.
    		return;
    	}
    	
        // The input checks for key presses and modifies the ship's
    	// position and direction.
        int keyStates = getKeyStates();
        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
            ship.accelerate();
        }
        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
            ship.turnRight();
        }
        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
            ship.turnLeft();
        }
        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
            ship.shoot();
        }
        ship.update();
        
        // Update all the asteroids in play.
        for (int i=0; i<asteroids.size(); i++) {
            ((Asteroid)asteroids.elementAt(i)).update();
        }
        
        // Update all the shots being fired on the game area.
        for (int i=0; i<shots.size(); i++) {
            ((Shot)shots.elementAt(i)).update();
        }
        
        // Remove shots that have traveled out of bounds.
        for (int i=0; i<shots.size(); i++) {
            Shot shot = (Shot)shots.elementAt(i);
            if(shot.isOutOfGameArea()) {
            	// Decrementing i re-checks the element that moved into the removed slot.
            	shots.removeElementAt(i--);
            }
        }
        
        // Modify the game according to what has happened.
        newAsteroids.removeAllElements();
        for (int i=0; i<asteroids.size(); i++) {
        	boolean removed = false;
        	Asteroid asteroid = (Asteroid)asteroids.elementAt(i);
            
            // If ship has been hit, an explosion timer is started.
            // As long as the ship is exploding, it cannot be hit
            // again. When the timer runs out, the ship is reset or
            // the game ends.
            if (!ship.isExploding()) {
                
            	// The exploding check prevents one explosion from costing several lives while
            	// asteroids overlap the ship.
            	if (ship.collidesWith(asteroid)) {
                    ship.setExploding(true);
                    display.vibrate(500);
                    // 1000 ms at 30 ms per tick comes to about 33 ticks.
                    explosionTimer.start(tickStopWatch.getTicksFromMilliseconds(1000));
                    lives--;
                }
            }
            
            // If the asteroid collides with a shot, then the asteroid
            // and shot are destroyed. If the asteroid was breakup type,
            // then three new asteroids spawn from the location of the
            // destruction.
            Shot collision = null;
            // Each asteroid takes only the first shot found to hit it.
            for (int j=0; j<shots.size(); j++) {
                Shot shot = (Shot)shots.elementAt(j);
                if (asteroid.collidesWith(shot)) {
                    collision = shot;
                    break;
                }
            }
            if (collision != null) {
                
                // Remove the shot and the asteroid, award points.
            	asteroids.removeElement(asteroid);
                // The asteroid is also removed again at the removed check below; the second
                // removeElement finds nothing.
                shots.removeElement(collision);
                removed = true;
                score.increaseScore(1);
                
                if(asteroid.isBreakup()) {
	                
	                // Spawn three new asteroids in the location where the
	                // original asteroid was destroyed.
	                for(int j=0;j<3;j++) {
	                	// Fragments are collected in newAsteroids so they join the list only after
	                	// this loop and are not checked this tick.
	                	addNewAsteroid(asteroid);
	                }
                }
            }

            // A destroyed asteroid is removed from the list.
            if (removed) {
                asteroids.removeElement(asteroid);
                // Stepping back keeps the index on the element that shifted into this slot.
                i--;
            }
        }
        
        // Add all the new asteroids from the breakups.
        Enumeration e = newAsteroids.elements();
        while(e.hasMoreElements()) {
        	asteroids.addElement(e.nextElement());
        }

        // If explosion ends, then reset the ship.
        if (explosionTimer.isStopped() && ship.isExploding()) {
            if (noLivesLeft()) {
                // Game over waits for the explosion to finish, so the final explosion is still
                // shown.
                stopRequested = true;
            } else {
                resetShip();
            }
        }

        // Once the level complete pause is over, start the next level.
        if(levelEnding && levelCompleteTimer.isStopped()) {
            // This is checked before the empty check below, so the next level starts only after a
            // full pause.
            startNextLevel();
        }
        
        // If all asteroids are destroyed, game will pause for a
        // bit, before moving on to next level.
        if(asteroids.isEmpty() && !levelEnding) {
        	// levelEnding stops the timer from restarting on every tick while the area stays
        	// empty.
        	levelCompleteTimer.start(tickStopWatch.getTicksFromMilliseconds(2000));
        	levelEnding = true;
        }
    }
    
    // Asteroids spawned during an update, added to the game after the collision checks.
    private Vector newAsteroids = new Vector();
    
	/**
	 * Helper method for adding a new small asteroid in place of a destroyed one.
	 * 
	 * @param asteroid the asteroid that was destroyed
	 */
	private void addNewAsteroid(Asteroid asteroid) {
        
		// small asteroids are not allowed to break up again
        Image image = imageManager.getMiniAsteroidImage();
        Sprite sprite = new Sprite(image);
        sprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        Asteroid newAsteroid = new Asteroid();
        newAsteroid.setSprite(sprite);
        newAsteroid.setGameArea(gameArea);
        newAsteroid.setBreakup(false);
        newAsteroid.setX(asteroid.getX());
        newAsteroid.setY(asteroid.getY());
        
        // random speed in both directions
        newAsteroid.setDx((random.nextDouble() - 0.5) * 2.0);
        newAsteroid.setDy((random.nextDouble() - 0.5) * 2.0);
        
        newAsteroids.addElement(newAsteroid);
	}

	/**
	 * @return true if the player has no lives left
	 */
	private boolean noLivesLeft() {
        // Lives start at 3 and the game ends only below zero, so the player has four ships in all.
        if (lives < 0) {
            return true;
        }
        return false;
    }

    /**
     * Renders the game state to the screen. The actual rendering is done by
     * the objects themselves: we only call their render method.
     */
    public void render() {
        clearScreen();

        // If the level has just started, we don't show any sprites,
        // instead display only the level number.
        if(levelStartTimer.isRunning()) {
        	// Only the level text is drawn during the start pause; sprites and score are hidden.
        	drawMessage(levelText);
        }
        else {
        
	        // Renders all asteroids on the screen.
	        for (int i=0; i<asteroids.size(); i++) {
	            ((Asteroid)asteroids.elementAt(i)).render(getGraphics());
	        }
	        
	        // Renders all shots flying on the screen.
	        for (int i=0; i<shots.size(); i++) {
	            ((Shot)shots.elementAt(i)).render(getGraphics());
	        }
	        ship.render(getGraphics());
	        
	        // Lives left are drawn in the top-left corner of the screen.
	        for (int i=0; i<lives; i++) {
	        	Image lifeImage = imageManager.getLifeImage();
	        	// Lives are drawn side by side from the top left, one life image wide each.
	        	getGraphics().drawImage(lifeImage, i * lifeImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
	        }
	        
	        // Scoreboard is in the bottom-left corner.
	        Graphics graphics = getGraphics();
	        graphics.setColor(0xFFFFFF);
	        graphics.drawString(score.toString(), 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
	        
	        if(levelCompleteTimer.isRunning()) {
	        	drawMessage("Level completed!");
	        }
	        
	        if(noLivesLeft()) {
	        	drawMessage("Game Over!");
	        }
        }
        
        // Flush the graphics to the screen.
        flushGraphics();
    }
    
    /**
     * Draws a message to the center of the screen.
     * 
     * @param message the message to display
     */
    private void drawMessage(String message) {
    	Graphics graphics = getGraphics();
    	graphics.setColor(0xFFFFFF);
        // Text is centred horizontally, with its baseline at the screen's vertical middle.
        graphics.drawString(message, getWidth() / 2, getHeight() / 2,  Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Fills the whole screen with black color.
     */
    private void clearScreen() {
    	Graphics graphics = getGraphics();
    	graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Spawns n new asteroids in the game area, clearing the previous
     * asteroid list.
     * 
     * @param n the amount of asteroids to spawn
     */
    private void spawnAsteroids(int n) {
        asteroids.removeAllElements();
        Image asteroidImage = imageManager.getAsteroidImage();
        for (int i=0; i<n; i++) {
            Sprite sprite = new Sprite(asteroidImage);
        	sprite.defineReferencePixel(asteroidImage.getWidth() / 2, asteroidImage.getHeight() / 2);
            Asteroid asteroid = new Asteroid();
            asteroid.setSprite(sprite);
            // Odd-numbered asteroids start at the left edge moving right and down; even ones start
            // at the right edge moving left and up.
            asteroid.setX((i % 2 == 1  ? gameArea.getMinX() : gameArea.getMaxX()));
            // Rows are 80 pixels apart and wrap once past the area's bottom.
            asteroid.setY(gameArea.getWrappedY(i * 80));
            asteroid.setDx(i % 2 == 1 ? random.nextDouble() : -random.nextDouble());
            asteroid.setDy(i % 2 == 1 ? random.nextDouble() : -random.nextDouble());
            asteroid.setGameArea(gameArea);
            asteroid.setBreakup(true);
            asteroids.addElement(asteroid);
        }
    }
    
    /**
     * Can be called by the ship to create a new shot when
     * the shoot key is pressed.
     * 
     * @return a new shot that has just been created
     */
    public Shot createShot() {
        // The shot goes straight into the live list, so a shot fired during update is moved in
        // that same tick.
        Shot shot = new Shot();
        shot.setSprite(createSprite(imageManager.getShotImage(), 4, 4));
	    shot.setGameArea(gameArea);
        shots.addElement(shot);
        return shot;
    }

    /**
     * Starts the next level, resets the player ship and
     * spawns the asteroids of the level.
     */
    private void startNextLevel() {
        level++;
        levelStartTimer.start(tickStopWatch.getTicksFromMilliseconds(2000));
        levelText = "Level " + level;
        // Shots are cleared and the ship reset so the new level starts from the centre with no
        // leftovers.
        resetShip();
        shots.removeAllElements();
        spawnAsteroids(level);
        // levelEnding is cleared last, after the new asteroids exist, so the empty check does not
        // fire again at once.
        levelEnding = false;
    }
}
