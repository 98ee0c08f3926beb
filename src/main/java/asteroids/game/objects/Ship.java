/*
 * Player ship that turns in 5-degree steps, thrusts along its snapped heading, slows by drag each
 * tick and fires shots with a cooldown. While exploding it stops moving and instead advances an
 * explosion sprite every 5 ticks. The rotation sprite's frame count sets the number of heading
 * steps, so frame n shows step n. A canvas must be set before shoot is called, and an explosion
 * sprite before setExploding(true).
 */
package asteroids.game.objects;

import asteroids.game.AsteroidsCanvas;
import asteroids.game.CountdownTimer;
import asteroids.game.Direction;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Ship extends GameObject {

	private Sprite explosionSprite;
	private boolean exploding;
	private CountdownTimer shotCooldown = new CountdownTimer();
	private CountdownTimer explosionTimer = new CountdownTimer();
	private Direction direction = new Direction();
	private AsteroidsCanvas asteroidsCanvas;

	public void setSprite(Sprite sprite) {
		super.setSprite(sprite);
		// A sprite must be non-null here, because its frame count fixes the number of heading
		// sectors.
		direction.setStepCount(sprite.getFrameSequenceLength());
	}

	public void setExplosionSprite(Sprite sprite) {
		this.explosionSprite = sprite;
	}

	public void setAsteroidsCanvas(AsteroidsCanvas canvas) {
		this.asteroidsCanvas = canvas;
	}

	public void setExploding(boolean exploding) {
		this.exploding = exploding;
		if (this.exploding) {
			// Renew shot supply
			shotCooldown.clear();
			explosionSprite.setFrame(0);
			explosionSprite.setRefPixelPosition((int) x, (int) y);
			// The explosion is placed once at the current position, since update returns early
			// while exploding and never moves it again.
			explosionTimer.start(5);
		}
	}

	public void setAngle(double degrees) {
		direction.setAngleDegrees(degrees);
	}

	public boolean isExploding() {
		return exploding;
	}

	public void update() {
		// Returning early freezes position, drag and the shot cooldown for the whole explosion.
		if (this.exploding == true) {
			explosionTimer.update();
			if (explosionTimer.isStopped()) {
				explosionSprite.nextFrame();
				explosionTimer.start(5);
			}
			return;
		}

		super.update();
		applyDrag();
		shotCooldown.update();

	}

	public void render(Graphics g) {
		if (exploding) {
			explosionSprite.paint(g);
			return;
		}
		// Picks the frame matching the heading sector before the base class paints it.
		sprite.setFrame(direction.getStepNumber());
		super.render(g);
	}

	public void applyDrag() {
		dx *= 0.9;
		dy *= 0.9;
	}

	public void accelerate() {
		dx += (0.5 * direction.getAlignedCos());
		// Screen y grows downward, so the sine is subtracted: at an aligned 90 degrees, dy drops
		// by 0.5 and the ship moves up.
		dy -= (0.5 * direction.getAlignedSin());
	}

	public void turnLeft() {
		direction.turnDegrees(5);
	}

	public void turnRight() {
		direction.turnDegrees(-5);
	}

	public void shoot() {
		if (shotCooldown.isRunning() || exploding) {
			return;
		}
		// A new shot is allowed 7 updates later. It appears 12 pixels ahead of the ship's centre
		// along the snapped heading and moves 3.5 pixels per update, with the same y inversion as
		// accelerate.
		shotCooldown.start(7);
		Shot s = this.asteroidsCanvas.createShot();
		s.setX(x + 12 * direction.getAlignedCos());
		s.setY(y - 12 * direction.getAlignedSin());
		s.setDx(3.5 * direction.getAlignedCos());
		s.setDy(-(3.5 * direction.getAlignedSin()));
	}

}
