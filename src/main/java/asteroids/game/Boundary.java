package asteroids.game;

/**
 * A simple game area boundary class: just a rectangle with
 * a few methods to check if objects have gone out of it,
 * and compute wraparounds.
 */
public class Boundary {
	
	/**
	 * The bounds are inclusive; a point lying exactly on any of them counts as inside.
	 */
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;

	/**
	 * Creates a new empty boundary
	 */
	public Boundary() {
	}
	
	/**
	 * Creates a new boundary given the rectangle coordinates.
	 * 
	 * @param x1 upper left corner x
	 * @param y1 upper left corner y
	 * @param x2 lower right corner x
	 * @param y2 lower right corner y
	 */
	public Boundary(int x1, int y1, int x2, int y2) {
		minX = x1;
		minY = y1;
		maxX = x2;
		maxY = y2;
	}

	/**
	 * Checks if a given point is outside the game area.
	 * 
	 * @param x screen coordinate x
	 * @param y screen coordinate y
	 * @return true if the coordinates are outside
	 */
    public boolean isOutside(int x, int y) {
        if (x < minX || x > maxX || y < minY || y > maxY) {
            return true;
        }
        return false;
    }

    /**
     * If the x coordinate is going out of bounds, return the wrapped (placed
     * to the opposite side) coordinate. In case of exactly reaching a bound,
     * we assume that the sprite should still appear on that boundary line so
     * this method should not be used for testing if the player is hitting a
     * boundary.
     * 
     * @param x the x coordinate to wrap
     * @return double x: 
     * 			if x is outside, then the nearest wrapped position inside is returned. 
     * 			if x is inside, then the x is returned.
     */
	public double getWrappedX(double x) {
		if(x < minX) {
			// The overshoot is carried to the other side: with minX -16 and maxX 256, x = -20
			// wraps to 252.
			return maxX - Math.abs(minX - x);
		}
		else if(x > maxX) {
			// With maxX 256 and minX -16, x = 260 wraps to -12.
			return minX + Math.abs(maxX - x);
		}
		return x;
	}

	/**
     * If the y coordinate is going out of bounds, return the wrapped (placed
     * to the opposite side) coordinate. In case of exactly reaching a bound,
     * we assume that the sprite should still appear on that boundary line so
     * this method should not be used for testing if the player is hitting a
     * boundary.
     * 
     * @param y the y coordinate to wrap
     * @return double y: 
     * 			if y is outside, then the nearest wrapped position inside is returned. 
     * 			if y is inside, then the y is returned.
     */
	public double getWrappedY(double y) {
		if(y < minY) {
			// A single wrap assumes the overshoot is smaller than the height; a larger one can
			// still land outside.
			return maxY - Math.abs(minY - y);
		}
		else if(y > maxY) {
			return minY + Math.abs(maxY - y);
		}
		return y;
	}

	/**
	 * @return the x coordinate of the center point
	 */
    public int getCenterX() {
		// Integer division rounds down: -16 to 256 gives a centre of 120.
		return Math.abs(maxX - minX) / 2 + minX;
	}

	/**
	 * @return the y coordinate of the center point
	 */
    public int getCenterY() {
		return Math.abs(maxY - minY) / 2 + minY;
	}
    
	public int getMaxX() {
		return maxX;
	}
	
	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}
	
	public int getMaxY() {
		return maxY;
	}
	
	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}
	
	public int getMinX() {
		return minX;
	}
	
	public void setMinX(int minX) {
		this.minX = minX;
	}
	
	public int getMinY() {
		return minY;
	}
	
	public void setMinY(int minY) {
		this.minY = minY;
	}
}
