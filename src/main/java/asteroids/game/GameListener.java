/*
 * Callback for when the game ends or reports an exception.
 */
package asteroids.game;

public interface GameListener {
	public void gameEnded();
	public void exceptionHappened(Exception ex);
}
