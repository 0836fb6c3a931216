package core;

public final class Bitmap {

    public final int width;
    public final int height;
    private final byte[] pixels;

    public Bitmap(int width, int height, byte[] pixels)
    {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    static final byte[] getPixels(Bitmap bitmap)
    {
        return bitmap.pixels;
    }
}
