package core;

public final class SpriteEntry {

    public final float x;
    public final float y;
    public final String name;
    public final String url;
    public final String iconPath;

    public SpriteEntry(float x, float y, String name, String url, String iconPath)
    {
        this.x = x;
        this.y = y;
        this.name = name;
        this.url = url;
        this.iconPath = iconPath;
    }
}
