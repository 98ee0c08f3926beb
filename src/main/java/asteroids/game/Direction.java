/*
 * Keeps a heading in radians and, once a step count is set, snaps it to one of that many equal
 * sectors of the circle. Ships use the sector index to pick a sprite frame and the aligned sine
 * and cosine to move. All turning goes through normalize, so turned headings stay in the range 0
 * to under 360 degrees.
 */
package asteroids.game;

public class Direction {

	private double radians;

	private double offset = 0;
	private double stepAngle = 0;
	private int stepCount;

	public double getDegrees() {
		return Math.toDegrees(radians);
	}

	public double getRadians() {
		return radians;
	}

	public void setAngleDegrees(double degrees) {
		radians = Math.toRadians(degrees);
	}

	public void setAngleRadians(double radians) {
		this.radians = radians;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
		// Zero or negative counts leave stepAngle and offset unchanged. For 16 steps the step is
		// 22.5 degrees and the offset is -11.25, so each sector is centred on a multiple of the
		// step.
		if(stepCount > 0){
			this.stepAngle = 360.0 / stepCount;
			this.offset = -(stepAngle / 2);
		}		
	}
	
	public double getAlignedAngleDegrees(){
		// Without a step count there is nothing to align to
		if(stepCount == 0){
			return getDegrees();
		}
		return stepAngle * getStepNumber();
	}

	public double getAlignedAngleRadians(){
		return Math.toRadians(getAlignedAngleDegrees());		
	}

	public int getStepNumber(){
		if(stepCount == 0){
			return 0;
		}
		// Shifting by half a step centres each sector on its aligned angle. With 16 steps, 10
		// degrees gives floor(21.25 / 22.5) = 0, and 350 degrees gives normalize(361.25) = 1.25,
		// which is also step 0.
		return (int) Math.floor(normalize(getDegrees() - offset) / stepAngle);
	}
	
	public void turnDegrees(double degrees) {
		double total = getDegrees() + degrees;
		setAngleDegrees(normalize(total));
	}

	/**
	 * Adds or subtracts whole turns until the value lies in [0, 360), so -5 becomes 355.
	 */
	private static double normalize(double degrees) {
		while(degrees < 0){
			degrees = degrees + 360;			
		}
		while(degrees >= 360){
			degrees = degrees - 360;			
		}
		return degrees;
	}
	
	public double getAlignedCos(){
		return Math.cos(getAlignedAngleRadians());
	}
	
	public double getAlignedSin(){
		return Math.sin(getAlignedAngleRadians());
	}

	
}
