/*
 * Turns a fixed string into the font's glyph bitmaps, skipping characters the font lacks, and
 * draws them on a PixelCanvas, either rightward from x or leftward ending at x. The width counts
 * each glyph plus 2 pixels of spacing and also sizes the optional background box. setDim lowers
 * the box level from 255 to 130.
 */
package core;

final class TextLine implements Renderable {

    private final Bitmap[] glyphs;

    private final int width;

    private int alpha;

    private boolean boxed;

    private BitmapFont font;

    private TextLine(BitmapFont font, String text, byte unused)
    {
        this.font = font;
        this.alpha = 255;
        this.boxed = false;
        char[] chars;
        int glyphCount = (chars = text.toCharArray()).length;
        Bitmap[] found = new Bitmap[glyphCount];
        int count = 0;
        int totalWidth = 0;
        for(int gIdx = 0; gIdx < glyphCount; gIdx++)
        {
            if(font.hasGlyph(chars[gIdx]))
            {
                Bitmap m = BitmapFont.glyphsOf(font)[chars[gIdx]];
                found[count] = m;
                // E.g. glyphs of width 5 and 3 give a total width of (5+2)+(3+2) = 12.
                totalWidth += m.width + 2;
                count++;
            }
        }

        this.width = totalWidth;
        this.glyphs = new Bitmap[count];
        System.arraycopy(found, 0, this.glyphs, 0, count);
    }

    public final void enableBox()
    {
        this.boxed = true;
    }

    public final void setDim()
    {
        this.alpha = 130;
    }

    public final void draw(PixelCanvas canvas, int x, int y, boolean leftAligned)
    {
        int glyphCount = this.glyphs.length;

        if(leftAligned)
        {
            if(this.boxed)
            {
                canvas.fillRect(x, y, this.width, this.font.glyphHeight, this.alpha);
            }
            // Glyphs start one pixel in, so with the 2-pixel gaps the last glyph still ends inside
            // the box width.
            x += 1;
            for(int k = 0; k < glyphCount; k++)
            {
                Bitmap glyph = this.glyphs[k];
                canvas.drawBitmap(x, y, glyph);

                x += glyph.width + 2;
            }
        }
        else
        {
            if(this.boxed)
            {
                // Right-aligned, the box spans x-width to x, and glyphs are placed from the last
                // one back, each stepping left by its own width before it is drawn.
                canvas.fillRect(x - this.width, y, this.width, this.font.glyphHeight, this.alpha);
            }
            x -= 1;
            for(int k = glyphCount - 1; k >= 0; k--)
            {
                Bitmap glyph = this.glyphs[k];

                x -= glyph.width;

                canvas.drawBitmap(x, y, glyph);
                x -= 2;
            }
        }

    }

    public final int getWidth()
    {
        return this.width;
    }

    TextLine(BitmapFont font, String text)
    {
        this(font, text, (byte) 0);
    }

}
