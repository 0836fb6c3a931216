/*
 * Loads an image through the applet, waits on a MediaTracker until it is ready, and keeps its size
 * and its pixels as ints. Pixels come from ImagePixels when the class named by a pooled string can
 * be loaded. If that step throws anything, Simulation.grabPixels reads the pixels instead.
 */
package imaging;

import core.Simulation;
import strings.StringPool;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public final class ImageLoader {

    public final int width;
    public final int height;
    public final int[] pixels;

    public ImageLoader(Applet applet, URL url)
    {
        MediaTracker tracker = new MediaTracker(applet);
        Image image = applet.getImage(url);
        tracker.addImage(image, 0);
        try
        {
            tracker.waitForAll();
        }
        catch(InterruptedException exception)
        {
        }

        this.width = image.getWidth(null);
        this.height = image.getHeight(null);

        int[] pixels;

        try
        {
            // The class lookup is a probe: if it throws, control jumps to the fallback below.
            Class.forName(StringPool.lookup(697));
            ImagePixels imagePixels = new ImagePixels(image);
            image.flush();
            image = null;
            pixels = imagePixels.getPixels();
        }
        catch(Throwable throwable)
        {
            pixels = Simulation.grabPixels(image);
        }

        this.pixels = pixels;
    }

}
