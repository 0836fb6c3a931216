/*
 * Software framebuffer of packed 24-bit RGB ints in row-major order, wrapped by an animated
 * MemoryImageSource whose image is given to the LensApplet on construction. Each drawing method
 * clips against clipWidth and clipHeight, then copies, sets or alpha-blends straight into pixels,
 * which static accessors expose along with the source.
 */
package core;

import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public final class PixelCanvas
{
    private final int[] pixels;
    private final MemoryImageSource imageSource;
    private final int width;
    private final int height;
    private int clipWidth;
    private int clipHeight;

    /**
     * The image source wraps this same pixels array with offset 0 and scan length width, so later
     * writes need no copying.
     */
    private PixelCanvas(LensApplet app, int width, int height, byte unused)
    {
        this.width = width;
        this.height = height;
        clipWidth = this.width;
        clipHeight = this.height;
        // Masks place red in bits 16-23, green in 8-15 and blue in 0-7.
        DirectColorModel colorModel = new DirectColorModel(24, 0xff0000, 65280, 255);
        pixels = new int[width * height];
        imageSource = new MemoryImageSource(width, height, colorModel, pixels, 0, width);
        imageSource.setAnimated(true);
        imageSource.setFullBufferUpdates(true);
        LensApplet.setBuffer(app, app.createImage(imageSource));
    }

    public final void drawBitmap(int x, int y, Bitmap bitmap)
    {
        // Columns run from max(0, -x) to min(clipWidth - x, bitmap.width), and rows clip the same
        // way; x = -3, width 10 and clipWidth 100 give source columns 3 to 9 drawn at canvas x 0
        // to 6.
        int right = (clipWidth - x < bitmap.width ? clipWidth - x : bitmap.width);
        int bottom = (clipHeight - y < bitmap.height ? clipHeight - y : bitmap.height);
        int left = x < 0 ? 0 - x : 0;
        int top = y < 0 ? 0 - y : 0;
        // bindex can be negative for negative x or y, but the clipped start offsets bring every
        // written index back to a canvas position.
        int bindex = width * y + x;
        for (int by = top; by < bottom; ++by)
        {
            int bpos = bitmap.width * by;
            int tindex = bindex + width * by;
            for (int bx = left; bx < right; ++bx)
            {
                // Only the low byte of each bitmap value is used, as coverage for blending toward
                // white.
                int t = Bitmap.getPixels(bitmap)[bx + bpos] & 0xff;
                blendPixel(bx + tindex, 255, t);
            }
        }
    }

    /**
     * Same clipping as drawBitmap, but sprite values replace canvas pixels without blending.
     */
    public final void drawIntImage(int x, int y, Sprite image)
    {
        int right = (clipWidth - x < image.width ? clipWidth - x : image.width);
        int bottom = (clipHeight - y < image.height ? clipHeight - y : image.height);
        int left = x < 0 ? 0 - x : 0;
        int top = y < 0 ? 0 - y : 0;
        int ipos = width * y + x;
        for (int iy = top; iy < bottom; ++iy)
        {
            int spos = image.width * iy;
            int tindex = ipos + width * iy;
            for (int ix = left; ix < right; ++ix)
            {
                int srcIndex = spos + ix;
                int dstIndex = tindex + ix;
                int value = Sprite.pixelsOf(image)[srcIndex];
                pixels[dstIndex] = value;
            }
        }
    }

    public final void fillRow(int x, int y, int length)
    {
        // Rows outside the clip height are skipped entirely; columns clip like drawBitmap.
        if (y >= clipHeight || y < 0)
        {
            return;
        }
        int rightClip = (clipWidth - x < length ? clipWidth - x : length);
        int leftClip = x < 0 ? 0 - x : 0;
        int index = width * y + x;
        for (int i = leftClip; i < rightClip; ++i)
        {
            pixels[i + index] = 4473924;
        }
    }

    public final void drawTick(int x, int y)
    {
        if (x < 0 || x >= clipWidth)
        {
            return;
        }
        // Draws an 11-pixel vertical run downward from y, clipped to visible rows.
        int bottomClip = (clipHeight - y < 11 ? clipHeight - y : 11);
        int topClip = y < 0 ? 0 - y : 0;
        int index = width * y + x;
        for (int i = topClip; i < bottomClip; ++i)
        {
            pixels[index + width * i] = 4473924;
        }
    }

    /**
     * Darkens the area by blending toward black; the parameters shadow the fields, hence
     * this.width as the row stride.
     */
    public final void fillRect(int x, int y, int width, int height, int outerAlpha)
    {
        int right = (clipWidth - x < width ? clipWidth - x : width);
        int bottom = (clipHeight - y < height ? clipHeight - y : height);
        int left = x < 0 ? 0 - x : 0;
        int top = y < 0 ? 0 - y : 0;
        int row = this.width * y + x;
        for (int by = top; by < bottom; ++by)
        {
            int index = row + this.width * by;
            for (int bx = left; bx < right; ++bx)
            {
                blendPixel(bx + index, 0, outerAlpha);
            }
        }
    }

    /**
     * Each channel becomes src*a/256 + channel*(256-a)/256 using shifts. For example, src 255, a
     * 128 and channel 200 give 127 + 100 = 227.
     */
    private void blendPixel(int pos, int src, int innerAlpha)
    {
        if (innerAlpha == 0)
        {
            return;
        }
        int dst = pixels[pos];
        int blend = src * innerAlpha >> 8;
        int inv = 256 - innerAlpha;
        dst = blend + ((dst >> 16) * inv >> 8) << 16 | blend + ((dst >> 8 & 0xff) * inv >> 8) << 8 | blend + ((dst & 0xff) * inv >> 8);
        pixels[pos] = dst;
    }

    public final void drawCircle(int cx, int cy, int radius, int color, int alpha)
    {
        int r2 = radius * radius;
        int maxYPreviousOuter = 0;
        // For each column offset from radius down to 1, draws y offsets from the previous column's
        // limit up to sqrt(r2 - x*x), mirrored into four quadrants. For radius 5, offset 4 gets y
        // 0-2, offset 3 gets y 3, and offsets 2 and 1 add nothing.
        for (int x = radius; x > 0; --x)
        {
            boolean xPlusValid = cx + x >= 0 && cx + x < clipWidth;
            boolean xMinusValid = cx - x >= 0 && cx - x < clipWidth;
            int maxYCurrentOuter = (int) Math.sqrt(r2 - x * x);
            for (int y = maxYPreviousOuter; y < maxYCurrentOuter; ++y)
            {
                if (cy + y >= 0 && cy + y < clipHeight)
                {
                    int pos = width * (cy + y);
                    if (xPlusValid)
                    {
                        blendPixel(cx + x + pos, color, alpha);
                    }
                    if (xMinusValid)
                    {
                        blendPixel(cx - x + pos, color, alpha);
                    }
                }
                // The upper mirror is clipped on its own, so a lower row out of range does not
                // stop it.
                if (cy - y < 0 || cy - y >= clipHeight)
                {
                    continue;
                }
                int pos = width * (cy - y);
                if (xMinusValid)
                {
                    blendPixel(cx - x + pos, color, alpha);
                }
                if (xPlusValid)
                {
                    blendPixel(cx + x + pos, color, alpha);
                }
            }
            maxYPreviousOuter = maxYCurrentOuter;
        }
    }

    PixelCanvas(LensApplet app, int width, int height)
    {
        this(app, width, height, (byte) 0);
    }

    /**
     * Returns the live array, so writes to it change the canvas directly.
     */
    static final int[] getPixels(PixelCanvas canvas)
    {
        return canvas.pixels;
    }

    static final MemoryImageSource getImageSource(PixelCanvas canvas)
    {
        return canvas.imageSource;
    }
}
