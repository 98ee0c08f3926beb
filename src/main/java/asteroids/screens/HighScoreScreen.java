/*
 * Form that lists the scores from a HighScoreList, one numbered line each, with Back and Clear
 * commands. Contents are built only when update is called.
 */
package asteroids.screens;

import asteroids.HighScoreList;
import asteroids.game.Score;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class HighScoreScreen extends Form{
	
	private HighScoreList highScores;
	public final static Command CLOSE_COMMAND = new Command("Back",Command.BACK,0); 
	public final static Command CLEAR_COMMAND = new Command("Clear",Command.SCREEN,1); 
	
	public HighScoreScreen(HighScoreList highScores){
		super("Top 10 scores");
		this.highScores = highScores;
		addCommand(CLOSE_COMMAND);
		addCommand(CLEAR_COMMAND);
	}
	
	public void update(){
		// Clears the form first, so repeated calls rebuild the list instead of appending
		// duplicates.
		deleteAll();
		Enumeration e = highScores.scores();
		int i = 0;
		while(e.hasMoreElements()){
			i++;
			Score s = (Score) e.nextElement();
			StringBuffer text = new StringBuffer();
			text.append(i);
			text.append(". ");
			text.append(s.getPlayer());
			text.append(": ");
			// Each line reads like "1. name: 1200", numbered from 1 in the list's enumeration
			// order.
			text.append(s.getScore());
			StringItem item = new StringItem(null, text.toString());
			item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
			append(item);						
		}
	}

}
