package core;

final class RgbBytes {

    public final byte red;
    public final byte green;
    public final byte blue;

    RgbBytes(int pixel)
    {
        this.red = (byte) (pixel >> 16);
        this.green = (byte) (pixel >> 8);
        this.blue = (byte) pixel;
    }
}
