/*
 * Registers itself on the applet for mouse and motion events and turns drags into simulation
 * drags. A press stops auto mode and records the start point. Each drag passes the previous and
 * current points, and release restores auto mode.
 */
package core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public final class MouseDragController extends MouseAdapter implements MouseMotionListener {

    private final LensApplet app;
    private int lastX;
    private int lastY;

    public MouseDragController(LensApplet app)
    {
        this.app = app;

        app.addMouseListener(this);
        app.addMouseMotionListener(this);
    }

    public final void mousePressed(MouseEvent event)
    {
        this.app.simulation.setAutoMode(false);
        this.lastX = event.getX();
        this.lastY = event.getY();
    }

    public final void mouseReleased(MouseEvent event)
    {
        this.app.simulation.setAutoMode(true);
    }

    public final void mouseMoved(MouseEvent event)
    {
    }

    public final void mouseDragged(MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        // Passing the last point rather than the press point makes each call an incremental step.
        this.app.simulation.drag(this.lastX, this.lastY, x, y);
        this.lastX = x;
        this.lastY = y;
    }

}
