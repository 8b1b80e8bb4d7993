/*
 * Holds one Sound built from the START byte table; start reloads that data and plays it once, only
 * while ok is true.
 */
import com.nokia.mid.sound.Sound;

public class Nsound{
    Sound sound01;
    /**
     * Toggled by the game's sound menu item.
     */
    boolean ok=true;	    
    private static final byte START[]={(byte)2,(byte)74,(byte)58,(byte)89,(byte)65,(byte)-67,(byte)-83,(byte)-107,(byte)-55,(byte)-92,(byte)12,(byte)2,(byte)10,(byte)-119,(byte)83,(byte)84,(byte)73,(byte)-118,(byte)4,(byte)0,(byte)82,(byte)48,(byte)1,(byte)72,(byte)0};
		    
    public Nsound(){
	sound01= new Sound(START,1);
    }

    public boolean getState(){
        if (sound01.getState() == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    public void start(){
       	sound01.init(START,1);
       	if (ok)sound01.play(1);
    }    
}
