/*
 * Base for moving objects: a double-precision position and per-update velocity drive an optional
 * sprite. update moves, wraps and places the sprite, and render places it again before painting,
 * so positions set through the setters are also drawn. Wrapping and the out-of-area test depend on
 * an optional Boundary.
 */
package asteroids.game.objects;

import asteroids.game.Boundary;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameObject {

	protected Sprite sprite;
	/*
	 * Position kept as doubles for smoother motion.
	 */
	protected double x;
	protected double y;
	/*
	 * Movement per update along each axis.
	 */
	protected double dx;
	protected double dy;
	private Boundary gameArea;

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	
	public double getDx() {
		return dx;
	}

	public void setDx(double dx) {
		this.dx = dx;
	}

	public double getDy() {
		return dy;
	}

	public void setDy(double dy) {
		this.dy = dy;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void update() {
		x += dx;
		y += dy;
		wrap();
		if (sprite != null) {
			// Positions are truncated to whole pixels only for the sprite, so fractional motion
			// accumulates in x and y.
			sprite.setRefPixelPosition((int) x, (int) y);
		}
	}

	public void render(Graphics g) {
		if (sprite != null) {
			sprite.setRefPixelPosition((int) x, (int) y);
			sprite.paint(g);	
		}
	}


	/*
	 * Wraps the position around the game area, if one is set.
	 */
	protected void wrap() {
		if(gameArea != null){
			x = gameArea.getWrappedX(x);
			y = gameArea.getWrappedY(y);			
		}
	}
	

	public boolean collidesWith(GameObject o) {
		if (sprite == null || o.sprite == null) {
			return false;
		}
		// Passing false makes Sprite compare collision rectangles rather than opaque pixels.
		return this.sprite.collidesWith(o.sprite, false);
	}

	public Boundary getGameArea() {
		return gameArea;
	}

	public void setGameArea(Boundary gameArea) {
		this.gameArea = gameArea;
	}

	public boolean isOutOfGameArea() {
		if(gameArea == null){
			throw new IllegalStateException("The object doesn't have a game area Boundary");
		}
		// Unlike wrap, this needs a game area and throws when none is set.
		return gameArea.isOutside((int) x, (int) y);
	}
	
}
