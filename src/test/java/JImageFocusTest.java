/*
 * Drives the JImageFocus applet without a browser. applet() wraps it in a proxy stub and context:
 * parameters come from m_Params, both bases are one fixed URL, and every show call is recorded in
 * m_Shown. behind() writes the fields a passed licence check would leave, and navigated() adds the
 * bar or skin images before one ProcessPixelJob draws the back buffer. Each test sets parameters
 * or fields first, then feeds mouse events or start/stop, and checks pixels of m_BackRGBBuffer,
 * m_Ratio, m_MX or the recorded calls.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

// every job but the licence gate begins behind the check: the state init() sets once it has passed
public class JImageFocusTest {
	/**
	 * Opaque ARGB colours; the button images are filled with GREY, OVER or BLUE, so a single pixel
	 * shows which button state was drawn.
	 */
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREY = 0xff808080, OVER = 0xff6080e0;
	/**
	 * Entries are "status text" for one-argument calls and "url target" for two, in call order, so
	 * tests compare whole lists.
	 */
	List<String> m_Shown = new ArrayList<String>();   // showDocument and showStatus calls
	/**
	 * Read only when the applet asks, so a test may fill it before init(); a missing key gives
	 * null.
	 */
	Map<String,String> m_Params = new HashMap<String,String>();

	// the applet in a host of the test's own, served from http://localhost/web/
	JImageFocus applet(int w,int h) throws Exception {
		final URL base = new URL("http://localhost/web/");
		// Any method whose name starts with show is logged: one argument is taken as showStatus,
		// two as showDocument with a target.
		final AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[]{AppletContext.class},
			(p,m,args) -> { if (m.getName().startsWith("show")) m_Shown.add(args.length==1 ? "status "+args[0] : args[0]+" "+args[1]); return null; });
		AppletStub stub = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[]{AppletStub.class},
			(p,m,args) -> {
				switch (m.getName()) {
				case "getParameter": return m_Params.get(args[0]);
				case "getDocumentBase": case "getCodeBase": return base;
				case "getAppletContext": return context;
				// Reports the applet active; other stub methods, such as appletResize, just return
				// null.
				case "isActive": return true;
				default: return null;
				}
			});
		JImageFocus a = new JImageFocus();
		// The stub is attached before any call that reads parameters, bases or the context.
		a.setStub(stub);
		a.setSize(w,h);
		return a;
	}

	// what init() sets once the licence check has passed, with a source image of sw x sh
	JImageFocus behind(int w,int h,int[] src,int sw,int sh) throws Exception {
		JImageFocus a = applet(w,h);
		// init() is never called here, so its licence test and image loading are skipped and these
		// fields stand as it would leave them.
		a.m_Auth = 1;
		a.m_width = w; a.m_height = h;
		// src holds sw*sh pixels, row by row, and is the source the scaler reads.
		a.m_SrcRGBBuffer = src; a.m_SrcWidth = sw; a.m_SrcHeight = sh;
		a.m_filetype = 1;
		a.m_Ratio = 1;
		// The back buffer is w*h pixels; the animated MemoryImageSource reads it directly, so
		// redraws only rewrite the array.
		a.m_BackRGBBuffer = new int[w*h];
		a.m_BackMemoryImage = new MemoryImageSource(w,h,a.m_BackRGBBuffer,0,w);
		a.m_BackMemoryImage.setAnimated(true);
		return a;
	}

	// with the bar (style 1) or the skin (style 0), as init() places them
	JImageFocus navigated(int w,int h,int style) throws Exception {
		// The 4x4 source is all red, so any pixel not covered by a button reads red.
		JImageFocus a = behind(w,h,fill(4*4,RED),4,4);
		a.m_bNavigate = 1;
		a.m_style = style;
		if (style==1) {
			a.m_BarNormal = fill(210*30,GREY); a.m_BarDown = fill(210*30,OVER);
			// The 210x30 bar is centred across the width and rests on the bottom edge; for 400x300
			// it starts at x 95, y 270.
			a.m_NavX = (w-210)/2; a.m_NavY = h-30;
		} else {
			a.m_NavBtnNormal = fill(50*68,GREY); a.m_NavBtnOver = fill(50*68,OVER); a.m_NavBtnDown = fill(50*68,BLUE);
			// An opaque black first pixel lets the skin test check that black is left out and the
			// image shows through.
			a.m_NavBtnNormal[0] = 0xff000000;
			// The 50x68 skin keeps a 7-pixel margin from the right and bottom; for 200x200 it
			// starts at 143, 125.
			a.m_NavX = w-50-7; a.m_NavY = h-68-7;
		}
		a.ProcessPixelJob();
		return a;
	}

	static int[] fill(int n,int rgb) {
		int[] b = new int[n];
		Arrays.fill(b,rgb);
		return b;
	}

	/**
	 * Compares blue, green and red in turn, each within 3 of the expected value, and ignores
	 * alpha; a failure message shows the actual colour in hex.
	 */
	static void assertRGB(int expected,int actual) {
		for (int s=0;s<24;s+=8)
			assertEquals(Integer.toHexString(actual),(expected>>s)&0xff,(actual>>s)&0xff,3);
	}

	static MouseEvent mouse(JImageFocus a,int id,int x,int y) {
		return new MouseEvent(a,id,0,0,x,y,1,false);
	}

	static void click(JImageFocus a,int x,int y) {
		a.mousePressed(mouse(a,MouseEvent.MOUSE_PRESSED,x,y));
		a.mouseReleased(mouse(a,MouseEvent.MOUSE_RELEASED,x,y));
	}

	@Test
	public void licenceGateRefusesAKeyThatNamesNoDomain() throws Exception {
		m_Params.put("auth","AjYk");
		JImageFocus a = applet(200,100);
		a.init();
		assertEquals(0,a.m_Auth);
		assertNull(a.m_BackRGBBuffer);
		// Even when refused, the whole area works as a link: it shows the hand cursor, and a click
		// opens the vendor page in a new window.
		a.mouseEntered(mouse(a,MouseEvent.MOUSE_ENTERED,5,5));
		assertEquals(Cursor.HAND_CURSOR,a.getCursor().getType());
		a.mouseClicked(mouse(a,MouseEvent.MOUSE_CLICKED,5,5));
		assertEquals(List.of("http://www.vendor.example/ImageFocus _blank"),m_Shown);
		BufferedImage shot = new BufferedImage(200,100,BufferedImage.TYPE_INT_RGB);
		a.update(shot.getGraphics());
		boolean text = false;
		// The message is found as any black pixel in the band where the text is drawn, not by
		// matching glyphs.
		for (int x=10;x<150;x++) for (int y=8;y<22;y++) text |= shot.getRGB(x,y)==0xff000000;
		assertTrue("UnAuthorized Domain is drawn",text);
	}

	@Test
	public void licenceRules() throws Exception {
		JImageFocus a = new JImageFocus();
		byte[] page = a.makeCstyleString("http://www.Site.com:8080/web/page.html");
		// Host case and port do not matter here: Site.com on port 8080 matches site.com.
		assertEquals(1,a.check_auth(page,a.makeCstyleString("other.org;site.com")));
		assertEquals(0,a.check_auth(page,a.makeCstyleString("other.org;site.net")));
		assertEquals(0,a.check_auth(page,a.makeCstyleString("other.org[;site.com")));
		// An entry with a path matches only pages under that path.
		assertEquals(1,a.check_auth(page,a.makeCstyleString("www.site.com/web")));
		assertEquals(0,a.check_auth(page,a.makeCstyleString("www.site.com/img")));
		assertEquals(1,a.check_expire(a.makeCstyleString("site.com[expire=20000101")));
		assertEquals(0,a.check_expire(a.makeCstyleString("site.com[expire=29991231")));
		assertEquals(0,a.check_expire(a.makeCstyleString("site.com")));
		assertEquals(2,a.check_level(a.makeCstyleString("site.com[lvl=2")));
		assertEquals(0,a.check_level(a.makeCstyleString("site.com")));
	}

	@Test
	public void stillImageIsScaledIntoTheArea() throws Exception {
		// 4x4, red above blue, doubled: bilinear, blended between the rows
		int[] src = fill(16,BLUE);
		// The top two rows are red and the bottom two blue; at 8x8, row 3 falls between them and
		// blends to 0x80 red and 0x80 blue.
		Arrays.fill(src,0,8,RED);
		JImageFocus a = behind(8,8,src,4,4);
		a.ProcessPixelJob();
		assertRGB(RED,a.m_BackRGBBuffer[0]);
		assertRGB(0xff800080,a.m_BackRGBBuffer[3*8]);
		assertRGB(BLUE,a.m_BackRGBBuffer[7*8+7]);
		// 4x2048 into 8x8: still bilinear, the tall source's steps in range
		src = fill(4*2048,BLUE);
		Arrays.fill(src,0,4*1024,RED);
		a = behind(8,8,src,4,2048);
		a.ProcessPixelJob();
		assertRGB(RED,a.m_BackRGBBuffer[0]);
		assertRGB(BLUE,a.m_BackRGBBuffer[7*8+7]);
		// 20x20 into 4x4: box average
		src = fill(400,BLUE);
		// The top ten rows are red. Five source rows feed each output row, so the first output row
		// averages only red and the last only blue.
		Arrays.fill(src,0,200,RED);
		a = behind(4,4,src,20,20);
		a.ProcessPixelJob();
		assertRGB(RED,a.m_BackRGBBuffer[0]);
		assertRGB(BLUE,a.m_BackRGBBuffer[15]);
	}

	@Test
	public void animatedGifLoopsThroughItsFrames() throws Exception {
		// A two-frame GIF, red then blue, written to a temp file; repeat 0 makes it loop forever.
		File gif = new File(Files.createTempDirectory("gif").toFile(),"ANIM.GIF");
		AnimatedGifEncoder enc = new AnimatedGifEncoder();
		enc.start(gif.getPath());
		enc.setRepeat(0);
		enc.setDelay(0);   // counts 100 ms
		for (int rgb : new int[]{RED,BLUE}) {
			BufferedImage frame = new BufferedImage(4,4,BufferedImage.TYPE_INT_RGB);
			frame.setRGB(0,0,4,4,fill(16,rgb),0,4);
			enc.addFrame(frame);
		}
		enc.finish();
		// No still source is given: once m_filetype is 2, frames come from the decoder.
		JImageFocus a = behind(8,8,null,4,4);
		a.m_GifDecoder = new GifDecoder();
		a.m_GifDecoder.read(gif.toURI().toURL().toString());
		assertEquals(2,a.m_GifDecoder.getFrameCount());
		a.m_filetype = 2;
		a.m_GifMaxTime = 200;
		// The first frame is drawn before start(). After start(), the thread must turn the corner
		// blue and then red again, within two seconds each.
		a.ProcessPixelJob();
		assertRGB(RED,a.m_BackRGBBuffer[0]);
		a.start();
		for (int rgb : new int[]{BLUE,RED}) {
			long end = System.currentTimeMillis()+2000;
			while ((a.m_BackRGBBuffer[0]&0xffffff)!=(rgb&0xffffff) && System.currentTimeMillis()<end) Thread.sleep(10);
			assertRGB(rgb,a.m_BackRGBBuffer[0]);
		}
		a.stop();
	}

	@Test
	public void linkOpensInItsTarget() throws Exception {
		JImageFocus a = behind(8,8,fill(16,RED),4,4);
		a.m_link = new URL("http://localhost/next.html");
		// Hovering puts the link in the status bar. With m_target unset, a click opens it in
		// _blank; after m_target is set, in that frame.
		a.mouseEntered(mouse(a,MouseEvent.MOUSE_ENTERED,1,1));
		assertEquals(Cursor.HAND_CURSOR,a.getCursor().getType());
		a.mouseClicked(mouse(a,MouseEvent.MOUSE_CLICKED,1,1));
		a.m_target = "main";
		a.mouseClicked(mouse(a,MouseEvent.MOUSE_CLICKED,1,1));
		assertEquals(List.of("status http://localhost/next.html","http://localhost/next.html _blank","http://localhost/next.html main"),m_Shown);
	}

	@Test
	public void barZoomsHomesAndOpensAbout() throws Exception {
		JImageFocus a = navigated(400,300,1);
		// y is ten rows into the bar. Offsets along it pick the buttons: 10 zooms out, 40 zooms
		// in, 85 goes home, 150 opens the vendor page.
		int x = a.m_NavX, y = a.m_NavY+10;
		a.mouseMoved(mouse(a,MouseEvent.MOUSE_MOVED,x+40,y));
		// Hovering draws only the button under the mouse with the OVER image; the one 50 pixels on
		// stays GREY.
		assertEquals(OVER,a.m_BackRGBBuffer[y*400+x+40]);
		assertEquals(GREY,a.m_BackRGBBuffer[y*400+x+90]);
		click(a,x+40,y);
		assertEquals(1.2,a.m_Ratio,1e-9);
		click(a,x+10,y);
		assertEquals(1,a.m_Ratio,1e-9);
		click(a,x+40,y);
		click(a,x+40,y);
		// dragged near the top, then zoomed out: the area above the bar is drawn to its first row
		a.mouseMoved(mouse(a,MouseEvent.MOUSE_MOVED,100,100));
		a.mouseDragged(mouse(a,MouseEvent.MOUSE_DRAGGED,100,133));
		// The corner is cleared after the drag, so the redraw after zooming out must paint it
		// again.
		a.m_BackRGBBuffer[0] = 0;
		click(a,x+10,y);
		assertRGB(RED,a.m_BackRGBBuffer[0]);
		click(a,x+85,y);
		// Home sets the ratio to exactly 1, unlike zoom out, which only comes back within
		// rounding.
		assertEquals(1,a.m_Ratio,0);
		click(a,x+150,y);
		assertEquals(List.of("http://www.vendor.example/ImageFocus _blank"),m_Shown);
	}

	@Test
	public void skinZoomsAndPansToTheEdge() throws Exception {
		JImageFocus a = navigated(200,200,0);
		int x = a.m_NavX, y = a.m_NavY;
		a.mouseMoved(mouse(a,MouseEvent.MOUSE_MOVED,0,0));
		assertEquals(RED,a.m_BackRGBBuffer[y*200+x]);   // black is transparent
		assertEquals(GREY,a.m_BackRGBBuffer[y*200+x+1]);
		click(a,x+20,y+18);
		assertEquals(1.2,a.m_Ratio,1e-9);
		// At 1.2, the 200-pixel area shows 240 pixels of image, so five right clicks stop at -20.
		for (int i=0;i<5;i++) click(a,x+35,y+20);   // right, until the image's edge
		assertEquals(-20,a.m_MX,0);
		click(a,x+20,y+60);
		assertEquals(0,a.m_MX,0);
	}

	@Test
	public void dragPansWhileZoomedAndStopsAtTheEdge() throws Exception {
		JImageFocus a = navigated(200,200,0);
		a.m_Ratio = 2;
		a.mouseMoved(mouse(a,MouseEvent.MOUSE_MOVED,100,100));
		// At ratio 2, a 30-pixel drag moves m_MX by 30. A drag that would pass the edge leaves
		// m_MX where it was, not clamped.
		a.mouseDragged(mouse(a,MouseEvent.MOUSE_DRAGGED,130,100));
		assertEquals(30,a.m_MX,0);
		a.mouseDragged(mouse(a,MouseEvent.MOUSE_DRAGGED,300,100));
		assertEquals(30,a.m_MX,0);
	}

	@Test
	public void heldButtonRepeatsUntilStop() throws Exception {
		JImageFocus a = navigated(400,300,1);
		a.start();
		// The zoom-in button is pressed but never released; the running thread repeats it until
		// the ratio passes 1.3, more than one step.
		a.mousePressed(mouse(a,MouseEvent.MOUSE_PRESSED,a.m_NavX+40,a.m_NavY+10));
		long end = System.currentTimeMillis()+3000;
		while (a.m_Ratio<1.3 && System.currentTimeMillis()<end) Thread.sleep(10);
		assertTrue(a.m_Ratio>1.3);
		// The thread is kept before stop(); once it has ended, the ratio must stay fixed, so the
		// held press no longer repeats.
		Thread t = a.thread;
		a.stop();
		t.join(1000);
		assertFalse(t.isAlive());
		double ratio = a.m_Ratio;
		Thread.sleep(200);
		assertEquals(ratio,a.m_Ratio,0);
	}
}
