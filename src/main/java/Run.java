/*
 * Drives periodic redraws. run loops forever, sleeping sleepTime ms and then repainting the 128 by 128
 * area of the given canvas, and it returns if the sleep is interrupted.
 */
import javax.microedition.lcdui.Canvas;

public class Run implements Runnable{

       int stop = 0;
       int sleepTime = 1000;

       Canvas mainscreen;

       public Run(Canvas canvas) {
      
          mainscreen = canvas;
       }

       public void run() {

for( ; ; ) {

             // while stopped, skip repainting
             if (stop != 0) {
                  continue;
             }
             try {
                  Thread.sleep(sleepTime);
             } catch (Exception E) { return;}

             mainscreen.repaint( 0, 0, S.screen_width, S.screen_height);
       }
       
       
}
}
