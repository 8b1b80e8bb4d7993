/*
 * Runs the game as a MIDlet. The first startApp builds the commands and the instructions, about
 * and name-entry screens, and every call then shows the game canvas. The canvas calls showForm,
 * showAbout, showScore and enterName to switch screens, and commandAction returns to it.
 * Submitting a name writes it into the canvas's ranking and sets its gamestate to -100 so the
 * canvas saves the table.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class BamboDance extends MIDlet implements CommandListener{
    Display display;
    Command back,submit;
    Gamescreen gameScreen;
    Form instruction,scoreForm,about;
    TextBox nameBox;
    boolean started=false;
    TextField username;
	
    public void startApp() {
	// startApp can run again after a pause, so the started flag keeps the screens and the game
	// canvas from being built twice.
	if (!started){
	    display= Display.getDisplay(this);
	    gameScreen=new Gamescreen(this);

	    back=new Command(	"Back",	Command.BACK,	1	);
	    submit=new Command(	"Submit",	Command.SCREEN,	1	);
	    
	    instruction =new Form("Instructions");
	    instruction.append("How to play:");
	    
	    about =new Form("About");
	    about.append("Name:\nBambooDance\n\nDeveloper:\nMBounce Ltd\n\nVersion:\n1.0\n\nCopyright:\nMBounce Ltd 2003");
	    about.addCommand(back);
	    about.setCommandListener(this);
	    
	    instruction.append("You are a bamboo dancer at the jungle.  2 pandas will be moving the bamboo sticks and collide together occasionally, don't get your feet trap in the sticks!  Follow the arrow signs by pressing the indentical direction on the arrow keys as quick as possible, or your feet will be trapped!");
	    instruction.addCommand(back);
	    instruction.setCommandListener(this);
	    
	    // Name input allows at most six characters, and constraint 0 accepts any text.
	    nameBox= new TextBox("Enter your name", "",6,0);
	    nameBox.addCommand(submit);
	    nameBox.setCommandListener(this);  
	    started=true;
	}
	display.setCurrent(gameScreen);
    }
    public void showAbout(){
	display.setCurrent(about);
    }
    public void enterName(){
	display.setCurrent(nameBox);
    }
    public void showForm(){
	display.setCurrent(instruction);
    }
    public void showScore(){
	makeScoreForm();
	display.setCurrent(scoreForm);
    }

    /**
     * Rebuilt on each call so it lists the current five rank entries, which a finished game may
     * have changed.
     */
    private void makeScoreForm(){
	scoreForm= new Form("High scores");
	scoreForm.addCommand(back);
	scoreForm.setCommandListener(this);
	for(int i=0; i<5; i++){
	    scoreForm.append("No "+(i+1)+": "+gameScreen.rankName[i]);
	    scoreForm.append("\n");
	    scoreForm.append("Score: "+gameScreen.rankScore[i]+"\n");
	    scoreForm.append("----------------------\n");
	}
    }
    public void commandAction(Command c, Displayable d){
	if(c==submit){
	    	gameScreen.updateRank(nameBox.getString());
	    	// -100 makes the canvas show a wait message on its next paint and save the ranking on
	    	// the paint after that.
	    	gameScreen.gamestate=-100;
	    	display.setCurrent(gameScreen);
	}else if(c==back){
	    	display.setCurrent(gameScreen);
	}
    }
    protected void pauseApp() {
    }
    protected void destroyApp(boolean unconditional) {
	exit();
    }
    public void exit() {
	display.setCurrent(null);
	notifyDestroyed();
    }
}
