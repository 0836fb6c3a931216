package core;

public interface Renderable {

    void draw(PixelCanvas pixelCanvas, int x, int y, boolean alignRight);

    int getWidth();

    void enableBox();

    void setDim();
}
