/*
 * Element drawn on a PixelCanvas at a point, with a width plus box and dim switches.
 */
package core;

public interface Renderable {

    void draw(PixelCanvas pixelCanvas, int x, int y, boolean leftAligned);

    int getWidth();

    void enableBox();

    void setDim();
}
