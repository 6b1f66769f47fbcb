/*
 * Repaints the given canvas every 30 seconds on its own thread until stopRequested is set.
 */
package Screensaver;

class RepaintTimer implements Runnable
{
	boolean stopRequested=false;
	ScreensaverCanvas canvas;
	
	public RepaintTimer(ScreensaverCanvas c)
	{
		canvas=c;
	}
	
	public void run()
	{
		while(!stopRequested) {
			canvas.repaint();
			try {
				Thread.sleep(30000);
			} catch(InterruptedException e) {}
		}
	}
}
