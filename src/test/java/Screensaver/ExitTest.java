/*
 * Starts the MIDlet headless and checks that key 0 leaves the canvas shown with its thread
 * running, while key 5 ends the canvas and repaint threads and removes the MIDlet.
 */
package Screensaver;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void keyZeroKeepsRunningAndAnyOtherKeyEndsTheMIDletAndItsThreads() throws Exception
	{
		Screensaver_2 m=Host.start();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_NUM0);
		Thread.sleep(500);
		assertTrue(m.canvasThread.isAlive());
		assertSame(m.canvas,m.display.getCurrent());
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
		m.canvasThread.join(5000);
		m.canvas.repaintThread.join(5000);
		assertFalse(m.canvasThread.isAlive());
		assertFalse(m.canvas.repaintThread.isAlive());
		// Polls up to 50 times at 100 ms, about five seconds, for the emulator to drop the MIDlet.
		for(int a=0;a<50&&MIDletBridge.getCurrentMIDlet()==m;a++) Thread.sleep(100);
		assertNotSame(m,MIDletBridge.getCurrentMIDlet());
	}
}
