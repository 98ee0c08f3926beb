/*
 * A fixed-text about form with a single Ok command exposed as a shared constant, so listeners can
 * compare the command they receive against it.
 */
package asteroids.screens;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AboutScreen extends Form{
	public static final Command CLOSE_COMMAND = new Command("Ok",Command.OK,0); 
	
	private StringItem text = new StringItem("","Masteroids version 0.4.2\n" +
			"Made by Alex Example");
	
	public AboutScreen(){
		super("About");
		append(text);
		addCommand(CLOSE_COMMAND);
	}

}
