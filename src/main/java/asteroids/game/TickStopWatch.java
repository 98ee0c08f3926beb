/*
 * Converts millisecond durations into tick counts, and times the current tick against a fixed tick
 * length.
 */
package asteroids.game;

public class TickStopWatch {
	private long startTime;
	private int tickLength;
	
	public void setTickLength(int tickLength){
		this.tickLength = tickLength;
	}
	
	public int getTicksFromMilliseconds(int milliseconds){
		if(tickLength == 0){
			throw new IllegalStateException(
					"Cannot calculate ticks for " + milliseconds + 
					". tickLength-attribute not set");
		}
		if(milliseconds <= 0){
			return 0;
		}
		// With a tickLength of 40, 100 ms gives 100 / 40 + 1 = 3 ticks, and an exact 80 ms also
		// gives 3.
		return (milliseconds / tickLength) + 1;
	}
	
	public void startTick(){
		startTime = System.currentTimeMillis();
	}
	
	public long time(){
		return System.currentTimeMillis() - startTime;		
	}
	
	public long getTickTimeRemaining(){
		return tickLength - time();
	}
	
}
