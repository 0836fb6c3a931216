/*
 * Loads a bitmap font from a class resource named by a pooled string. The first byte is the shared
 * glyph height; each following record is a character byte, a width byte and height×width data
 * bytes, stored as a Bitmap in that character's slot of a 128-entry table. hasGlyph and the
 * package-level glyphsOf accessor let TextLine pick glyphs, and createLine returns a TextLine, or
 * the shared EMPTY renderable for null or empty text.
 */
package core;

import strings.StringPool;

import java.io.IOException;
import java.net.URL;

public final class BitmapFont {

    public final int glyphHeight;
    private final Bitmap[] glyphs;

    public BitmapFont(LensApplet app)
    {
        this.glyphs = new Bitmap[128];

        URL resource = app.getClass().getResource(StringPool.lookup(683));

        byte[] bytes = null;

        try {
            bytes = WebUtil.readAll(resource.openStream());
        } catch (IOException exception) {
        }

        int byteIdx = 0;

        this.glyphHeight = bytes[byteIdx];
        byteIdx++;

        // Records are read back to back until the input is used up; e.g. height 9 and width 5 take
        // 2 + 45 = 47 bytes.
        do {
            byte charByte = bytes[byteIdx];
            byteIdx++;
            byte width = bytes[byteIdx];
            byteIdx++;

            byte[] data = new byte[glyphHeight * width];

            for (int dataIdx = 0; dataIdx < data.length; dataIdx++) {
                data[dataIdx] = bytes[byteIdx];
                byteIdx++;
            }

            this.glyphs[charByte] = new Bitmap(width, glyphHeight, data);
        }
        while(byteIdx < bytes.length);
    }

    public final boolean hasGlyph(char uniChar)
    {
        byte byteVal;
        // Only the low 8 bits of the char count, and the byte cast turns 128..255 negative, so a
        // cast result of 0 or anything above 127 reports no glyph.
        if((byteVal = (byte) uniChar) > 0 && this.glyphs[byteVal] != null)
            return true;
        return false;
    }

    public static final Renderable EMPTY;

    public final Renderable createLine(String str)
    {
        if(str != null && str.length() > 0)
            return new TextLine(this, str);
        else
            return EMPTY;
    }

    static final Bitmap[] glyphsOf(BitmapFont bitmapFont)
    {
        return bitmapFont.glyphs;
    }

    static
    {
        EMPTY = new NullRenderable();
    }

}
