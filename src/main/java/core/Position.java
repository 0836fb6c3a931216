/*
 * Immutable screen coordinate; the no-argument form sets both fields to Integer.MAX_VALUE, which
 * MapLabel treats as not drawn.
 */
package core;

public final class Position {
    public final int x;
    public final int y;

    public Position()
    {
        x = Integer.MAX_VALUE;
        y = Integer.MAX_VALUE;
    }

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
