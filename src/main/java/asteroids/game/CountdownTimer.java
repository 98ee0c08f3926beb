/*
 * Counts down a number of ticks, one per update call, stopping at zero instead of going negative.
 */
package asteroids.game;

public class CountdownTimer {
	private int ticks;

	public void start(int ticks){
		this.ticks = ticks;
	}

	public void clear(){
		ticks = 0;
	}
	
	public void update(){
		if(ticks > 0){
			ticks--;
		}		
	}

	public boolean isRunning() {
		return ticks > 0;
	}

	public boolean isStopped() {
		return ticks == 0;
	}
}
