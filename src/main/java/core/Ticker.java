/*
 * Moves a darkening band down the canvas one text row per drawFrame call; after reset, the band
 * starts just above the top.
 */
package core;

public final class Ticker
{
    private final int rowHeight;
    private final LensApplet host;
    private int offset;

    public Ticker(LensApplet host)
    {
        this.host = host;
        rowHeight = host.font.glyphHeight + 4;
        reset();
    }

    public final int drawFrame(PixelCanvas canvas)
    {
        // The first call after reset fills y 0 with alpha 110 and returns 2; each later call moves
        // down rowHeight and lowers alpha by 2*rowHeight.
        offset += rowHeight;
        canvas.fillRect(0, offset, host.width, rowHeight, 110 - 2 * offset);
        return offset + 2;
    }

    public final void reset()
    {
        offset = -rowHeight;
    }
}
