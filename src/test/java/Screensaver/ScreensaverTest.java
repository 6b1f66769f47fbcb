/*
 * Starts one headless MIDlet for the whole class and checks its canvas mostly by painting it
 * off-screen and reading pixels. Every test shares the static MIDlet and canvas, so state one test
 * changes, such as the slideshow index, carries into later tests.
 */
package Screensaver;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/**
 * The jobs of the running screensaver, on the test settings.1: glyph clock (12-hour, right and bottom
 * anchors), glyph date (MM/DD/YYYY, centre anchors), a frame delay over 30 s and two backgrounds, in a
 * zone five hours east of UTC.
 */
public class ScreensaverTest
{
	static Screensaver_2 m;
	static ScreensaverCanvas c;

	@BeforeClass
	public static void start() throws Exception
	{
		// Set before the MIDlet starts, so the zone is already in force when the canvas loads and
		// formats; Calendar.getInstance in this class uses it too.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		m=Host.start();
		c=m.canvas;
	}

	@Test
	public void startShowsCanvasFullScreenAndSplashUntilLoaded()
	{
		assertSame(c,m.display.getCurrent());
		assertTrue(m.canvasThread.isAlive());
		assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(),c.height);
		// A new, unloaded canvas paints the splash: the last pixel is black and the top 30 rows
		// hold over twenty white pixels.
		int[] px=Host.paint(new ScreensaverCanvas(m,m.display));
		assertEquals(0,px[px.length-1]);
		int white=0;
		for(int a=0;a<c.width*30;a++) if(px[a]==0xFFFFFF) white++;
		assertTrue(white>20);
	}

	@Test
	public void pauseAndResumeKeepTheOneCanvasAndItsThread() throws Exception
	{
		Thread t=m.canvasThread;
		MIDletBridge.getMIDletAccess(m).pauseApp();
		MIDletBridge.getMIDletAccess(m).startApp();
		assertSame(c,m.canvas);
		assertSame(t,m.canvasThread);
		assertSame(c,m.display.getCurrent());
	}

	@Test
	public void settingsLoadIntoEveryFieldAndBackgroundIsDrawnWithRedAndBlueSwapped()
	{
		assertTrue(c.loaded);
		assertEquals(0x102030,c.bgColor);
		assertEquals(31000,c.frameDelay);
		assertTrue(c.showTime&&c.showDate);
		// In MIDP, anchor 8 is RIGHT, 32 BOTTOM, 1 HCENTER and 2 VCENTER.
		assertArrayEquals(new int[]{100,50,8,32,0,60,100,1,2,0,1,1},new int[]{c.timeX,c.timeY,c.timeAnchorX,c.timeAnchorY,c.timeStyle,
			c.dateX,c.dateY,c.dateAnchorX,c.dateAnchorY,c.dateStyle,c.timeFormat,c.dateFormatIndex});
		assertEquals(0x302010,Host.paint(c)[0]);
	}

	@Test
	public void slideshowDrawsEachImageCentredAndWrapsToTheFirst()
	{
		assertEquals(2,c.imageCount);
		// Row height/2, column width/2; on a 240x320 screen that is 160*240+120=38520.
		int centre=(c.height/2)*c.width+c.width/2;
		c.imageIndex=0;
		assertEquals(0xFF0000,Host.paint(c)[centre]);
		c.nextImage();
		assertEquals(0x00FF00,Host.paint(c)[centre]);
		// With two images, the second step wraps back to index 0.
		c.nextImage();
		assertEquals(0xFF0000,Host.paint(c)[centre]);
	}

	/**
	 * Paints until the text is the same before and after, and checks each glyph of it: the clock is
	 * anchored right and bottom, the date centred both ways.
	 */
	void assertGlyphs(boolean time,int x0,int y,int colourShift)
	{
		String s;
		int[] px;
		do {
			s=time?c.formatTime(now()):c.formatDate(now());
			px=Host.paint(c);
		} while(!s.equals(time?c.formatTime(now()):c.formatDate(now())));
		if(time) assertTrue(s,s.endsWith("AM")||s.endsWith("PM"));
		// One pixel per glyph: "10:05 AM" at x0=100 starts at 92, and a 10-character date at 60
		// starts at 55.
		int x=x0-(time?s.length():s.length()/2);
		for(int a=0;a<s.length();a++,x++) {
			// Glyph n is expected to be n%3+1 pixels high, so n=4 gives 2.
			int n=c.glyphIndex(s.charAt(a)), h=n%3+1;
			int top=time?y-h:y-h/2;
			// Shift 16 puts the value in red and shift 8 in green; n=4 gives 50<<16=0x320000.
			int colour=(10*n+10)<<colourShift;
			assertEquals(s+" at "+a,colour,px[top*c.width+x]);
			assertEquals(s+" at "+a,colour,px[(top+h-1)*c.width+x]);
			assertNotEquals(s+" at "+a,colour,px[(top-1)*c.width+x]);
		}
	}

	long now()
	{
		return new Date().getTime();
	}

	@Test
	public void twelveHourClockIsDrawnInGlyphImagesRightAndBottomAnchored()
	{
		assertGlyphs(true,100,50,16);
		Calendar k=Calendar.getInstance();
		// Hour of day 12 must read 12, not 0.
		k.set(Calendar.HOUR_OF_DAY,12);k.set(Calendar.MINUTE,5);
		assertEquals("12:05 PM",c.formatTime(k.getTime().getTime()));
	}

	@Test
	public void dateWithSlashesIsDrawnInGlyphImagesCentred()
	{
		assertTrue(c.formatDate(now()).indexOf('/')>0);
		assertGlyphs(false,60,100,8);
	}

	@Test
	public void clockAndDateInSystemFontUseTheirSwappedColours()
	{
		ScreensaverCanvas f=new ScreensaverCanvas(m,m.display);
		f.loadSettings();
		// Blue is set so that, once red and blue are swapped, the clock pixels come out as pure
		// red.
		f.timeStyle=-1;f.timeColor=0x0000FF;f.timeAnchorX=Graphics.LEFT;f.timeAnchorY=Graphics.TOP;
		f.timeFontSize=Font.SIZE_LARGE;
		f.dateStyle=-1;f.dateColor=0x00FF00;f.dateAnchorY=Graphics.TOP;
		// No images, so nothing is drawn over the text.
		f.imageCount=0;
		int[] px=Host.paint(f);
		int red=0, green=0;
		// Time is anchored left-top at (100,50), so its text lies right of x=100 from y=50.
		for(int y=50;y<70;y++) for(int x=100;x<f.width;x++) if(px[y*f.width+x]==0xFF0000) red++;
		// Green is unchanged by the swap; the date stays horizontally centred, so the whole row
		// width is searched.
		for(int y=100;y<120;y++) for(int x=0;x<f.width;x++) if(px[y*f.width+x]==0x00FF00) green++;
		assertTrue(red>10);
		assertTrue(green>10);
	}

	@Test
	public void longFrameDelayStartsTheThirtySecondRepaintTimer()
	{
		// The loaded frame delay, 31000 ms, is over 30 s.
		assertNotNull(c.repaintTimer);
		assertTrue(c.repaintThread.isAlive());
	}
}
