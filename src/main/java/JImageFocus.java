/*
 * Displays a JPEG, PNG or animated GIF scaled into an ARGB pixel buffer, with optional zoom and
 * pan controls drawn over it, after checking an "auth" parameter against the page's own address.
 * init base64-decodes that parameter, checks and strips its two trailing checksum bytes
 * (MMDecryptSign), maps every byte through a substitution table (MMDecryptData) and matches the
 * result against the document base (check_auth, check_expire, check_level). After a successful
 * check, init loads the source pixels and the control skin and allocates m_BackRGBBuffer. It then
 * composes the first frame with ProcessPixelJob followed by ProcessBtnSkin and wraps the buffer in
 * an animated MemoryImageSource. The mouse handlers, doBtnProcess and the thread in run all change
 * the shared view state (m_Ratio, m_MX/m_MY, m_OX/m_OY), then repeat the same compose, newPixels
 * and repaint sequence.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class JImageFocus extends Applet implements MouseListener ,MouseMotionListener,Runnable{
	/**
	 * Applet size in pixels, taken from getSize late in init, and also the width and height of
	 * m_BackRGBBuffer.
	 */
	int      m_width,m_height;
	/**
	 * Animated source over m_BackRGBBuffer, so newPixels pushes each freshly composed frame into
	 * m_BackImage.
	 */
	MemoryImageSource  m_BackMemoryImage;
    Image    m_BackImage;
	/**
	 * Composed frame, m_width*m_height ARGB ints in row-major order: the scaled image first, then
	 * the controls over it.
	 */
	int      m_BackRGBBuffer[];
	URL      m_link,m_file;
	String   sfile ;
	String   m_target;
	/**
	 * 1 when the picture is held in m_SrcRGBBuffer (jpg/png), 2 when frames come from
	 * m_GifDecoder, and left at 0 for any other extension.
	 */
	int      m_filetype;
	/**
	 * Source pixels in row-major order, m_SrcWidth per row, filled by PixelGrabber for the jpg/png
	 * case only.
	 */
	int      m_SrcRGBBuffer[];
	int      m_SrcWidth,m_SrcHeight;
	/**
	 * Volatile because stop clears it from another thread and the run loop polls it to decide when
	 * to end.
	 */
	volatile Thread   thread;
	GifDecoder m_GifDecoder;
	/**
	 * Index of the GIF frame that ProcessPixelJob draws; run picks it from the elapsed time.
	 */
	int      m_GifCurrentFrame;
    /**
     * Sum of all frame delays, with a zero delay counted as 100; run wraps its elapsed-time
     * counter back to 0 at this value.
     */
    int      m_GifMaxTime;
	/**
	 * Set to 1 at the end of a full init and to 0 by stop.
	 */
	int      doActive;
	/**
	 * Pixels of the three 50-pixel-wide skin images used when m_style is 0; ProcessBtnSkin copies
	 * button rectangles out of the over and down arrays.
	 */
	int      m_NavBtnNormal[]; //normal 50x68
	int      m_NavBtnOver[];   //over
	int      m_NavBtnDown[];   //down
	/**
	 * Pixels of the two 210x30 bar images used when m_style is 1; m_BarDown is filled from the
	 * second image, bar_over.gif.
	 */
	int      m_BarNormal[];
	int      m_BarDown[];	
	/**
	 * Result of check_auth: 1 when an entry in the decoded auth text matches the page address, 0
	 * otherwise; 0 makes paint show only a message.
	 */
	int      m_Auth;
	/**
	 * 1 when today is later than the encoded expire date; like m_Auth==0 it stops init early and
	 * selects the message in paint.
	 */
	int      m_Expire;
	/**
	 * Digit read after "lvl=" in the auth text, 0 when absent; level 1 or 2 forces the bar style.
	 */
	int      m_Level;
	/**
	 * Counts 50 ms run ticks while a control is held; auto-repeat starts at 6.
	 */
	int      m_TimerReference;
	/**
	 * 1 turns on the navigation controls, dragging and the run thread; init resets it to 0 when
	 * either applet dimension is under 200.
	 */
	int      m_bNavigate;
	/**
	 * Top-left corner of the control skin or bar in applet pixels; hit tests subtract it from the
	 * mouse position.
	 */
	int      m_NavX,m_NavY;   //navigator position
	int      m_NavState;      // no select 0
	                          // zoom in = 1
	                          // zoom out =2
	                          // up = 3
	                          // down = 4
	                          // left = 5
	                          // right = 6
	                          // home = 7
							  // guide = 8
							  // about = 9
	int      m_NavClickState; //0=no press 1=press
	/**
	 * 0 selects the 50x68 button skin at the bottom right, 1 selects the 210x30 bar centred in a
	 * white strip along the bottom 30 rows.
	 */
	int      m_style;         // control bar style
	double   m_MX,m_MY;       //image offset at the current zoom
	/**
	 * m_MX and m_MY divided by m_Ratio, i.e. the same offset at zoom 1; zooming multiplies these
	 * by the new ratio so the view stays in proportion.
	 */
	double   m_OX,m_OY;
	/**
	 * Zoom factor, 1 meaning the image is stretched to exactly fill the view area; the zoom
	 * buttons change it in steps of 0.2.
	 */
	double   m_Ratio;
	/**
	 * Pointer position at the last move or drag event; mouseDragged pans by the difference from
	 * it.
	 */
	int      m_LastMouseX;
	int      m_LastMouseY;
    /**
     * Order matters: the auth check runs first and returns with only a mouse listener registered
     * when it fails, so paint and mouseClicked can react. The size-dependent layout must come
     * before m_BackRGBBuffer is allocated, and ProcessPixelJob must run before ProcessBtnSkin so
     * the controls land on top of the image.
     */
    public void init() {
	  // decode the auth parameter
     byte[]  auth = getParameter("auth").getBytes();
     // Pipeline is base64 text, then raw bytes, then MMDecryptSign (drops and checks two checksum
     // bytes, null on mismatch), then in-place byte substitution.
     byte[]  decode = base64decode(auth,0,auth.length);	 
	 byte[]  decry = MMDecryptSign(decode);
	         MMDecryptData(decry,decry.length);
	         // Both arguments are zero-terminated so the byte-string helpers can find their ends.
	         m_Auth = check_auth(makeCstyleString(getDocumentBase().toString().getBytes()),makeCstyleString(decry));
System.out.println(m_Auth);
	 // check_auth only returns 0 or 1, so the else branch handles every authorised page.
	 if (m_Auth==0)
	  {
		addMouseListener(this);
		return;
	  }
	 else if (m_Auth>0)
	  { m_Expire = check_expire(makeCstyleString(decry));
	    m_Level  = check_level(makeCstyleString(decry));
		if (m_Expire==1) 
		{
			addMouseListener(this);
			return;
		}
System.out.println("okok");
         // The file name is decoded the same way as auth (base64, then substitution, no checksum)
         // unless the encrypt parameter is exactly "0".
         boolean encrypt=true;
		        String encryp = getParameter("encrypt");
		        if (encryp!=null)   
				  if (encryp.compareTo("0")==0)   encrypt=false;
			    String ffile   = getParameter("file");		 
		        // With no file parameter init returns before any listener is added and before the
		        // pixel buffers exist.
		        if (ffile==null) return;
		        if (encrypt==true)
		         {
		         byte[]  file = ffile.getBytes();		 
		                 byte[]  fileby = base64decode(file,0,file.length);	 
		                 MMDecryptData(fileby,fileby.length);
		                 sfile = new String(fileby);
		        }
		        else sfile = ffile;
				// The link is resolved against the document base; a malformed value is ignored and
				// leaves m_link null, which turns off click-through.
				String blink   = getParameter("link");
		        if (blink!=null) 
				      try { 
						   m_link = new URL(getDocumentBase(),blink);   
				          } catch (MalformedURLException e) {;}
				m_target  = getParameter("target");
				String tmp = getParameter("navigate");
				     if ((tmp!=null) && (tmp.compareTo("1")==0)) m_bNavigate = 1;
				// Bar style is the default; mode "0" asks for the skin, but level 1 or 2 below
				// forces the bar back on.
				m_style   = 1;
				tmp = getParameter("mode");
				      if ((tmp!=null) && (tmp.compareTo("0")==0)) m_style = 0;
				if ((m_Level==1) || (m_Level==2)) m_style = 1;
				Graphics g = getGraphics();	
		        g.setColor(Color.white);
		        g.fillRect(0,0,m_width,m_height);
				 // Only the file-name suffix chooses the loader, so a name with another extension
				 // leaves m_filetype at 0.
				 if (sfile.endsWith(".jpg") || sfile.endsWith(".JPG") ||sfile.endsWith(".png") || sfile.endsWith(".PNG"))
			       {
			         Image image   = getImage(getDocumentBase(),sfile);
                     // waitForID blocks until the image is fully loaded, so getWidth and getHeight
                     // below return real sizes rather than -1.
                     MediaTracker mt = new MediaTracker(this);                   //Ensure All Pixel Is Read..
                     mt.addImage(image, 0);
                     try {
                         mt.waitForID(0);
                         }
                        catch (InterruptedException e) {}
                        m_SrcWidth = image.getWidth(null);
                        m_SrcHeight= image.getHeight(null);
                        // The grabbed pixels are copied into this array in row-major order with
                        // stride m_SrcWidth, the layout ProcessPixelJob passes to the Blt
                        // routines.
                        m_SrcRGBBuffer  = new int [m_SrcWidth*m_SrcHeight];
                        PixelGrabber pg = new PixelGrabber(image,0,0,m_SrcWidth,m_SrcHeight,m_SrcRGBBuffer,0,m_SrcWidth);
                        try {
                            pg.grabPixels();
                            }
                        catch (InterruptedException e){}	
						//close image ,pg keep buffer..
                        image=null;
                        pg=null;	
						m_filetype = 1;
				}
		        else if (sfile.endsWith(".gif") || sfile.endsWith(".GIF"))
			      { m_GifDecoder = new GifDecoder();
						try { 
						   m_file = new URL(getDocumentBase(),sfile);   
				          } catch (MalformedURLException e) {;}
                      m_GifDecoder.read(m_file.toString());
                      Dimension di = m_GifDecoder.getFrameSize();
                      m_SrcWidth = di.width;
		              m_SrcHeight= di.height;
		              m_GifCurrentFrame=0;
		              m_filetype = 2;
					  // A zero delay is counted as 100 here and in run, so both loops agree on the
					  // loop length; for example delays 100, 0 and 200 give 400.
					  for (int i=0;i<m_GifDecoder.getFrameCount();i++)
				            {
								int tm = m_GifDecoder.getDelay(i);
								if (tm==0) tm=100;
								m_GifMaxTime=m_GifMaxTime+tm;
								
				  }
				  }
			  
	  }
          // Size is read only on this path, after the auth checks have passed.
          m_width = this.getSize().width;
          m_height = this.getSize().height;
		  // The 50x68 skin plus margins and the 30-row bar need at least 200 pixels; a width under
		  // 210 cannot hold the 210-pixel bar, so the skin is used instead.
		  if ((m_width<200) || (m_height<200)) m_bNavigate = 0;
		  if ((m_width<210)) m_style=0;
		  
	      m_NavState = 0;
		  m_Ratio     = 1;
		  if (m_bNavigate==1)
            {				
			  // Bar layout: it is centred horizontally, e.g. width 400 gives m_NavX = 95, and sits
			  // in the last 30 rows.
			  if (m_style==1) 
			    {
					 Image image = getImage(getDocumentBase(),"bar_normal.gif");
					 Image image2= getImage(getDocumentBase(),"bar_over.gif");
                     MediaTracker mt = new MediaTracker(this);                   //Ensure All Pixel Is Read..
                     mt.addImage(image, 0);
                     mt.addImage(image2, 1);
                     try {
                         mt.waitForID(0);
                         mt.waitForID(1);
                         }
                        catch (InterruptedException e) {}
                        int iw = image.getWidth(null);
                        int ih = image.getHeight(null);
                        m_BarNormal  = new int [iw*ih];
                        m_BarDown    = new int [iw*ih];
                        PixelGrabber pg = new PixelGrabber(image,0,0,iw,ih,m_BarNormal,0,iw);
                        PixelGrabber pg2 = new PixelGrabber(image2,0,0,iw,ih,m_BarDown,0,iw);
                        try {
                            pg.grabPixels();
                            pg2.grabPixels();
                            }
                        catch (InterruptedException e){}	
                        //close image ,pg keep buffer..
                        image=null;
                        image2=null;
                        pg=null;
                        pg2=null;						
							
						// m_NavY = height-30 puts the bar in the strip that ProcessPixelJob leaves
						// out of the image area.
						m_NavX = (m_width-210)/2;
						m_NavY = m_height-30;
				}
			    else 
			     {
        	     // The skin is 50x68 and is placed 7 pixels in from the bottom-right corner; e.g.
        	     // 400x300 gives m_NavX 343 and m_NavY 225.
        	     Image image = getImage(getDocumentBase(),"skin_normal.gif");
        	     Image image2= getImage(getDocumentBase(),"skin_over.gif");
        	     Image image3= getImage(getDocumentBase(),"skin_down.gif");
                 MediaTracker mt = new MediaTracker(this);                   //Ensure All Pixel Is Read..
                 mt.addImage(image, 0);
                 mt.addImage(image2, 1);
                 mt.addImage(image3, 2);
                 try {
                     mt.waitForID(0);
                     mt.waitForID(1);
                     mt.waitForID(2);
                     }
                 catch (InterruptedException e) {}
                 int iw = image.getWidth(null);
				 int ih = image.getHeight(null);
                 m_NavBtnNormal  = new int [iw*ih];
                 m_NavBtnDown    = new int [iw*ih];
                 m_NavBtnOver    = new int [iw*ih];
                 PixelGrabber pg = new PixelGrabber(image,0,0,iw,ih,m_NavBtnNormal,0,iw);
                 PixelGrabber pg2 = new PixelGrabber(image3,0,0,iw,ih,m_NavBtnDown,0,iw);
                 PixelGrabber pg3 = new PixelGrabber(image2,0,0,iw,ih,m_NavBtnOver,0,iw);
                      try {
                          pg.grabPixels();
                          pg2.grabPixels();
                          pg3.grabPixels();
                          }
                      catch (InterruptedException e){}		
                     //close image ,pg keep buffer..
                     image=null;
                     image2=null;
                     image3=null;
                     pg=null;
                     pg2=null;
                     pg3=null;						
						m_NavX = m_width-50-7;
						m_NavY = m_height-68-7;
				
			    }
            }
         // Allocated here rather than earlier because m_width and m_height are only known just
         // above.
         m_BackRGBBuffer  = new int [m_width*m_height];
		 ProcessPixelJob();	
		 ProcessBtnSkin();	
         // Stride m_width with the default ARGB model matches the layout every Blt call writes.
         m_BackMemoryImage = new MemoryImageSource(m_width,m_height,ColorModel.getRGBdefault(),m_BackRGBBuffer,0,m_width);
		 // Animated mode is needed for newPixels to deliver later changes of m_BackRGBBuffer;
		 // full-buffer updates send the whole frame each time.
		 m_BackMemoryImage.setAnimated(true);
         m_BackMemoryImage.setFullBufferUpdates(true);
         m_BackImage = createImage(m_BackMemoryImage);
		 doActive = 1;
		 addMouseListener(this);   
		 addMouseMotionListener(this);
	}

    /**
     * Nothing is released here; stop already ends the thread.
     */
    public void destroy() {
	}


    /**
     * A thread is needed only for animated GIFs and for auto-repeat of held controls; a still
     * image without controls never starts one.
     */
    public void start() {
	 if ((m_bNavigate == 1) || (m_filetype == 2))
	   {
        thread = new Thread(this);
        thread.setName("test");
        thread.start();
	   }
	}

   /**
    * Clearing the field ends the run loop at its next check, after at most one more 50 ms sleep
    * and one pass of frame work.
    */
   public void stop() {
        thread=null;
		doActive = 0;   	    	
	}


    /**
     * On failed authorisation the buffers were never created, so this branch paints a plain
     * message using the live component size instead.
     */
    public void paint(Graphics g) {	
		 if ((m_Auth==0)|| (m_Expire==1))
	      { g.setColor(Color.white);
			g.fillRect(0,0,this.getSize().width,this.getSize().height);
			g.setColor(Color.black);
			if (m_Auth==0) g.drawString("UnAuthorized Domain",10,20);
			else if (m_Expire==1) g.drawString("Out of Date",10,20);
			return;
          }
     g.drawImage(m_BackImage,0,0,m_width,m_height,this);

	}

    /**
     * Overridden to call paint directly, skipping the default clear of the background before each
     * redraw.
     */
    public void update(Graphics g){
		  paint(g);
	}

    /**
     * Each 50 ms pass advances the GIF by elapsed time and, while a control is held, repeats its
     * action.
     */
    public void run() {
	 int tmc=0;
       while ((thread != null)) {
            try {Thread.sleep(50); } catch (InterruptedException e){ }            
			if (m_filetype ==2)
			  if (m_GifDecoder.getFrameCount()>1)
	          {
				  // Picks the first frame whose running total of delays exceeds tmc; with delays
				  // 100, 0 (counted as 100) and 200 and tmc 150, the total passes 150 at the
				  // second frame, so frame 1 is shown.
				  int  mc = 0;
				  m_GifCurrentFrame = 0;
				  for (int i=0;i<m_GifDecoder.getFrameCount();i++)
				  {
					  int tm = m_GifDecoder.getDelay(i);
					  if (tm==0) tm=100;
					  mc=mc+tm;
					  if (tmc<mc)
					  {
						  m_GifCurrentFrame = i;
						  break;
					  }
				}
	           // The whole view is recomposed each tick, even when the chosen frame did not
	           // change.
	           ProcessPixelJob();
	 		   ProcessBtnSkin();	
               m_BackMemoryImage.newPixels();
               repaint();
			   // tmc rises 50 per tick, in the same units as the frame delays, and wraps at
			   // m_GifMaxTime; the negative check resets it if the int ever overflows.
			   tmc=tmc+50;
               if (tmc<0) tmc=0;
			   if (tmc>=m_GifMaxTime) tmc=0;
	         }
	        // Auto-repeat: after the sixth tick of a press (about 300 ms) the held button's action
	        // runs again on every tick until mouseReleased clears m_NavClickState.
	        if (m_NavClickState==1)
	          { m_TimerReference++;
				if (m_TimerReference>=6)
				 {
				  doBtnProcess(m_NavState);
	              ProcessPixelJob();
		          ProcessBtnSkin();
                  m_BackMemoryImage.newPixels();
                  repaint();
				  }
            }
		}
    }
    public String getAppletInfo() {
	    return "An interactive demonstration of dithering.";
	}
	
	/**
	 * When unauthorised or expired, any click opens a fixed page in a new window instead of doing
	 * anything else.
	 */
	public void mouseClicked(MouseEvent e) {
		  if ((m_Auth==0)|| (m_Expire==1))
			{  try { 
				         URL url = new URL("http://www.vendor.example/ImageFocus");
				         getAppletContext().showDocument(url,"_blank");;
				          } catch (MalformedURLException e2) {;}
			    return ;
		}
		  // Click-through to the link only happens without navigation controls, because with them
		  // clicks are button presses or drag starts.
		  if (m_bNavigate==0)
		   if (m_link!=null)
		    {
			 if (m_target==null) getAppletContext().showDocument(m_link,"_blank");
			 else getAppletContext().showDocument(m_link,m_target);
			}
	}
	

	/**
	 * The press only shows the pressed state and arms auto-repeat; the action itself runs on
	 * release or from run after six ticks.
	 */
	public void mousePressed(MouseEvent e) {
		if (m_bNavigate == 1) 
		 {
		 // Hit testing works in coordinates relative to the control origin; 0 means the press
		 // missed every button.
		 m_NavState = checkNavArea(e.getX()-m_NavX,e.getY()-m_NavY);

		 if (m_NavState>0)                              setCursor(new Cursor(Cursor.HAND_CURSOR));
		 else
							   setCursor(new Cursor(Cursor.MOVE_CURSOR));
		 ProcessBtnSkin();	
         m_BackMemoryImage.newPixels();
		 // This state makes ProcessBtnSkin draw the pressed images and makes run count repeat
		 // ticks.
		 m_NavClickState = 1;
		 m_TimerReference = 0;
		}
	}
	

    /**
     * The button is hit-tested again at the release position, so the action belongs to whatever
     * button the pointer is over when released.
     */
    public void mouseReleased(MouseEvent e) {			   
	if (m_bNavigate == 1) 
	 {
	   m_NavClickState = 0;
	    
	   m_NavState = checkNavArea(e.getX()-m_NavX,e.getY()-m_NavY);

		 if (m_NavState>0)                              setCursor(new Cursor(Cursor.HAND_CURSOR));
		 else
							   setCursor(new Cursor(Cursor.MOVE_CURSOR));

		// States 8 and 9 (guide and about, only in bar style) open a fixed page in a new window
		// and skip the view update.
		if ((m_NavState == 8) ||(m_NavState == 9))
         {
          URL l = null;
		  if (m_NavState == 8)
            try { 
				         l = new URL("http://www.vendor.example/ImageFocus/guide");
				          } catch (MalformedURLException ex2) {;}
          if (m_NavState == 9)
            try { 
				         l = new URL("http://www.vendor.example/ImageFocus");
				          } catch (MalformedURLException ex2) {;}
			getAppletContext().showDocument(l,"_blank");
		  return ;
		 }
		 
	   // A miss (state 0) matches no branch in doBtnProcess, so the view is only redrawn.
	   doBtnProcess(m_NavState);
       ProcessPixelJob();
	   ProcessBtnSkin();	
       m_BackMemoryImage.newPixels();
       repaint();
	 }
	  m_NavClickState = 0;
	  m_TimerReference = 0;
	}
	

    /**
     * For an unauthorised page the hand cursor hints that a click opens a page; a link also shows
     * in the status bar.
     */
    public void mouseEntered(MouseEvent e) {
         if ((m_Auth==0)|| (m_Expire==1))
            setCursor(new Cursor(Cursor.HAND_CURSOR));
		if (m_link!=null) showStatus(m_link.toString());
		if (m_link!=null) setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
  
    public void mouseExited(MouseEvent e) {
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}	
	

    /**
     * Pans by the pointer movement since the last event; at zoom 1 the image already fills the
     * view, so there is nothing to pan.
     */
    public void mouseDragged(MouseEvent e) {
		if (m_bNavigate==0) return ;
		if (m_Ratio==1) return ;
		double omx,omy;
		omx = m_MX;omy = m_MY;
		int w,h;
		// A positive m_MX moves the image right, e.g. a drag of 10 pixels to the right adds 10.
		m_MX = m_MX+ e.getX()-m_LastMouseX;
		m_MY = m_MY+ e.getY()-m_LastMouseY;
		m_OX = m_MX/m_Ratio;
		m_OY = m_MY/m_Ratio;
		//must correct position
		w = m_width; h=m_height;
		if (m_style==1) h=h-30;
		int bw = w/2;
		int bh = h/2;
		// Same scaled rectangle as in ProcessPixelJob: the image is scaled about the centre of the
		// view area and then shifted by the offset.
		int left = (int)( m_MX-bw*m_Ratio+bw);
		int top  = (int)( m_MY-bh*m_Ratio+bh);
		int right= (int)(left+w*m_Ratio);
		int bottom=(int)(top+h*m_Ratio);
		// A move that would open a gap at an edge is undone for that axis by restoring the
		// previous offset; e.g. at ratio 1.4 on a 400-pixel width the image overhangs 80 pixels
		// each side, so m_MX is kept within about ±80.
		if ((top>0) && (m_MY>0)) m_MY=omy;
		if ((bottom<(h-1)) &&(m_MY<0)) m_MY=omy;
		if ((left>0) && (m_MX>0)) m_MX=omx;
		if ((right<(w-1))&&(m_MX<0)) m_MX=omx;
		ProcessPixelJob();
	ProcessBtnSkin();	
        m_BackMemoryImage.newPixels();
        repaint();
        m_LastMouseX=e.getX();
		m_LastMouseY=e.getY();
	}

    /**
     * Keeps the pointer position for dragging and refreshes hover highlights; nothing is repainted
     * here, only newPixels is called.
     */
    public void mouseMoved(MouseEvent e) {
		if (m_bNavigate == 1)
		 { m_NavState = checkNavArea(e.getX()-m_NavX,e.getY()-m_NavY);
		   
		   // In bar style the cursor depends only on whether the pointer is below the bar's top
		   // edge, not on which button it is over.
		   if (m_style==1)
		     if (e.getY()>m_NavY) setCursor(new Cursor(Cursor.HAND_CURSOR));
		     else                 setCursor(new Cursor(Cursor.MOVE_CURSOR));
		   else
		     if (m_NavState>0)                              setCursor(new Cursor(Cursor.HAND_CURSOR));
		     else
							   setCursor(new Cursor(Cursor.MOVE_CURSOR));
         ProcessBtnSkin();	
         m_BackMemoryImage.newPixels();
		 }
         m_LastMouseX=e.getX();
		 m_LastMouseY=e.getY();
	}
	/**
	 * Renders the source (or the current GIF frame) into m_BackRGBBuffer at the current zoom and
	 * offset, clipped to the view area. The view area is the whole applet, less the 30-row strip
	 * at the bottom when the bar is in use.
	 */
	public void ProcessPixelJob()
	{
		int wid = m_width,hei=m_height;
		int SWID= m_SrcWidth;
		int SHEI= m_SrcHeight;
		int[] src = m_SrcRGBBuffer;
		// For a GIF the frame array and its size come from the decoder on every call.
		if (m_filetype == 2)
		{
           src = m_GifDecoder.getFrame(m_GifCurrentFrame);
		   Dimension di = m_GifDecoder.getFrameSize();
           SWID = di.width;
		   SHEI = di.height;
		}

		if ((m_bNavigate ==1) && (m_style==1))
		{ hei=hei-30;
		}
		int bw = wid/2;
		int bh = hei/2;
		// Example with a 400-pixel width, ratio 1.4 and m_MX 0: left = 0-280+200 = -80 and right =
		// -80+560 = 480, so 80 pixels are cut off each side by the clipping in the Blt routines.
		int left = (int)( m_MX-bw*m_Ratio+bw);
		int top  = (int)( m_MY-bh*m_Ratio+bh);
		int right= (int)(left+wid*m_Ratio);
		// The filter choice uses the horizontal scale only: at width 400 a 1600-pixel source gives
		// 0.25 at ratio 1, so the box average is used; at ratio 1.6 it gives 0.4, so bilinear is
		// used.
		int bottom=(int)(top+hei*m_Ratio);
		// bilinear when magnifying or mildly shrinking, box average otherwise
		if ((double)wid/SWID*m_Ratio>0.35)
		BltBilinear(m_BackRGBBuffer, src,left,top,right,bottom,wid,hei,wid,SWID,SHEI,SWID);
		else
		BltAverage(m_BackRGBBuffer, src,left,top,right,bottom,wid,hei,wid,SWID,SHEI,SWID);
		
		
	}
	
	/**
	 * Draws the controls into m_BackRGBBuffer over the already rendered image, with hover and
	 * pressed highlights; it must follow ProcessPixelJob or the image would overwrite it.
	 */
	private void ProcessBtnSkin()
	{
		int left,right,top,bottom;
		left=top=right=bottom=0;
		if (m_bNavigate!=1) return ;
		 if (m_style==0)
		  {
		   // Opaque black pixels in the skin are treated as transparent, so the image shows
		   // through around the buttons.
		   BltSrc(m_BackRGBBuffer,m_NavBtnNormal,m_NavX,m_NavY,m_width,50,68,0xff000000);
           // Each state maps to a rectangle inside the 50x68 skin, and only that rectangle is
           // copied from the over or pressed image; a press on no button leaves the rectangle
           // empty and copies nothing.
           if ((m_NavState>0) ||(m_NavClickState==1))
		   {
						 if (m_NavState ==1) {left=17;right=33;top=13;bottom=26;}//zoom in
						 if (m_NavState ==2) {left=17;right=33;top=25;bottom=37;}//zoom out
						 if (m_NavState ==3) {left=16;right=32;top=1;bottom=11;} //up
						 if (m_NavState ==4) {left=17;right=33;top=40;bottom=50;}//down
						 if (m_NavState ==5) {left=4;right=15;top=19;bottom=29;}//left
						 if (m_NavState ==6) {left=36;right=47;top=19;bottom=29;}//right
				         if (m_NavState ==7) {left=6;right=44;top=55;bottom=68;} //home
				         if (m_NavClickState==1)
						   BltSrc(m_BackRGBBuffer,m_NavBtnDown,m_NavX+left,m_NavY+top,m_width,left,top,50,right-left,bottom-top,0xff000000);
				         else 
				           BltSrc(m_BackRGBBuffer,m_NavBtnOver,m_NavX+left,m_NavY+top,m_width,left,top,50,right-left,bottom-top,0xff000000);
		       }
	  }
	else
	  {
		// The white strip covers the last 30 rows, the part the image render leaves out, and the
		// bar is then copied without a transparent colour.
		int btp = (m_height-30)*m_width;
		for (int i=0;i<30*m_width;i++)
			m_BackRGBBuffer[btp+i]=0xffffffff;
		BltSrc(m_BackRGBBuffer,m_BarNormal,m_NavX,m_NavY,m_width,210,30);
		
      if ((m_NavState>0) ||(m_NavClickState==1))
	    {
		  if (m_NavState ==2) {left=0;right=33;top=6;bottom=24;} //zoom out
  		   if (m_NavState ==1) {left=37;right=70;top=6;bottom=24;}//zoom in
				         if (m_NavState ==7) {left=79;right=96;top=6;bottom=24;} //home
				        if (m_NavState ==8) {left=100;right=117;top=6;bottom=24;} //guide
						if (m_NavState ==9) {left=132;right=208;top=8;bottom=25;} //about
  		  // In bar style the highlight comes from m_BarDown for both hover and press; a state with
  		  // no rectangle here, such as 0, gives width 0 and copies nothing.
  		  BltSrc(m_BackRGBBuffer,m_BarDown,m_NavX+left,m_NavY+top,m_width,left,top,right-left,bottom-top,210);
		}
	  }
	  }
	  /**
	   * Applies one control action to the view state: zoom in or out by 0.2, pan 10 pixels, or
	   * home. Each change is bounded so that the scaled image still covers the view area.
	   */
	  private void doBtnProcess(int nst)
	  {   int w,h;
		  double omx,omy;
		  if (m_bNavigate!=1) return ;
		  omx=m_MX;omy=m_MY;
		  w=m_width;h=m_height;
		  if (m_style==1) h=h-30;
		  // The offsets are rebuilt from their zoom-1 values so the shown spot scales with the
		  // zoom; e.g. m_OX 50 at ratio 1.2 gives m_MX 60.
		  if (nst==1)  //zoom in...
			{m_Ratio = m_Ratio+0.2;
			 m_MX = m_OX*m_Ratio;
			 m_MY = m_OY*m_Ratio;
			}
		  else if(nst==2) //zoom out..
			{if (m_Ratio==1) return ;
			 m_Ratio = m_Ratio-0.2;
			 m_MX = m_OX*m_Ratio;
			 m_MY = m_OY*m_Ratio;
			 int bw = w/2;
		     int bh = h/2;
		     int left = (int)( m_MX-bw*m_Ratio+bw);
		     int top  = (int)( m_MY-bh*m_Ratio+bh);
		     int right= (int)(left+w*m_Ratio);
		     int bottom=(int)(top+h*m_Ratio);
		     if (top>0)       {m_MY=m_MY-top;m_OY = m_MY/m_Ratio;}
		     if (bottom<(h-1)){m_MY=m_MY+(h-bottom);m_OY = m_MY/m_Ratio;}
		     if (left>0)      {m_MX=m_MX-left;m_OX = m_MX/m_Ratio;}
		     if (right<(w-1)) {m_MX=m_MX+(w-right);m_OX = m_MX/m_Ratio;}
	         // Falling to 1 or below resets the zoom to exactly 1 with zero offsets, the only
	         // state in which the image fills the view unshifted.
	         if (m_Ratio<=1) {m_Ratio = 1;m_MX=0;m_MY=0;m_OX =0;m_OY=0;}
			} 
		  // The 10-pixel pans work only when zoomed in; up and left add to the offset, moving the
		  // image down or right to show its upper or left part.
		  if (m_Ratio>1)
		   {
		  if (nst==3)  //up ...
		    {m_MY=m_MY+10;m_OY = m_MY/m_Ratio;
		    }
		  else if (nst==4)
			{m_MY=m_MY-10;m_OY = m_MY/m_Ratio;
			}
		  if (nst==5)  //left...
		    {m_MX=m_MX+10;m_OX = m_MX/m_Ratio;
		    }
		  else if (nst==6)
			{m_MX=m_MX-10;m_OX = m_MX/m_Ratio;
			}
            // After a pan, an edge that would open a gap restores that axis to its value from
            // before the call, so the step is refused instead of shortened.
            int bw = w/2;
		    int bh = h/2;
		    int left = (int)( m_MX-bw*m_Ratio+bw);
		    int top  = (int)( m_MY-bh*m_Ratio+bh);
		    int right= (int)(left+w*m_Ratio);
		    int bottom=(int)(top+h*m_Ratio);
		    if ((top>0) && (nst==3)) m_MY=omy;
		    if ((bottom<(h-1)) && (nst==4)) m_MY=omy;
		     if ((left>0) && (nst==5)) m_MX=omx;
			if ((right<(w-1)) && (nst==6)) m_MX=omx;
		   }
		  // Home always returns to ratio 1 with zero offsets, whether or not the view was zoomed.
		  if (nst==7) //home position
		    {
				m_Ratio = 1;m_MX=0;m_MY=0;m_OX =0;m_OY=0;
			}
	  }

     /**
      * Maps a position relative to the control origin to a button state, or 0 for no button. The
      * rectangles are tested in order and the first hit wins.
      */
     private int checkNavArea(int mx,int my)
	  {
		  // Zoom in and zoom out overlap at row 25, where zoom in is returned because it is tested
		  // first.
		  if (m_style==0)
		  {
		     if ((mx>=17) && (mx<29)  && (my>=13) && (my<26)) return 1; //zoom in
	         if ((mx>=17) && (mx<29)  && (my>=25) && (my<37)) return 2; //zoom out
	         if ((mx>=16) && (mx<32)  && (my>=1)  && (my<11)) return 3; //up
	         if ((mx>=17) && (mx<33)  && (my>=40) && (my<50)) return 4; //down
	         if ((mx>=0) && (mx<11)   && (my>=15) && (my<33)) return 5; //left
	         if ((mx>=30) && (mx<45)  && (my>=15) && (my<33)) return 6; //right
	         if ((mx>=6) && (mx<44)   && (my>=55) && (my<68)) return 7; //home
		  }
		else
		 {
		     // Bar buttons share the row range 6 to 23, except about at 8 to 24; pan states 3 to 6
		     // are never returned in this style.
		     if ((mx>=0) && (mx<33)  && (my>=6)  && (my<24)) return 2; //zoom out
	         if ((mx>=37) && (mx<70)  && (my>=6)  && (my<24)) return 1; //zoom in
	         if ((mx>=79) && (mx<96)  && (my>=6)  && (my<24)) return 7; //home
	         if ((mx>=100) && (mx<117)  && (my>=6)  && (my<24)) return 8; //guide
	         if ((mx>=132) && (mx<208)  && (my>=8)  && (my<25)) return 9; //about
		 }
	  
		  return 0;
	  }
	    /**
	     * Maps each 7-bit character code to its base64 value 0 to 63, with -5 for whitespace, -1
	     * for '=' and -9 for any other character; the table ends at code 126.
	     */
	    private static final byte[] DECODABET = {
        -9,-9,-9,-9,-9,-9,-9,-9,-9,                 // Decimal  0 -  8
        -5,-5,                                      // Whitespace: Tab and Linefeed
        -9,-9,                                      // Decimal 11 - 12
        -5,                                         // Whitespace: Carriage Return
        -9,-9,-9,-9,-9,-9,-9,-9,-9,-9,-9,-9,-9,     // Decimal 14 - 26
        -9,-9,-9,-9,-9,                             // Decimal 27 - 31
        -5,                                         // Whitespace: Space
        -9,-9,-9,-9,-9,-9,-9,-9,-9,-9,              // Decimal 33 - 42
        62,                                         // Plus sign at decimal 43
        -9,-9,-9,                                   // Decimal 44 - 46
        63,                                         // Slash at decimal 47
        52,53,54,55,56,57,58,59,60,61,              // Numbers zero through nine
        -9,-9,-9,                                   // Decimal 58 - 60
        -1,                                         // Equals sign at decimal 61
        -9,-9,-9,                                      // Decimal 62 - 64
        0,1,2,3,4,5,6,7,8,9,10,11,12,13,            // Letters 'A' through 'N'
        14,15,16,17,18,19,20,21,22,23,24,25,        // Letters 'O' through 'Z'
        -9,-9,-9,-9,-9,-9,                          // Decimal 91 - 96
        26,27,28,29,30,31,32,33,34,35,36,37,38,     // Letters 'a' through 'm'
        39,40,41,42,43,44,45,46,47,48,49,50,51,     // Letters 'n' through 'z'
        -9,-9,-9,-9                                 // Decimal 123 - 126
    }; // end DECODABET
    private static final byte WHITE_SPACE_ENC = -5; // Indicates white space in encoding
    private static final byte EQUALS_SIGN_ENC = -1; // Indicates equals sign in encoding
    private static final byte EQUALS_SIGN = (byte)'=';
    /**
     * Turns one four-character group into 1, 2 or 3 bytes and returns the count. Each character
     * gives 6 bits, packed from bit 18 down; e.g. "QUJD" is 16, 20, 9, 3, which packs to 0x414243
     * and yields the bytes 0x41, 0x42, 0x43.
     */
    private static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset) {
        // Example: Dk==
        if (source[srcOffset + 2] == EQUALS_SIGN) {
            // With "==" at positions 2 and 3 only 12 bits are set, so one byte comes out; e.g.
            // "QQ==" gives 0x41.
            int outBuff = ((DECODABET[source[srcOffset    ]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12);
            destination[destOffset] = (byte)(outBuff >>> 16);
            return 1;
        }
        // Example: DkL=
        else if (source[srcOffset + 3] == EQUALS_SIGN) {
            // One '=' at the end leaves 18 bits, enough for two whole bytes.
            int outBuff = ((DECODABET[source[srcOffset    ]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xFF) <<  6);
            destination[destOffset    ] = (byte)(outBuff >>> 16);
            destination[destOffset + 1] = (byte)(outBuff >>>  8);
            return 2;
        }
        // Example: DkLE
        else {
            try{
                // A character outside the table lands in the catch block, which prints the four
                // characters and returns -1.
                int outBuff = ((DECODABET[source[srcOffset    ]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xFF) <<  6)
                    | ((DECODABET[source[srcOffset + 3]] & 0xFF)      );
                destination[destOffset    ] = (byte)(outBuff >> 16);
                destination[destOffset + 1] = (byte)(outBuff >>  8);
                destination[destOffset + 2] = (byte)(outBuff      );

                return 3;
            } catch (Exception e){
                System.out.println(""+source[srcOffset]+ ": " + ( DECODABET[ source[ srcOffset    ] ] ) );
                System.out.println(""+source[srcOffset+1]+  ": " + ( DECODABET[ source[ srcOffset + 1] ] ) );
                System.out.println(""+source[srcOffset+2]+  ": " + ( DECODABET[ source[ srcOffset + 2] ] ) );
                System.out.println(""+source[srcOffset+3]+  ": " + ( DECODABET[ source[ srcOffset + 3] ] ) );
                return -1;
            }   // end catch
        }
    }
    /**
     * Decodes len base64 characters starting at off; it returns null on any character outside the
     * alphabet and whitespace, and otherwise returns an array trimmed to the decoded length.
     */
    public static byte[] base64decode(byte[] source, int off, int len){
        // Three bytes per four characters is the most the input can yield, so this buffer never
        // needs to grow.
        byte[] outBuff = new byte[(len * 3)/4];
        int outBuffPosn  = 0;
        byte[] b4        =  new byte[4];
        int b4Posn       = 0;
        int i = 0;
        byte sbiCrop     = 0;
        byte sbiDecode   = 0;
        for( i = off; i < off+len; i++ ){
            // Masking to 7 bits keeps the table index from going negative for bytes with the high
            // bit set.
            sbiCrop = (byte)(source[i] & 0x7f); // Only the low seven bits
            sbiDecode = DECODABET[ sbiCrop ];
            // Whitespace values fall through without being stored, so line breaks inside the text
            // are skipped.
            if( sbiDecode >= WHITE_SPACE_ENC ) { // White space, Equals sign or better
                if( sbiDecode >= EQUALS_SIGN_ENC ) {
                    b4[ b4Posn++ ] = sbiCrop;   // Save non-whitespace
                    // Bytes are decoded only in complete groups of four; a trailing group of one
                    // to three characters is dropped.
                    if( b4Posn > 3 ){           // Time to decode?
                        outBuffPosn += decode4to3( b4, 0, outBuff, outBuffPosn);
                        b4Posn = 0;
                        // If that was the equals sign, break out of out-'for' loop
                        if( sbiCrop == EQUALS_SIGN) break;
                    }   // end if: quartet built
                }   // end if: equals sign or better
            }   // end if: white space, equals sign or better
            else {
                System.err.println("Bad Base64 input character at " + i + ": " + source[i] + "(decimal)");
                return null;
            }   // end else:
        } // end for: each input character
        // Trims the buffer to the bytes actually produced, which can be fewer than len*3/4 because
        // of padding and whitespace.
        byte[] out = new byte[ outBuffPosn ];
        System.arraycopy(outBuff,0,out,0,outBuffPosn);
        return out;
    }   // end decode
    /**
     * Convenience form that decodes the whole string using the platform's default charset for its
     * bytes.
     */
    public static byte[] base64decode(String ss){
        byte[] soff = ss.getBytes();
        return base64decode(soff,0,soff.length);
    }
    /**
     * 256-entry substitution table indexed by an unsigned byte value; MMDecryptData replaces every
     * byte with its entry.
     */
    private static final int decode_hash[] = { 
			0x00, 0x6d, 0xc0, 0xf5, 0x92, 0x30, 0x6c, 0x50, 0xb9, 0x5d, 0x59, 0xb4, 0xf3, 0x0e, 0xe4, 0x67, 
			0xc4, 0xe0, 0x4e, 0x1c, 0xec, 0x7a, 0xa4, 0x8f, 0x2b, 0x84, 0x3d, 0x8e, 0xaf, 0xbe, 0xda, 0x35, 
			0x32, 0xee, 0xa1, 0x26, 0x3b, 0x2e, 0x47, 0x18, 0xc1, 0xc7, 0x12, 0xb2, 0x69, 0xd2, 0x22, 0x53, 
			0xba, 0xfa, 0x88, 0x75, 0x68, 0x4b, 0x74, 0x9e, 0xe8, 0x76, 0x1b, 0x07, 0xa2, 0xcd, 0xc5, 0xb3, 
			0x7b, 0x58, 0x0c, 0x09, 0x64, 0xb6, 0x55, 0x19, 0xf4, 0xdb, 0xd0, 0xac, 0xca, 0x39, 0x9d, 0x8a, 
			0x62, 0x36, 0xdc, 0x7c, 0x41, 0x63, 0xe5, 0x15, 0x11, 0x16, 0xb1, 0x1d, 0x0f, 0x7d, 0xf7, 0x89, 
			0x85, 0xd9, 0x72, 0x80, 0xed, 0x38, 0xd4, 0x5e, 0x86, 0x03, 0x43, 0xc9, 0xd1, 0x2f, 0xb7, 0xe3, 
			0x90, 0xf9, 0xa8, 0x65, 0xd7, 0x0d, 0xd8, 0x99, 0xd6, 0x4f, 0x54, 0x4c, 0xa5, 0x51, 0xfc, 0xe6, 
			0x34, 0x01, 0x20, 0x95, 0xfd, 0x78, 0x6f, 0xfe, 0x82, 0x87, 0x04, 0x98, 0xce, 0xe2, 0x3e, 0x06, 
			0x8b, 0x83, 0xf0, 0x9f, 0x5a, 0x4a, 0x9c, 0x7f, 0xf2, 0x79, 0x13, 0x52, 0x44, 0xb5, 0x91, 0xc8, 
			0x70, 0x8d, 0xbb, 0xa3, 0xad, 0x48, 0x33, 0x28, 0x0b, 0x3a, 0xd5, 0x7e, 0x94, 0x1f, 0x25, 0xd3, 
			0xea, 0x5c, 0x21, 0xcb, 0x3f, 0xcc, 0x31, 0x56, 0xfb, 0x6a, 0x6b, 0x5b, 0x77, 0x97, 0x9b, 0x3c, 
			0x27, 0x05, 0x96, 0xdd, 0xff, 0x2c, 0x40, 0x6e, 0xeb, 0xab, 0x29, 0xa6, 0x8c, 0x10, 0xbd, 0xf1, 
			0x9a, 0x66, 0x4d, 0x73, 0x81, 0x02, 0xbc, 0xe1, 0x61, 0x42, 0xb8, 0xae, 0xf6, 0x49, 0x5f, 0xbf, 
			0xf8, 0xb0, 0xc6, 0x71, 0xcf, 0x23, 0x08, 0x1e, 0x45, 0x2d, 0xa9, 0x24, 0xdf, 0xe7, 0x93, 0xc2, 
			0xa7, 0x37, 0x0a, 0xef, 0x1a, 0x46, 0xa0, 0x17, 0x60, 0xc3, 0xaa, 0x57, 0x14, 0xde, 0xe9, 0x2a, };
	    /**
	     * Replaces each of the first mLength bytes in place with its table entry, so the caller's
	     * array becomes the decoded text.
	     */
	    private void MMDecryptData(byte[] imageData,int mLength )
		{  
			// byte-wise substitution through decode_hash
			int i;
	  	    for(i=0;i < mLength;i++)
	  	  	{
	  	  		int data;

				// Java bytes are signed; adding 256 turns -128..-1 into 128..255 so the value can
				// index the table.
				data = imageData[i];
				if(data < 0)
					data = 256 + data;

				data = decode_hash[data];
				imageData[i] = (byte)data;
			}
		}
		/**
		 * Splits off the last two bytes of m as a 14-bit checksum of the rest and returns a copy
		 * of the rest, or null when the sums differ.
		 */
		private byte[] MMDecryptSign(byte[] m)
		{
			int i;
			// The sum starts at 0x1234, adds each byte as 0..255, and drops 0x4000 whenever it
			// goes above 0x4000.
			int sign = 0x1234;
			byte[] src = new byte[m.length-2];
		
			for(i=0;i < (m.length - 2);i++)
			{
				src[i] = m[i];
				int c = m[i];
				if(c < 0)
					c = 256 + c;
				sign = sign + c;
				if(sign > 0x4000)
					sign = sign - 0x4000;
			}
			
			// The checksum is stored as two 7-bit halves, low half first; e.g. a body of the
			// single byte 0x41 sums to 0x1275, so the two bytes must carry 0x75 and 0x24 in their
			// low 7 bits.
			int sign2 = m[m.length - 2] & 0x7f;
			sign2 = sign2 | ((m[m.length - 1] & 0x7f) << 7);
			// The check fails when the final sum is exactly 0x4000, since 14 bits reach at most
			// 0x3FFF.
			if(sign2 != sign)
			src = null;
			return src;
		}
	private byte[] GetDomainName(byte[] url)
	{
		int i,j;
		byte t[] = new byte[250];

		i = 0;
		j = 0;

		if(url[0]=='h' && url[1]=='t' && url[2]=='t' && url[3]=='p' && url[4]==':'&& url[5]=='/' && url[6]=='/')
			i = 7;

		// Copying stops at the first '/' or ':', which drops the path and any port, or at the end
		// of the array.
		while(url[i]!='/' && url[i]!=':' )
		{
			t[j] = url[i];
			j++;
			i++;
			if(i>=url.length)  break;
		}


		t[j] = 0;

		return t;
	} // GetDomainName()


	private byte[] GetDomainRoot(byte[] url)
	{
		int i,j;
		byte t[] = new byte[250];

		i = 0;
		j = 0;

		if(url[0]=='h' && url[1]=='t' && url[2]=='t' && url[3]=='p' && url[4]==':' && url[5]=='/' && url[6]=='/')
			i = 7;

		// This scan relies on the zero terminator that makeCstyleString appends, since it has no
		// array-length check.
		while(url[i]!='/' && url[i]!=0)
		{
			i++;
		}

		// Steps past the '/' that ends the host so the copy starts at the segment.
		i++;

		while(url[i]!='/' && url[i]!=0)
		{
			t[j] = url[i];
			i++;
			j++;
		}

		t[j] = 0;

		return t;
	} // GetDomainRoot()
	int match_url(byte[] url,byte[] mask)
	{
		byte[] m1 = url;
		byte[] m2 = mask;

		int len1 = strlen(url) - 1;
		int len2 = strlen(mask) - 1;
		int i,j;
		// compare from the end, case-insensitive
		for(i=len1,j=len2 ; i>=0 && j>=0 ; i--,j--)
		{
			byte c1 = m1[i];
			byte c2 = m2[j];
			// Lowercase ASCII is folded to uppercase (minus 32); other bytes are compared as they
			// are.
			if(c1 >= 'a' && (c1<='z') ) c1 = (byte)(c1-32);
			if(c2 >= 'a' && (c2<='z') ) c2 = (byte)(c2-32);

			if(c1 != c2)
				return 0;
		}

		return 1;
	}
	/**
	 * Copies b into a up to and including its terminator; any byte of 0 or below, including every
	 * non-ASCII byte, counts as the terminator.
	 */
	void strcpy(byte[] a,byte[] b)
	  {
		  int j=0;
		  while(true)
		   { 
			   byte m = b[j];
			   a[j] =  m;
			   j++;
			   // The terminator is written before the loop breaks, so a is always terminated.
			   if (m<=0) break;
		   }

	  }
	//concatenate zero-terminated byte arrays
	void strcat(byte[] a,byte[] b)
	  {int k=0,j;
	  // Finds the end of a using the same byte of 0 or below rule, then appends b with its
	  // terminator, so a must have room for both.
	  while (true) {byte m = a[k];if(m<=0) break;k++;}
	  j=0;
	  while(true)
	   {
					 byte m = b[j];
					 a[k++] =  m;
					 j++;
					 if (m<=0) break;
	   }
	  }
	//find terminating 0 and return length..
	int strlen(byte[] a)
		  {int k=0,j=0;
		  // Counts bytes before the first byte of 0 or below; e.g. {'a','b',0} ends with k = 3 and
		  // returns 2.
		  while (true){k++;byte m = a[j++];if(m<=0) break; }
		  return k-1;
		  }
	/**
	 * Searches for b in a and returns the index where the match starts, or -1 when it is not
	 * found.
	 */
	int find_first_of(byte[] a,byte[] b)
	  {int k=0,j,l,m;
	  int llen = strlen(a);
	  int len = strlen(b);

	  // l counts consecutive matching bytes; on a mismatch it restarts from 0 at the next position
	  // of a.
	  for(j=0,l=0;j<llen;j++)
	  {
		  if (a[j]==0) break;
		  k =	a[j];
	 	  m =	b[l];
		  // A match ends at j, so it started len-1 bytes earlier; e.g. "lvl=" in "lvl=3" completes
		  // at j = 3 and returns 0.
		  if (k==m)
		  {l++;
			  if (l==len) 
		       return j-len+1;
		  }
		  else l=0;
	  }
	  return -1;
	  }

	/**
	 * Builds the part of the page URL that the mask is compared with: the host alone, or host plus
	 * first path segment when the mask itself contains a '/'.
	 */
	int check_url(byte[] url,byte[] mask)
	{
		int find=0;
		for(int i=0; i<strlen(mask);i++)
		{
			if(mask[i]=='/')find=1;
		}

			byte[] tt;

		if(find==1)
		{
			byte[] t1 = GetDomainName(url);
			byte[] t2 = GetDomainRoot(url);
			tt = new byte[250];
			strcpy(tt, t1);
			// The separator goes at the old terminator, and a new terminator follows so strcat can
			// find the end.
			int len = strlen(tt); tt[len] = '/'; tt[len+1] = 0;
			strcat(tt, t2);

			System.out.println(new String(t2));
			System.out.println(new String(tt));
}
else
   tt = GetDomainName(url);

// Both strings are zero-terminated here, which match_url needs for strlen.
return match_url(tt,mask);
} // check_url

	/**
	 * Copies the string's bytes into an array one longer and ends it with 0, giving the terminated
	 * form the byte-string helpers expect.
	 */
	byte[] makeCstyleString(String ss){
		  int len = ss.length()+1;
		  byte b[] = new byte[len];
		  // The length comes from the character count, so each character is expected to encode as
		  // one byte.
		  System.arraycopy(ss.getBytes(),0,b,0,len-1);
		  b[len-1] = 0;
		  return b;
	}
	/**
	 * Same for raw bytes: a copy with a 0 appended after the last byte.
	 */
	byte[] makeCstyleString(byte[] ss){
			  byte b[] = new byte[ss.length+1];
			  System.arraycopy(ss,0,b,0,ss.length);
			  b[ss.length] = 0;
			  return b;
	}
	// auth: domain entries separated by ';', everything from the first '[' on is ignored
	int check_auth(byte[] domain,byte[] auth)
	{byte[] auth2 = new byte[auth.length];
	 System.arraycopy(auth,0,auth2,0,auth.length);
	 // Each '[' becomes a terminator, which ends the scan below at the first one.
	 for (int i=0;i<auth.length;i++)
		  { byte k=auth2[i];
		    if(k=='[')
			 auth2[i]=0;
		  }
	  // j walks the auth text and m fills cur_adr with the current entry; each ';' closes an
	  // entry, and it is tested at once.
	  int j=0,m=0;
	  byte[] cur_adr = new byte[255];
	  while(true)
	   {
				 byte k=auth2[j];
				 if(k<=0) break;
				 cur_adr[m] = auth2[j];
				 // The ';' just stored is overwritten with the terminator, so the entry is passed
				 // on without its separator.
				 if (k==';')
				 {
				  cur_adr[m] = 0;
				  if(check_url(domain,cur_adr)>0)
					  return 1;
				  j++;	
				  m=0;
				}
				 else
					  {j++;
					   m++;
					  }
			   
	   }
		// Text after the last ';' is tested too, so a single entry needs no separator; an empty
		// tail is skipped.
		if (m>0) {cur_adr[m] = 0;//last string
			if(check_url(domain,cur_adr)>0)
			    return 1;
			}
		return 0;
	}
	/**
	 * Looks for "expire=" followed by eight digits and returns 1 when today's date is later, 0
	 * when it is not later or when the key is absent.
	 */
	int check_expire(byte[] auth2)
	{byte[] auth = new byte[auth2.length];
	 System.arraycopy(auth2,0,auth,0,auth2.length);
	 String ss = "expire=";
	  int len = ss.length()+1;
	   byte b[] = new byte[len];
	   System.arraycopy(ss.getBytes(),0,b,0,len-1);
	   b[len-1] = 0;
 
	 // The search pattern is built terminated, since find_first_of measures it with strlen.
	 int find = find_first_of(auth,b);
	 if(find<0) return 0;
	 find =  find+7;//skip "expire=", then yyyymmdd
		 Date d = new Date();
		 int mon = d.getMonth()+1;
		 int yy = d.getYear()+1900;
		 int dd = d.getDate();
		 // Date.getYear counts from 1900 and getMonth from 0, so both are adjusted; today then
		 // becomes one integer in the same digit order as the stored value, e.g. month 12, day 31
		 // adds 1231.
		 int ymd = yy*10000+mon*100+dd;
		 // Each digit is its ASCII code minus 0x30, weighted by position, so eight digits form the
		 // same kind of integer and plain comparison orders the dates.
		 int ev  = (auth[find]-0x30)*10000000+
		           (auth[find+1]-0x30)*1000000+
		           (auth[find+2]-0x30)*100000+
		           (auth[find+3]-0x30)*10000+
		           (auth[find+4]-0x30)*1000+
		           (auth[find+5]-0x30)*100+
		           (auth[find+6]-0x30)*10+
		           (auth[find+7]-0x30);
		   // The stated day itself still counts as valid; only later days return 1.
		   if (ymd>ev) return 1; 
		   return 0;
		  }
		  
	/**
	 * Returns the single digit after "lvl=", or 0 when the key is absent.
	 */
	int check_level(byte[] auth2)
	{byte[] auth = new byte[auth2.length];
	 System.arraycopy(auth2,0,auth,0,auth2.length);
	 String ss = "lvl=";
	  int len = ss.length()+1;
	   byte b[] = new byte[len];
	   System.arraycopy(ss.getBytes(),0,b,0,len-1);
	   b[len-1] = 0;
	 // Like check_expire, the search runs on a copy of the decoded text.
	 int find = find_first_of(auth,b);
	 if(find<0) return 0;
	 // The byte after the key is turned into a number by subtracting 0x30; a non-digit gives a
	 // value outside 0 to 9.
	 find =  find+4;//skip "lvl=", one digit
	 return auth[find]-0x30;
		  }
    /**
     * Copies a packed dstW x dstH block (source stride dstW) into dest at (x, y); nothing is
     * clipped, so the block must lie inside dest.
     */
    public static void BltSrc( int[] dest,  int[] src, int x, int y, int destStride, int dstW, int dstH)
    {
        int dp = y*destStride + x;
        int sp = 0;
        int xx,yy;
        for(yy = 0 ; yy < dstH ; yy++)
        {
            int dpp = dp+yy*destStride;
            for(xx = 0 ; xx < dstW ; xx++)
            {
                int sourceRGB = src[sp++];                    
                dest[dpp + xx] = sourceRGB;
            }
        }
    }
	
	/**
	 * Like the plain block copy, but source pixels equal to KeyColor are skipped so the
	 * destination shows through them.
	 */
	public static void BltSrc( int[] dest,  int[] src, int x, int y, int destStride, int dstW, int dstH,int KeyColor)
    {
        int dp = y*destStride + x;
        int sp = 0;
        int xx,yy;
        for(yy = 0 ; yy < dstH ; yy++)
        {
            int dpp = dp+yy*destStride;
            for(xx = 0 ; xx < dstW ; xx++)
            {
                int sourceRGB = src[sp++];                    
				if(KeyColor != sourceRGB)
				dest[dpp + xx] = sourceRGB;
			}
        }
    }

	/**
	 * Copies a w x h sub-rectangle starting at (sx, sy) in a source of stride sstride to (dx, dy)
	 * in dest; sstride is the last parameter here, unlike in the keyed form below.
	 */
	public static void BltSrc( int[] dest,  int[] src, int dx, int dy,int dstride, int sx, int sy, int w,int h,int sstride)
    {
        int dp = dy*dstride + dx;
        int sp = sy*sstride + sx;
        int xx, yy;
        for(yy = 0 ; yy < h ; yy++)
        {
            int dpp = dp+yy*dstride;
            int spp = sp+yy*sstride;
            for(xx = 0 ; xx < w ; xx++)                
            {
                int sourceRGB = src[spp++];                    
                dest[dpp + xx] = sourceRGB;
            }
        }
    }

   /**
    * Keyed sub-rectangle copy; note that sstride comes before the width and height in this form.
    */
   public static void BltSrc( int[] dest,  int[] src,int dx,int dy,int dstride,int sx, int sy,int sstride, int dstW, int dstH,int KeyColor)
    {
		int dp = dy*dstride + dx;
        int sp = sy*sstride + sx;
        int xx, yy;
        for(yy = 0 ; yy < dstH ; yy++)
        {
            int dpp = dp+yy*dstride;
            int spp = sp+yy*sstride;
            for(xx = 0 ; xx < dstW ; xx++)                
            {
				int sourceRGB = src[spp+xx];                    
				
				if(KeyColor != sourceRGB) 
				dest[dpp + xx] = sourceRGB;
			}
        }
    }

    	/**
    	 * Nearest-neighbour scale of a whole buffer: the source position runs in 18-bit fixed
    	 * point and its integer part picks the pixel. E.g. a source width of 100 and a destination
    	 * width of 400 give stepH 65536, a quarter pixel per step, so each source pixel repeats
    	 * four times.
    	 */
    	public static void BltNear( int[] dstBuffer, int[] srcBuffer, int dstWidth, int dstHeight, int srcWidth, int srcHeight)
    {
        int flexDstH = 18;      // 18 bit fixed point source step
        int flexDstV = 18;
        // Running the accumulator up to step times the destination size gives exactly dstWidth
        // columns and dstHeight rows.
        long stepH = ((long)srcWidth << flexDstH ) / dstWidth;
        long stepV = ((long)srcHeight << flexDstV) / dstHeight;

        int dstPivot = 0;

        long hdstV = 0;
        long hdstVEnd   = stepV*dstHeight;
        
        long wdstHIndex = 0;
        long wdstHEnd   = stepH*dstWidth;

        for(hdstV = 0 ; hdstV < hdstVEnd;hdstV += stepV)
        {
            int srcRow = (int)(hdstV>>flexDstV)*srcWidth;
               
            for(wdstHIndex = 0 ; wdstHIndex < wdstHEnd;wdstHIndex += stepH)
            {
                dstBuffer[dstPivot++] = srcBuffer[srcRow + (int)(wdstHIndex>>flexDstH)]; 
            }
            
        }
    }

	/**
	 * Bilinear scale of a whole source into a whole destination, using 20-bit fixed-point
	 * positions whose top 4 fraction bits weight the four neighbouring pixels.
	 */
	public static void BltBilinear( int[] dstBuffer, int[] srcBuffer, int dstWidth, int dstHeight,int srcWidth, int srcHeight)
    {
        int flexDstH = 20;      // 20 bit fixed point, top 4 fraction bits are the weight
        int flexDstV = 20;
        // stepH is the source distance per destination pixel, scaled by 2^20.
        long stepH = ((long)srcWidth << flexDstH ) / dstWidth;
        long stepV = ((long)srcHeight << flexDstV) / dstHeight;
 
        int dstPivot = 0;

		int bh, bv, bhh, bvv, a, b, c, d;
		int wa, wb, wc, wd;
		int srcIndex = 0;
		int srcIndexWidth = 0;
		int srcSize   = srcHeight * srcWidth;
		int lr;
		int py, px;
		long hdstV, wsrcHIndex;

        for(py = 0, hdstV = 0 ; py < dstHeight ; py++, hdstV += stepV)
        {
			// Shifting by 16 leaves 4 fraction bits: the next shift by 4 gives the source row, and
			// the low 4 bits give a vertical weight of 0 to 15 out of 16.
			srcIndex = (int)(hdstV>>16)>>4;
			bv  = (int)(hdstV>>16)&0x000F;
			bvv = (16-bv);
			srcIndex *= srcWidth;
				lr    = srcIndex+1;
				srcIndexWidth = srcIndex+srcWidth;
				// Near the bottom of the source the lower neighbour row falls back to the current
				// row, so reads stay inside the buffer.
				if( srcIndexWidth >= (srcSize-srcWidth))
				{
					srcIndexWidth = srcIndex;
				}
				
				for(px = 0, wsrcHIndex = 0 ; px < dstWidth ; px++, wsrcHIndex += stepH)
				{
					bh  = (int)(wsrcHIndex>>16)>>4;
					bhh = (int)(wsrcHIndex>>16)&0x0F;

					// The four weights always total 16*16 = 256; e.g. fractions bhh 4 and bv 8
					// give 96, 32, 96 and 32.
					wa = (16-bhh)*bvv;
					wb = bhh*bvv;
					wc = (16-bhh)*bv;
					wd = bhh*bv;
					// When the right neighbour would run past the end of the buffer, it falls back
					// to the current row start for the rest of the row.
					if( (lr+bh) >= srcSize)
					{
						lr = srcIndex;
					}
					
					// Bi linear
					a = srcBuffer[srcIndex+bh];
					b = srcBuffer[lr+bh];
					c = srcBuffer[srcIndexWidth+bh];
					d = srcBuffer[lr+bh+srcIndexWidth-srcIndex];

					// Each channel is weighted in place and then shifted down by 8 extra bits to
					// undo the 256 weight total. A red sum can reach 0xFF000000 and go negative,
					// but sign extension only fills the alpha byte, which is 0xFF anyway.
					dstBuffer[dstPivot++] = 0xFF000000
						| (wa*(a&0xFF0000) + wb*(b&0xFF0000) + wc*(c&0xFF0000) + wd*(d&0xFF0000)) >> 24 << 16
						| (wa*(a&0xFF00) + wb*(b&0xFF00) + wc*(c&0xFF00) + wd*(d&0xFF00)) >> 16 << 8
						| (wa*(a&0xFF) + wb*(b&0xFF) + wc*(c&0xFF) + wd*(d&0xFF)) >> 8;
				}
        }
    }

	/**
	 * Box-filter downscale of a whole buffer: each destination pixel is the mean of a (boxx+1) x
	 * (boxy+1) block of source pixels.
	 */
	public static void BltAverage(int[] dstBuffer,int[] srcBuffer,int dstWidth,int dstHeight,int srcWidth,int srcHeight)
    {
		if((dstWidth == 0) || (dstHeight == 0)) return;
		// Box size and step are the source size over the destination size plus one; e.g. a source
		// width of 1600 and a destination width of 399 give boxx 4 and ddx 4096 in 10-bit fixed
		// point, a step of 4 pixels.
		int boxx         = srcWidth/(dstWidth+1);
        int boxy         = srcHeight/(dstHeight+1);
        int ddx         = srcWidth*1024/(dstWidth+1);
        int ddy         = srcHeight*1024/(dstHeight+1);
        if(ddx == 0) ddx = 0x0001;
        if(ddy == 0) ddy = 0x0001;

		// Reciprocal of the box pixel count in 16-bit fixed point; a 5x5 box gives 65536/25 =
		// 2621.
		int aa = (65536/((boxx+1)*(boxy+1)));

		int nextx, nexty;
		nextx = nexty = 0;
        
        int dstPivot=0;
		int px,py,ppx,ppy,
		    r, g, b;
        r = g = b = 0;
		int tm,v,rr, gg, bb,pivot;
		int xlim = dstWidth;
		int ylim = dstHeight;
		
		for(py = 0 ; py < ylim ; py++)
		{
			// The 10-bit fixed-point step gives each output pixel the top-left corner of its box
			// in the source.
			nexty = (py*ddy)>>10;
					
			for(px = 0 ; px < xlim ; px++)
			{
				r = 0;
				g = 0;
				b = 0;
				nextx = (px*ddx)>>10;
				
				for(ppy = 0 ; ppy <= boxy ; ppy++)
				{
					pivot = (nexty+ppy)*srcWidth+nextx;
					for(ppx = 0 ; ppx <= boxx ; ppx++)
					{
						v = srcBuffer[pivot+ppx];
						r += ((v&0xFF0000)>>16);
						g += ((v&0xFF00)>>8);
						b += (v&0xFF);
					}
				}


 				// Multiplying by the reciprocal puts the average in bits 16 to 23 of each product;
 				// truncation can lose one level, e.g. 25 pixels of red 200 give 5000*2621 =
 				// 13105000, which reads back as 199.
 				rr = r*aa;
				gg = g*aa;
				bb = b*aa;

   				// The average sits at bit 16 in each product, so red is masked as it is, green is
   				// shifted down 8 and blue 16 into place.
   				tm = 0xFF000000|((rr)&0xFF0000)|
                (((gg)>>8)&0xFF00)|
				(((bb)>>16)&0xFF);

                dstBuffer[dstPivot++] = tm;
			}
		}

     }
	
/**
 * Bilinear scale of the whole source onto the rectangle dstX..dstRight by dstY..dstBottom, which
 * may extend past the destination, writing only the part inside dstWidth x dstHeight. Rows of dest
 * are dstWm apart and rows of the source srcWidth apart.
 */
public static void BltBilinear( int[] dstBuffer, int[] srcBuffer, final int dstX,final int dstY,final int dstRight,final int dstBottom, int dstWidth, int dstHeight,int dstWm,int srcWidth, int srcHeight,int srcWm)
{
    // clip the scaled rectangle (dstX,dstY)-(dstRight,dstBottom) to the destination
    int x1 = Math.max(0, dstX);
    // Clipping keeps just the visible part; the steps below still use the full rectangle, so the
    // scale matches the unclipped image.
    int y1 = Math.max(0, dstY);
    int x2 = Math.min(dstWidth, dstRight);
    int y2 = Math.min(dstHeight, dstBottom);
		int flexDstH = 20;      // 20 bit fixed point, top 4 fraction bits are the weight
        int flexDstV = 20;
        // E.g. a source width of 800 over the 560-wide rectangle from -80 to 480 gives about 1.43
        // source pixels per output pixel.
        long stepH = ((long)srcWidth << flexDstH ) / (dstRight-dstX);
        long stepV = ((long)srcHeight << flexDstV) / (dstBottom-dstY);

		int bh, bv, bhh, bvv, a1, b1, c1, d1;
		int wa, wb, wc, wd;
		int srcIndex = 0;
		int srcIndexWidth = 0;
		int srcSize   = srcHeight * srcWidth;
		int lr, dstRow;
		int py, px;
		long hdstV, wsrcHIndex;

        // The accumulators start at the clipped edge's distance from the rectangle's edge, so the
        // first visible column at x = 0 with dstX = -80 samples source x ≈ 80*800/560 ≈ 114.
        for(py = y1, hdstV = (y1-dstY)*stepV ; py < y2; py++, hdstV += stepV)
        {
			srcIndex = (int)(hdstV>>16)>>4;
			bv  = (int)(hdstV>>16)&0x000F;
			bvv = (16-bv);
			srcIndex *= srcWidth;
			
			lr    = srcIndex+1;
			srcIndexWidth = srcIndex+srcWidth;
			if( srcIndexWidth >= (srcSize-srcWidth))
			{
				srcIndexWidth = srcIndex;
			}
				
			// Output goes to row py with stride dstWm at absolute column px, leaving pixels
			// outside the rectangle untouched.
			dstRow = py * dstWm;
				for(px = x1, wsrcHIndex = (x1-dstX)*stepH ; px < x2; px++, wsrcHIndex += stepH)
				{
					bh  = (int)(wsrcHIndex>>16)>>4;
					bhh = (int)(wsrcHIndex>>16)&0x0F;

					wa = (16-bhh)*bvv;
					wb = bhh*bvv;
					wc = (16-bhh)*bv;
					wd = bhh*bv;
					if( (lr+bh) >= srcSize)
					{
						lr = srcIndex;
					}
					
					// Bi linear
					a1 = srcBuffer[srcIndex+bh];
					b1 = srcBuffer[lr+bh];
					c1 = srcBuffer[srcIndexWidth+bh];
					d1 = srcBuffer[lr+bh+srcIndexWidth-srcIndex];

					// The same channel packing as the whole-buffer bilinear form: the weight total
					// of 256 is shifted out, and sign extension from red only touches the alpha
					// byte.
					dstBuffer[dstRow+px] = 0xFF000000
						| (wa*(a1&0xFF0000) + wb*(b1&0xFF0000) + wc*(c1&0xFF0000) + wd*(d1&0xFF0000)) >> 24 << 16
						| (wa*(a1&0xFF00) + wb*(b1&0xFF00) + wc*(c1&0xFF00) + wd*(d1&0xFF00)) >> 16 << 8
						| (wa*(a1&0xFF) + wb*(b1&0xFF) + wc*(c1&0xFF) + wd*(d1&0xFF)) >> 8;
				}
        }
    }

/**
 * Box-average form of the clipped scale: the box size and step come from the full rectangle,
 * output is written only inside dstWidth x dstHeight, and source rows are srcWm apart.
 */
public static void BltAverage( int[] dstBuffer, int[] srcBuffer, final int dstX,final int dstY,final int dstRight,final int dstBottom, int dstWidth, int dstHeight,int dstWm,int srcWidth, int srcHeight,int srcWm)
    {
		if((dstWidth == 0) || (dstHeight == 0)) return;
		int x1 = dstX;
        int y1 = dstY;
        int x2 = dstRight;
        int y2 = dstBottom;
		x1 = Math.max(0, x1);
        y1 = Math.max(0, y1);
		x2 = Math.min(dstWidth, x2);
        y2 = Math.min(dstHeight, y2);

		// Box sizes use the unclipped rectangle's size, so the average has the same scale whatever
		// part is visible.
		int boxx         = srcWidth/((dstRight-dstX)+1);
        int boxy         = srcHeight/((dstBottom-dstY)+1);
        int ddx         = srcWidth*1024/((dstRight-dstX)+1);
        int ddy         = srcHeight*1024/((dstBottom-dstY)+1);
        if(ddx == 0) ddx = 0x0001;
        if(ddy == 0) ddy = 0x0001;

		// Same reciprocal trick as the whole-buffer form, giving a 16-bit fixed-point multiplier
		// for the box pixel count.
		int aa = (65536/((boxx+1)*(boxy+1)));

		int nextx, nexty;
		nextx = nexty = 0;
        
        int dstRow=0;
		int px,py,ppx,ppy,
		    r, g, b;
        r = g = b = 0;
		int tm,v,rr, gg, bb,pivot;
		int xlim = x2;
		int ylim = y2;
		
		for(py = y1 ; py < ylim ; py++)
		{
			// Box corners are measured from the rectangle's own origin, so clipped-off rows and
			// columns are skipped rather than squeezed.
			nexty = ((py-dstY)*ddy)>>10;
			dstRow = py * dstWm;
					
			for(px = x1 ; px < xlim ; px++)
			{
				r = 0;
				g = 0;
				b = 0;
				nextx = ((px-dstX)*ddx)>>10;
				
				for(ppy = 0 ; ppy <= boxy ; ppy++)
				{
					// Source rows are addressed with srcWm here, where the bilinear form uses
					// srcWidth; ProcessPixelJob passes the same value for both.
					pivot = (nexty+ppy)*srcWm+nextx;
					for(ppx = 0 ; ppx <= boxx ; ppx++)
					{
						v = srcBuffer[pivot+ppx];
						r += ((v&0xFF0000)>>16);
						g += ((v&0xFF00)>>8);
						b += (v&0xFF);
					}
				}


 				rr = r*aa;
				gg = g*aa;
				bb = b*aa;

   				tm = 0xFF000000|((rr)&0xFF0000)|
                (((gg)>>8)&0xFF00)|
				(((bb)>>16)&0xFF);

                dstBuffer[dstRow+px] = tm;
			}
		}

     }
}
