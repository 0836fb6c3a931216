package raster;

import core.Sprite;
import core.WebUtil;

import java.net.URL;

public final class ImageSprite extends SpriteBase {

    private final Sprite image;

    public ImageSprite(URL url, int color, WebUtil surface) {
        super(color, surface);
        image = Sprite.load(url);
    }

    public final void draw(float u, float v) {
        int x = (int) (u * surface.width);
        int y = (int) (v * surface.height);
        int offset = surface.width * y + x;
        try {
            int w = image.width;
            int h = image.height;
            // centre the image on the target point
            int scroll = -(w >> 1) - (h >> 1) * surface.width;
            int l = 0;
            while (l < h) {
                int xSprite = 0;
                while (xSprite < w) {
                    int pixel = image.pixel(l * w + xSprite);
                    int r = red * (pixel >> 16 & 255) >> 8;
                    int g = green * (pixel >> 8 & 255) >> 8;
                    int b = blue * (pixel & 255) >> 8;
                    int a = pixel >>> 24;
                    int p = offset + xSprite + surface.width * l + scroll;
                    surface.blendPixel(r, g, b, a, p);
                    xSprite++;
                }
                l++;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
            return;
        }
    }
}
