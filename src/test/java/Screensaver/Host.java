package Screensaver;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window, as the host starts it, and paints its canvas.
 */
class Host
{
	static Screensaver_2 start() throws Exception
	{
		Headless.main(new String[]{"--appclassloader","system","Screensaver.Screensaver_2"});
		for(int a=0;a<100&&!(MIDletBridge.getCurrentMIDlet() instanceof Screensaver_2&&((Screensaver_2)MIDletBridge.getCurrentMIDlet()).canvas.loaded);a++) Thread.sleep(100);
		return (Screensaver_2)MIDletBridge.getCurrentMIDlet();
	}

	/** Paints c as the host would and returns its pixels, 0xRRGGBB, row by row. */
	static int[] paint(ScreensaverCanvas c)
	{
		Image i=Image.createImage(c.width,c.height);
		c.paint(i.getGraphics());
		int[] px=new int[c.width*c.height];
		i.getRGB(px,0,c.width,0,0,c.width,c.height);
		for(int a=0;a<px.length;a++) px[a]&=0xFFFFFF;
		return px;
	}
}
