package Screensaver;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Screensaver_2 extends MIDlet {
	Integer spareInteger = null;

	Display display;
	ScreensaverCanvas canvas;
	Thread canvasThread;
	
    public Screensaver_2() {}

    public void initialize() {
    }
    
    public void startApp() {
    	display = Display.getDisplay(this);
    	// On resume the canvas and its thread from the first start go on.
    	if(canvas!=null) {display.setCurrent(canvas);return;}
    	canvas = new ScreensaverCanvas(this, display);
    	display.setCurrent(canvas);
    	// The canvas runs on its own thread so settings loading and the frame loop never block
    	// startApp.
    	canvasThread=new Thread(canvas);canvasThread.start();
    }

    public void destroyApp(boolean unconditional) {
    	// Ends the canvas loop and the repaint timer, waking both from their sleep.
    	canvas.stopped=true;canvasThread.interrupt();
    	if(canvas.repaintTimer!=null) {canvas.repaintTimer.stopRequested=true;canvas.repaintThread.interrupt();}
    }
    
    public void pauseApp() {
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
