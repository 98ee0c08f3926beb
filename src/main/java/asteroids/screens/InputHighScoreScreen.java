/*
 * Form for entering a name after a top-ten result. setScore must come before getUpdatedScore,
 * which writes the typed name into that same Score and returns it.
 */
package asteroids.screens;

import asteroids.game.Score;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class InputHighScoreScreen extends Form{

	public static final Command SAVE_COMMAND = new Command("Save",Command.SCREEN,0);
	public static final Command DISCARD_COMMAND = new Command("Cancel",Command.SCREEN,0);
	
	private Score score;
	private StringItem title = new StringItem(null,"Congratulations, you made it to top 10!"); 
	private StringItem scoreText;
	private TextField nameField;

	public void setScore(Score score){
		this.score = score;
		// scoreText is created in the constructor, so this is only safe once the form is built.
		scoreText.setText("Your score was: " + score.getScore());
	}
	
	public InputHighScoreScreen(){
		super("New high score!!!");
		title.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
		append(title);
		scoreText = new StringItem(null,null);
		scoreText.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
		append(scoreText);
		// The name field accepts any characters, up to 8.
		nameField = new TextField("Your name: ",
								"",
								8,
								TextField.ANY);
		append(nameField);
		addCommand(SAVE_COMMAND);
		addCommand(DISCARD_COMMAND);
		
	}
	
	public Score getUpdatedScore(){
		String name = nameField.getString();
		if(name.length() == 0){
			// An empty entry falls back to a default name, so a saved score always has a player.
			name = "Somebody";
		}
		score.setPlayer(name);
		return score;
	}
	
}
