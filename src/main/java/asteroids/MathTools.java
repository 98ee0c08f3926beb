package asteroids;

/**
 * A utility class to provide some missing functionality in the Java ME
 * environment, for example, the ability to round doubles into integers.
 */
public class MathTools {
    
    /**
     * Rounds a double into an integer. Halves are rounded away from zero,
     * so MathTools.round(0.5) is 1 and MathTools.round(-0.5) is -1.
     * 
     * @param number the number to round
     * @return the rounded number
     */
    public static int round(double number) {
        // The cast truncates toward zero, so adding or subtracting 0.5 first rounds halves away
        // from zero: 2.5 gives 3, -2.5 gives -3.
        return (number > 0 ? (int)(number + 0.5) : (int)(number - 0.5));
    }
}
