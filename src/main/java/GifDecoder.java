import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// GIF frames for JImageFocus: the decoding is handed on to animated-gif-lib
public class GifDecoder {
	com.madgag.gif.fmsware.GifDecoder m_Decoder = new com.madgag.gif.fmsware.GifDecoder();

	// name is a URL string (http: or file:), opened as it is
	public int read(String name) {
		try {
			InputStream in = new URL(name).openStream();
			int status = m_Decoder.read(in);
			in.close();
			return status;
		} catch (IOException e) {
			return com.madgag.gif.fmsware.GifDecoder.STATUS_OPEN_ERROR;
		}
	}

	public Dimension getFrameSize() {
		return m_Decoder.getFrameSize();
	}

	public int getFrameCount() {
		return m_Decoder.getFrameCount();
	}

	public int getDelay(int n) {
		return m_Decoder.getDelay(n);
	}

	// the whole frame as ARGB pixels, width*height, row by row
	public int[] getFrame(int n) {
		BufferedImage image = m_Decoder.getFrame(n);
		int w = image.getWidth();
		int h = image.getHeight();
		return image.getRGB(0,0,w,h,null,0,w);
	}
}
