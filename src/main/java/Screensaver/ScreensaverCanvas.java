/*
 * Draws a screensaver: a loading splash until settings load, then a background colour, a centred
 * background image that changes each frame, and optional time and date text drawn with a font or
 * with per-character images. The run loop runs on a separate thread. On its first pass it loads
 * the settings, then it advances the image, repaints and sleeps frameDelay milliseconds until
 * stopped is set. Settings come from the CRLF-separated resource settings.1 through readResource
 * and readToken, which share the resourceText and textPos fields. paint reads the fields that
 * loadSettings fills and calls formatTime, formatDate and glyphIndex to build and lay out the
 * text.
 */
package Screensaver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScreensaverCanvas extends Canvas implements Runnable
{
	int width, height;
	Display display;
	Screensaver_2 midlet;
	Integer spareInteger;
	Long spareLong;
	
	/**
	 * Set by the MIDlet's destroyApp to end run; loaded switches paint from the splash to the full
	 * display and becomes true only after loadSettings completes.
	 */
	boolean stopped=false;
	boolean loaded=false;
	
	String resourceText;
	int textPos;
	
	int bgColor;
	/**
	 * Milliseconds the run loop sleeps per frame; above 30000 a RepaintTimer also refreshes the
	 * clock in between.
	 */
	long frameDelay;
	
	boolean showTime;
	int timeX, timeY;
	int timeAnchorX, timeAnchorY;
	/**
	 * -1 draws the time with a system font and timeColor, 0 draws it from per-character images;
	 * any other value draws no time.
	 */
	int timeStyle;
	int timeColor;
	int timeFontFace, timeFontStyle, timeFontSize;
	Image[] timeImages;
	int timeFormat;
	
	boolean showDate;
	int dateX, dateY;
	int dateAnchorX, dateAnchorY;
	int dateStyle;
	int dateColor;
	int dateFontFace, dateFontStyle, dateFontSize;
	Image[] dateImages;
	int dateFormatIndex;
	
	int imageCount;
	/**
	 * Index into backgroundImages of the image shown; it stays -1 until the first nextImage call,
	 * so no image is drawn before then.
	 */
	int imageIndex;
	Image[] backgroundImages;
	
	RepaintTimer repaintTimer;
	Thread repaintThread;

	/**
	 * Settings are positional: entry 0 is the background colour, 1 the frame delay, 2-11 the time
	 * flag, position, anchors, style and font, 12-21 the same for the date, 22 the time format and
	 * 23 the date format index.
	 */
	void loadSettings()
	{
		// Read settings from the file
		String[] settings=readResource("settings.1");
		// Set the variables
		bgColor=Integer.parseInt(settings[0]);
		frameDelay=Long.parseLong(settings[1]);
		// A flag is on only when its entry is exactly "-1".
		if(settings[2].equals("-1")) showTime=true; else showTime=false;
		timeX=Integer.parseInt(settings[3]);
		timeY=Integer.parseInt(settings[4]);
		timeAnchorX=Integer.parseInt(settings[5]);
		timeAnchorY=Integer.parseInt(settings[6]);
		timeStyle=Integer.parseInt(settings[7]);
		if(timeStyle==-1) {
			timeColor=Integer.parseInt(settings[8]);
			timeFontFace=Integer.parseInt(settings[9]);
			timeFontStyle=Integer.parseInt(settings[10]);
			timeFontSize=Integer.parseInt(settings[11]);
		}
		// Image slots 0-17 follow glyphIndex; a missing file leaves its slot null, and paint skips
		// null glyphs.
		if(timeStyle==0) {
			// Load images
			timeImages=new Image[18];
			for(int a=0;a<=17;a++) {
				try {
					timeImages[a]=Image.createImage("/time/"+a+".png");
				} catch(IOException e) {}
			}
		}
		if(settings[12].equals("-1")) showDate=true; else showDate=false;
		dateX=Integer.parseInt(settings[13]);
		dateY=Integer.parseInt(settings[14]);
		dateAnchorX=Integer.parseInt(settings[15]);
		dateAnchorY=Integer.parseInt(settings[16]);
		dateStyle=Integer.parseInt(settings[17]);
		if(dateStyle==-1) {
			dateColor=Integer.parseInt(settings[18]);
			dateFontFace=Integer.parseInt(settings[19]);
			dateFontStyle=Integer.parseInt(settings[20]);
			dateFontSize=Integer.parseInt(settings[21]);
		}
		if(dateStyle==0) {
			// Load images
			dateImages=new Image[24];
			for(int a=0;a<=17;a++) {
				try {
					dateImages[a]=Image.createImage("/date/"+a+".png");
				} catch(IOException e) {}
			}
		}
		timeFormat=Integer.parseInt(settings[22]);
		dateFormatIndex=Integer.parseInt(settings[23]);
		
		// Load images
		imageCount=0;
		backgroundImages=new Image[100];
		// Loads /0.png, /1.png and so on, stopping at the first missing file, so imageCount counts
		// only the consecutive images from 0, at most 100.
		for(int a=0;a<100;a++) try {backgroundImages[a]=Image.createImage("/"+a+".png");imageCount++;} catch(IOException e) {break;}
		imageIndex=-1;
		
		loaded=true;
	}
	
	public ScreensaverCanvas(Screensaver_2 midlet,Display display)
	{
		this.display=display;
		this.midlet=midlet;
		// Set Full Screen mode if available!
		if(!System.getProperty("microedition.profiles").equals("MIDP-1.0"))
		{
			this.setFullScreenMode(true);
		}
		width=getWidth();
		height=getHeight();
	}
	
	public void paint(Graphics g)
	{
		// Until run has loaded the settings, only a black splash with white text is drawn.
		if(!loaded) {
			g.setColor(0,0,0);g.fillRect(0,0,width,height);
			g.setColor(255,255,255);
			g.drawString("Screensaver",width/2,2,Graphics.TOP|Graphics.HCENTER);
			g.drawString("http://screensaver.example",width/2,20,Graphics.TOP|Graphics.HCENTER);
		}
		else {
			g.setColor(bgColor);
			// Re-sets the colour with red and blue swapped, so colours in the settings are stored
			// blue-first: a value of 0x0000FF paints red.
			g.setColor(g.getBlueComponent(),g.getGreenComponent(),g.getRedComponent());
			g.fillRect(0,0,width,height);
			// Centres the image by moving its top-left corner back by half its size.
			if(imageCount>0&&imageIndex>=0) g.drawImage(
				backgroundImages[imageIndex],
				width/2-backgroundImages[imageIndex].getWidth()/2,
				height/2-backgroundImages[imageIndex].getHeight()/2,
				Graphics.TOP|Graphics.LEFT
			);
			
			// Show time
			if(showTime) {
				String timeStr = formatTime(new Date().getTime());
				if(timeStyle==-1) {
					g.setFont(Font.getFont(timeFontFace,timeFontStyle,timeFontSize));
					g.setColor(timeColor);
					g.setColor(g.getBlueComponent(),g.getGreenComponent(),g.getRedComponent());
					g.drawString(timeStr,timeX,timeY,timeAnchorX|timeAnchorY);
				}
				// Two passes: the first sums the widths of the available glyphs so horizontal
				// anchoring can use the full width, e.g. HCENTER at timeX 120 with 80 pixels of
				// glyphs starts at 80; the second draws left to right and aligns each glyph
				// vertically by its own height.
				if(timeStyle==0) {
					// Calculate length
					int imageWidth=0;
					for(int a=0;a<timeStr.length();a++) {
						if(timeImages[glyphIndex(timeStr.charAt(a))]!=null)
							imageWidth+=timeImages[glyphIndex(timeStr.charAt(a))].getWidth();
					}
					// Draw
					int X=0;
					int Y=0;
					if(timeAnchorX==Graphics.HCENTER) {
						X=timeX-imageWidth/2;
					}
					if(timeAnchorX==Graphics.LEFT) {
						X=timeX;
					}
					if(timeAnchorX==Graphics.RIGHT) {
						X=timeX-imageWidth;
					}
					for(int a=0;a<timeStr.length();a++) {
						if(timeImages[glyphIndex(timeStr.charAt(a))]!=null) {
							if(timeAnchorY==Graphics.VCENTER) Y=timeY-timeImages[glyphIndex(timeStr.charAt(a))].getHeight()/2;
							if(timeAnchorY==Graphics.TOP) Y=timeY;
							if(timeAnchorY==Graphics.BOTTOM) Y=timeY-timeImages[glyphIndex(timeStr.charAt(a))].getHeight();
							g.drawImage(
								timeImages[glyphIndex(timeStr.charAt(a))],
								X,
								Y,
								Graphics.TOP|Graphics.LEFT
							);
							X+=timeImages[glyphIndex(timeStr.charAt(a))].getWidth();
						}
					}
				}
			}
			// Show date
			if(showDate) {
				String dateStr = formatDate(new Date().getTime());
				if(dateStyle==-1) {
					g.setFont(Font.getFont(dateFontFace,dateFontStyle,dateFontSize));
					g.setColor(dateColor);
					g.setColor(g.getBlueComponent(),g.getGreenComponent(),g.getRedComponent());
					g.drawString(dateStr,dateX,dateY,dateAnchorX|dateAnchorY);
				}
				// Same two-pass glyph layout as the time, driven by the date fields.
				if(dateStyle==0) {
					// Calculate length
					int imageWidth=0;
					for(int a=0;a<dateStr.length();a++) {
						if(dateImages[glyphIndex(dateStr.charAt(a))]!=null)
							imageWidth+=dateImages[glyphIndex(dateStr.charAt(a))].getWidth();
					}
					// Draw
					int X=0;
					int Y=0;
					if(dateAnchorX==Graphics.HCENTER) {
						X=dateX-imageWidth/2;
					}
					if(dateAnchorX==Graphics.LEFT) {
						X=dateX;
					}
					if(dateAnchorX==Graphics.RIGHT) {
						X=dateX-imageWidth;
					}
					for(int a=0;a<dateStr.length();a++) {
						if(dateImages[glyphIndex(dateStr.charAt(a))]!=null) {
							if(dateAnchorY==Graphics.VCENTER) Y=dateY-dateImages[glyphIndex(dateStr.charAt(a))].getHeight()/2;
							if(dateAnchorY==Graphics.TOP) Y=dateY;
							if(dateAnchorY==Graphics.BOTTOM) Y=dateY-dateImages[glyphIndex(dateStr.charAt(a))].getHeight();
							g.drawImage(
								dateImages[glyphIndex(dateStr.charAt(a))],
								X,
								Y,
								Graphics.TOP|Graphics.LEFT
							);
							X+=dateImages[glyphIndex(dateStr.charAt(a))].getWidth();
						}
					}
				}
			}
		}
	}
	
	// Maps a character to the index of its image
	int glyphIndex(char c)
	{
		// Indices match the file names /time/N.png and /date/N.png loaded in loadSettings and
		// cover every character formatTime and formatDate can produce.
		if(c=='0') return 0;
		if(c=='1') return 1;
		if(c=='2') return 2;
		if(c=='3') return 3;
		if(c=='4') return 4;
		if(c=='5') return 5;
		if(c=='6') return 6;
		if(c=='7') return 7;
		if(c=='8') return 8;
		if(c=='9') return 9;
		if(c=='.') return 10;
		if(c==':') return 11;
		if(c=='/') return 12;
		if(c=='-') return 13;
		if(c=='A') return 14;
		if(c=='P') return 15;
		if(c=='M') return 16;
		if(c==' ') return 17;
			
		return -1;
	}
	
	public void run()
	{
		while (!stopped) {
			// Settings are loaded here on the canvas thread, so the splash stays up while the
			// resource and images are read.
			if(!loaded) {
				loadSettings();
				// With long frame delays the clock would update too rarely, so a timer thread
				// repaints every 30 seconds in between.
				if(frameDelay>30000) {
					repaintTimer=new RepaintTimer(this);
					repaintThread=new Thread(repaintTimer);repaintThread.start();
				}
			}
			nextImage();
			repaint();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}
	
	void nextImage() {
		imageIndex++;
		// Wraps past the last image, e.g. with 3 images index 2 becomes 0; with no images the
		// index stays 0 and paint skips drawing.
		if(imageIndex>imageCount-1) imageIndex=0;
	}
	
	void previousImage() {
		imageIndex--;
		// Wraps below 0 to the last image.
		if(imageIndex<0) imageIndex=imageCount-1;
	}
	
	String formatTime(long t)
	{
		String r="";
		// A zero timestamp yields an empty string.
		if(t==0) return r;
		Calendar c=Calendar.getInstance();
		c.setTime(new Date(t));
		
		// HOUR_OF_DAY runs 0-23 and HOUR 0-11, shown as 12 for 0; at 9:05 pm, format 0 gives "21:05"
		// and format 1 gives "09:05 PM". Unknown formats give "".
		String h1=""+c.get(Calendar.HOUR_OF_DAY);
    	String h2=""+((c.get(Calendar.HOUR)+11)%12+1);
    	String m=""+c.get(Calendar.MINUTE);
    	String pm="";
    	int ampm=c.get(Calendar.AM_PM);
    	if(ampm==Calendar.AM) pm="AM"; else pm="PM";
    	
    	while (h1.length()<2) h1="0"+h1;
    	while (h2.length()<2) h2="0"+h2;
    	while (m.length()<2) m="0"+m;
    	
    	// Formats 2 and 3 match 0 and 1 but use a dot instead of the colon.
    	if(timeFormat==0) r=h1+":"+m;
    	if(timeFormat==1) r=h2+":"+m+" "+pm;
    	if(timeFormat==2) r=h1+"."+m;
    	if(timeFormat==3) r=h2+"."+m+" "+pm;
    	return r;
	}
	
	String formatDate(long t) {
		String r="";
		Calendar c=Calendar.getInstance();
		c.setTime(new Date(t));
		
    	// Day and month are padded to two digits and the year is not; day 5 of the third month
    	// gives 05.03.y for format 0, y-03-05 for format 4 and 05.03. for format 5, while unknown
    	// indices give an empty string.
    	String d=""+c.get(Calendar.DATE);
    	String mo=""+(c.get(Calendar.MONTH)+1);
    	String y=""+c.get(Calendar.YEAR);
    	
    	while (d.length()<2) d="0"+d;
    	while (mo.length()<2) mo="0"+mo;
    	
    	if(dateFormatIndex==0) r=d+"."+mo+"."+y;
    	if(dateFormatIndex==1) r=mo+"/"+d+"/"+y;
    	if(dateFormatIndex==2) r=d+"/"+mo+"/"+y;
    	if(dateFormatIndex==3) r=y+"."+mo+"."+d;
    	if(dateFormatIndex==4) r=y+"-"+mo+"-"+d;
    	if(dateFormatIndex==5) r=d+"."+mo+".";
    	
    	return r;
	}
	
	String[] readResource(String sr)
	{
		boolean resourceNotFound=false;
		// Holds at most 50000 lines before they are copied into an array of the exact count.
		String[] permaLines=new String[50000]; // Result
		int permaN=0; // Number of lines read so far

		// Load the resourceText with resource contents
		try {
			InputStream is = this.getClass().getResourceAsStream("/"+sr);
			// Read to the end of the stream, as available() may report less than the full size.
			ByteArrayOutputStream o=new ByteArrayOutputStream();
			for(int n=is.read();n!=-1;n=is.read()) o.write(n);
			byte[] b=o.toByteArray();
			// Bytes are decoded with the platform's default encoding.
			resourceText=new String(b);
			is.close();
			b=null;
		} catch(Exception e) {
			// Any failure, including a missing resource, makes the method return null.
			resourceNotFound=true;
		}
		
		// If succeeded (resource found)...
		if(resourceNotFound==false) {
			// Split into lines; on input, resourceText has the whole of the resource
			textPos=0; // Used by readToken()
			// Each readToken call consumes one line plus its terminating CRLF and advances
			// textPos.
			for(;textPos<resourceText.length()-1;) {
				permaLines[permaN]=readToken();
				permaN++;
			}
			String[] result=new String[permaN];
			for(int a=0;a<permaN;a++) result[a]=permaLines[a];
			// Clean

			permaLines=null;
			resourceText=null;
			return result;
		}
		
		resourceText=null;
		return null;
	}
	
	String readToken()
	{
		String token="";
		// Collects characters up to the next carriage return, then skips two characters for the
		// CRLF; e.g. "12\r\n34\r\n" yields "12" with textPos 4, then "34" with textPos 8, which
		// ends the loop in readResource.
		char c=resourceText.charAt(textPos);
		while((c!='\r')&&(textPos<resourceText.length()-2)) {
			token+=c;
			textPos++;
			c=resourceText.charAt(textPos);
		}
		// Eat CRLF
		textPos++;textPos++;
		return token;
	}

	protected void keyPressed(int keyCode)
	{
		// Any key except 0 exits the MIDlet.
		if(keyCode!=Canvas.KEY_NUM0) midlet.exitApp();
	}
}
