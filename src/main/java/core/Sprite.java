/*
 * Loads raw pixel images from URLs and caches them by the URL's external form, so a URL is read
 * once. The format is a type byte (4 means an alpha byte precedes each pixel's RGB), then a
 * big-endian 16-bit width and height, then pixel bytes packed into ARGB ints. A failed load caches
 * the shared zero-size EMPTY sprite.
 */
package core;

import java.net.URL;
import java.util.Hashtable;

public final class Sprite {

    public final int width;
    public final int height;
    private final int[] pixels;
    private static final Sprite EMPTY = new Sprite(0, 0, null);
    private static final Hashtable cache = new Hashtable();

    private Sprite(int width, int height, int[] pixels)
    {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    private static synchronized void store(String key, Sprite sprite)
    {
        cache.put(key, sprite);
    }

    public static final Sprite load(URL url)
    {
        String str = url.toExternalForm();

        Sprite info;
        if((info = (Sprite) cache.get(str)) == null)
        {
            try
            {
                byte[] bytes;
                boolean alpha = (bytes = WebUtil.readAll(url.openStream()))[0] == 4;
                int w = WebUtil.readShort(bytes[1], bytes[2]);
                int h = WebUtil.readShort(bytes[3], bytes[4]);

                int[] pixelData = new int[w * h];

                int i = 5;
                // Without alpha each pixel takes 3 bytes and the top byte is 0; e.g. bytes 10, 20,
                // 30 become 0x000A141E.
                for(int idx = 0; idx < pixelData.length; idx++)
                    pixelData[idx] = ((alpha ? bytes[i++] : (byte) 0) & 0xff) << 24
                            | (bytes[i++] & 0xff) << 16
                            | (bytes[i++] & 0xff) << 8
                            | (bytes[i++] & 0xff);

                info = new Sprite(w, h, pixelData);
            }
            catch(Exception ex)
            {
                // Any exception, including short or missing input, falls back to EMPTY, which is
                // still cached, so later loads of that URL do not retry.
                info = EMPTY;
            }
            store(str, info);
        }
        return info;
    }

    public final int pixel(int i)
    {
        return this.pixels[i];
    }

    static final int[] pixelsOf(Sprite spriteInfo)
    {
        return spriteInfo.pixels;
    }

}
