/*
 * Projectile that moves like other game objects without wrapping and cycles its sprite frames
 * every frameTicks updates.
 */
package asteroids.game.objects;

import asteroids.game.CountdownTimer;

import javax.microedition.lcdui.Graphics;

public class Shot extends GameObject {

	private int frameTicks = 2;
	private CountdownTimer frameTimer = new CountdownTimer();
	
	public void update() {
		super.update();
		frameTimer.update();
		// The timer starts at zero, so the first update already advances the frame. After that,
		// start(2) means a new frame every second update.
		if(frameTimer.isStopped()){
			sprite.nextFrame();
			frameTimer.start(frameTicks);
		}
	}

	public void render(Graphics g) {
		super.render(g);
	}
	/* 
	 * Shots don't wrap around the game area.
	 */
	protected final void wrap(){
	}
}
