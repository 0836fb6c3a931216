/*
 * Copies an AWT image into an RGB BufferedImage at construction. getPixels then returns a fresh
 * width×height array of packed RGB ints in row-major order, with the scan stride equal to the
 * width.
 */
package imaging;

import java.awt.Image;
import java.awt.image.BufferedImage;

public final class ImagePixels {

    private final BufferedImage image;
    private final int width;
    private final int height;

    public ImagePixels(Image img)
    {
        this.width = img.getWidth(null);
        this.height = img.getHeight(null);

        // TYPE_INT_RGB drops any alpha the source image had.
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawImage(img, 0, 0, null);
    }

    public final int[] getPixels()
    {
        int[] pixels = new int[width*height];
        image.getRGB(0, 0, width, height, pixels, 0, width);
        return pixels;
    }
}
