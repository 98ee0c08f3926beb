package asteroids;

import asteroids.game.Score;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The high score list class is responsible from loading, saving,
 * clearing, and modifying record scores.
 */
public class HighScoreList {
    
    // The actual vector containing the high scores.
    private Vector scoreList ;
    
    // This comparator is used when loading the storage,
    // to make sure that the records are in the correct order.
    private ScoreComparator comparator = new ScoreComparator();

    /**
     * Creates a new high score list and loads it from the
     * storage.
     */
    public HighScoreList() {
        // This ladder is built but never added to scoreList; empty slots are filled with "Nobody"
        // entries at 0 instead.
        Score[] defaultLadder = new Score[] {
            new Score("Ace", 100),
            new Score("Blaze", 99),
            new Score("Comet", 80),
            new Score("Dash", 75),
            new Score("Echo", 35),
            new Score("Flash", 12),
            new Score("Gale", 11),
            new Score("Hawk", 10),
            new Score("Ion", 9),
            new Score("Jet", 5),
        };
        scoreList = new Vector();
        
        try {
            loadScores();
        } catch (RecordStoreException e) {
            // The original RecordStoreException is not chained, so its detail is lost here.
            throw new RuntimeException("Unable to load scores from RMS");
        }
    }

    /**
     * Loads the score list from storage, in order.
     * 
     * @throws RecordStoreException if unable to load the records
     */
    private void loadScores() throws RecordStoreException {
        
        scoreList.removeAllElements();
        
        // The store is created if missing, so the first launch gets an empty store and a list of
        // ten "Nobody" entries.
        RecordStore store = RecordStore.openRecordStore("Masteroids", true);
        try {
            // The comparator sorts records highest score first; ties keep no defined order.
            RecordEnumeration e = store.enumerateRecords(null, comparator, false);
            while(e.hasNextElement()) {
                int id = e.nextRecordId();
                byte[] data = store.getRecord(id);
                Score score = Score.fromByteArray(data);
                // The record id is kept so the score can later be deleted from the store.
                score.setId(new Integer(id));
                scoreList.addElement(score);
            }
        } finally {
            store.closeRecordStore();
        }
        
        // List needs to contain 10 scores at all times.
        if(scoreList.size() < 10) {
            // Filler entries have no id and are never written to the store.
            fillWithNobodies();
        }
    }

    /**
     * Enumerates all high score items in the score list.
     * 
     * @return an enumeration of the scores
     */
    public Enumeration scores() {
        return scoreList.elements();
    }

    /**
     * Clears all scores.
     * 
     * @throws RuntimeException if unable to clear the storage
     */
    public void clearScores() {
        
        try {
            Enumeration e = scores();
            while(e.hasMoreElements()) {
                Score score = (Score) e.nextElement();
                // Filler entries have no record, so only scores with an id are deleted.
                if(score.getId() != null) {
                    deleteScoreRecord(score);
                }
            }
            scoreList.removeAllElements();
            fillWithNobodies();
        } catch(RecordStoreException e) {
            throw new RuntimeException("Unable to delete score records from RMS");
        }
    }

    /**
     * Checks if the given score is qualified for the list.
     * 
     * @param score the score to check
     * @return true if the score will be in the list
     */
    public boolean isScoreQualified(Score score) {
        int idx = getScorePosition(score);
        // Positions run 1 to 11 for a 10-entry list; position 10 still enters, pushing the last
        // entry out.
        if (idx <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Calculates the position score would occupy in
     * the list.
     * 
     * @param score the score to insert
     * @return the position when inserted (e.g., 1 = first place).
     */
    public int getScorePosition(Score score) {
        int idx = 1;
        Enumeration e = scores();
        while(e.hasMoreElements()) {
            Score s = (Score) e.nextElement();
            // A new score goes below every equal score: with 100, 99, 80, a score of 99 gets
            // position 3.
            if(s.getScore() < score.getScore()) {
                break;
            }
            idx++;
        }
        return idx;
    }

    /**
     * Adds new high score item to the list.
     * 
     * @param score the record to insert
     * @throws IllegalArgumentException if the score is not qualified for the list
     * @throws RuntimeException if failed to store the record
     */
    public void addScore(Score score) {
        
		if(!isScoreQualified(score)) {
			throw new IllegalArgumentException("Score is not qualified for the list");
		}
        // Position is 1-based, so subtract 1 for the vector index.
        scoreList.insertElementAt(score, getScorePosition(score) - 1);
        
        try {
			RecordStore store = RecordStore.openRecordStore("Masteroids", true);
			try {
				byte[] newData = score.toByteArray();
				int id = store.addRecord(newData, 0, newData.length);
				score.setId(new Integer(id));
			} finally {
				store.closeRecordStore();
			}
        }
        catch(RecordStoreException e) {
            throw new RuntimeException("New score could not be added to RMS");
        }
        
        // The list is at most 11 long here, so this removes a single overflow entry at index 10.
        while(scoreList.size() > 10) {
	        try {
		        Score oldScore = (Score) scoreList.elementAt(10);
				if(oldScore.getId() != null) {
					deleteScoreRecord(oldScore);
				}
		        scoreList.removeElementAt(10);
			} catch(Exception e) {
				throw new RuntimeException("Old score could not be deleted from RMS");
			}
        }
    }

    /**
     * Deletes a score record from the RMS.
     * 
     * @param score the record to be deleted
     * @throws RecordStoreException if failed to delete record
     */
    private static void deleteScoreRecord(Score score) throws RecordStoreException {
        if (score.getId() == null) {
            throw new IllegalArgumentException("Cannot delete score with null id");
        }
        RecordStore store = RecordStore.openRecordStore("Masteroids", true);
        try {
            store.deleteRecord(score.getId().intValue());
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Fills the list with nobodies until there are 10 scores in the list.
     */
    private void fillWithNobodies() {
        while(scoreList.size() < 10) {
            Score defaultScore = new Score("Nobody", 0);
            scoreList.addElement(defaultScore);
        }
    }
}
