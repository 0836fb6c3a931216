package raster;

import core.WebUtil;

public abstract class SpriteBase {

    public final int red;
    public final int green;
    public final int blue;
    public final WebUtil surface;

    public SpriteBase(int color, WebUtil surface) {
        this.red = color >> 16 & 255;
        this.green = color >> 8 & 255;
        this.blue = color & 255;
        this.surface = surface;
    }

    public abstract void draw(float u, float v);
}
