/*
 * Game object carrying a breakup flag that is only stored and read.
 */
package asteroids.game.objects;

public class Asteroid extends GameObject{

	private boolean breakup;

	public boolean isBreakup(){
		return breakup;
	}
	
	public void setBreakup(boolean breakup){
		this.breakup = breakup;
	}
}
