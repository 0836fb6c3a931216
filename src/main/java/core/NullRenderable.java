/*
 * Renderable that draws nothing, reports zero width and ignores enableBox and setDim.
 */
package core;

final class NullRenderable implements Renderable {
    @Override
    public final void draw(PixelCanvas canvas, int x, int y, boolean leftAligned) {
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void enableBox() {
    }

    @Override
    public final void setDim() {
    }
}
