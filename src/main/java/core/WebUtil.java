/*
 * Serves two roles. As an object it holds an image as separate red, green and blue byte planes
 * built from an ImageLoader's pixels; blendPixel mixes a color into one pixel, and package-level
 * accessors expose the planes. As static helpers it opens URL connections and buffered readers
 * (optionally inflating), escapes reserved characters, builds and joins URLs, makes random tokens,
 * reads whole streams and decodes big-endian shorts. Most helpers return null on failure instead
 * of throwing.
 */
package core;

import imaging.ImageLoader;
import strings.StringPool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.InflaterInputStream;

public final class WebUtil {

	public WebUtil(ImageLoader loader)
	{
		this.width = loader.width;
		this.height = loader.height;
		int pixelCount = loader.pixels.length;
		this.reds = new byte[pixelCount];
		this.greens = new byte[pixelCount];
		this.blues = new byte[pixelCount];
		for(int pixelIdx = 0; pixelIdx < pixelCount; pixelIdx++)
		{
			RgbBytes color = new RgbBytes(loader.pixels[pixelIdx]);
			this.reds[pixelIdx] = color.red;
			this.greens[pixelIdx] = color.green;
			this.blues[pixelIdx] = color.blue;
		}
	}

	public final void blendPixel(int red, int green, int blue, int alpha, int index)
	{
		// The catch skips any index outside the planes without changing anything.
		try
		{
			int invAlpha = 256 - alpha;
			// Alpha runs from 0 to 256; e.g. alpha 192, new red 200 and old red 100 give
			// (192*200>>8) + (100*64>>8) = 150 + 25 = 175.
			int newRed = (alpha * red >> 8) + ((this.reds[index] & 0xff) * invAlpha >> 8);
			this.reds[index] = (byte) newRed;
			int newGreen = (alpha * green >> 8) + ((this.greens[index] & 0xff) * invAlpha >> 8);
			this.greens[index] = (byte) newGreen;
			int newBlue = (alpha * blue >> 8) + ((this.blues[index] & 0xff) * invAlpha >> 8);
			this.blues[index] = (byte) newBlue;
		}
		catch(ArrayIndexOutOfBoundsException exception)
		{
		}
	}

	static final byte[] redsOf(WebUtil util)
	{
		return util.reds;
	}

	static final byte[] greensOf(WebUtil util)
	{
		return util.greens;
	}

	static final byte[] bluesOf(WebUtil util)
	{
		return util.blues;
	}

	public WebUtil()
	{
	}

	private byte[] reds;
	private byte[] greens;
	private byte[] blues;

	public int width;

	public int height;

	/**
	 * Returns null when the string is not a valid URL or the connection cannot be opened.
	 */
	public static final URLConnection openConnection(String urlStr)
	{
		try
		{
			return new URL(urlStr).openConnection();
		}
		catch(IOException exception)
		{
			return null;
		}
	}

	public static final BufferedReader openReader(URLConnection connection, boolean deflate)
	{
		try
		{
			if (!connection.getDoInput())
			{
				connection.setDoInput(true);
			}
			InputStream inputStream = connection.getInputStream();

			if (deflate) {
				inputStream = new InflaterInputStream(inputStream);
			}
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			InputStreamReader inputStreamReader;

			try {
				// The charset name comes from the pool; if the platform rejects it, the default
				// charset is used instead.
				inputStreamReader = new InputStreamReader(bufferedInputStream, StringPool.lookup(69));
			}
			catch (UnsupportedEncodingException uee) {
				inputStreamReader = new InputStreamReader(bufferedInputStream);
			}
			return new BufferedReader(inputStreamReader);
		}
		catch (IOException exception)
		{
			return null;
		}
	}

	public static final String escape(String s)
	{
		// Each listed character becomes the pooled prefix plus its hex code, e.g. '/' gives 2f
		// after the prefix; every other character is copied unchanged.
		char[] chars = {'!', '*', '\'', '(', ')', ';', ':', '@', '&', '=', '+', '$', ',', '/', '?', '%', '#', '[', ']'};
		String res = "";
		for (int idx = 0; idx < s.length(); idx++)
		{
			char ch = s.charAt(idx);
			boolean needsEscape = false;
			for(int charIdx = 0; charIdx < chars.length; charIdx++)
			{
				if(ch == chars[charIdx])
				{
					needsEscape = true;
					res = new StringBuffer(String.valueOf(res)).append(StringPool.lookup(652))
                    .append(Integer.toHexString(ch)).toString();
					break;
				}
			}
			if(!needsEscape)
			{
				res = new StringBuffer(String.valueOf(res)).append(ch).toString();
			}
		}
		return res;
	}

	public static final URL toUrl(String urlStr)
	{
		try
		{
			return new URL(urlStr);
		}
		catch(MalformedURLException exception)
		{
			return null;
		}
	}

	public static final URL resolve(URL url, String path)
	{
		try
		{
			// The path is appended to the base as text rather than resolved relatively, after
			// withSlash has made the base end with the pooled separator.
			return new URL(new StringBuffer(String.valueOf(withSlash(url.toString()))).append(path).toString());
		}
		catch(MalformedURLException exception)
		{
			return null;
		}
	}

	public static final String randomToken()
	{
		// 1679615 is 36^4 - 1, so the suffix has one to four base-36 digits and shorter values are
		// not padded.
		return new StringBuffer(StringPool.lookup(75)).append(Integer.toString(
                (int)(1679615D * Math.random()), 36)).toString();
	}

	public static final String withSlash(String input)
	{
		if(!input.endsWith(StringPool.lookup(67)))
		{
			return new StringBuffer(String.valueOf(input)).append(StringPool.lookup(67)).toString();
		}
		return input;
	}

	public static final byte[] readAll(InputStream inputStream)
	{
		try
		{
			// Reads in 512-byte chunks until end of stream; any exception yields null rather than
			// a partial array.
			byte[] buffer = new byte[512];
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int read;
			while((read = inputStream.read(buffer, 0, 512)) != -1)
			{
				byteArrayOutputStream.write(buffer, 0, read);
			}
			byteArrayOutputStream.close();
			return byteArrayOutputStream.toByteArray();
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	// Big-endian unsigned 16-bit value
	public static final int readShort(byte a, byte b)
	{
		// E.g. bytes 0x01 and 0xF4 give 0x01F4 = 500.
		return (a & 0xff) << 8 | b & 0xff;
	}

}
