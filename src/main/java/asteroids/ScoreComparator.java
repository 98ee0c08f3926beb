package asteroids;

import asteroids.game.Score;

import javax.microedition.rms.RecordComparator;

/**
 * Compares scores, so that the higher scores will come first
 * in the record store enumeration.
 */
public class ScoreComparator implements RecordComparator {

    /**
     * recordcomparator interface: compare
     * 
     * @param score1 the first score
     * @param score2 the second score
     * @return -1 if score1 is higher, 1 if score2 is higher,
     * 			or 0 if the scores are tied.
     */
    public int compare(byte[] score1, byte[] score2) {
        
        // Convert the byte arrays to score objects.
        Score s1 = Score.fromByteArray(score1);
        Score s2 = Score.fromByteArray(score2);
        
        // Check if s2 is higher, if so then s1 comes second.
        if (s1.getScore() < s2.getScore()) {
            // FOLLOWS puts the lower score later, giving a descending enumeration.
            return RecordComparator.FOLLOWS;
        }
        
        // Check if s1 is higher, if so then s2 comes second.
        if (s1.getScore() > s2.getScore()) {
        	return RecordComparator.PRECEDES;
        }
        
        // In case of a tie, order is equal.
        return RecordComparator.EQUIVALENT;
    }
}
