/*
 * Zooms the simulation when the wheel turns inside its view, and requests keyboard focus when the
 * pointer enters the applet.
 */
package core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class WheelZoomListener extends MouseAdapter implements MouseWheelListener {

    private final LensApplet app;

    WheelZoomListener(LensApplet app)
    {
        this.app = app;
        this.app.addMouseListener(this);
    }

    public final void mouseWheelMoved(MouseWheelEvent event)
    {
        // Only events strictly inside twice the half sizes count; each notch scales to 10, so
        // rotation 1 gives zoom(-10).
        if((event.getX() > 0 && event.getX() < this.app.simulation.halfWidth << 1) && (event.getY() > 0 && event.getY() < this.app.simulation.halfHeight << 1))
            this.app.simulation.zoom(-10 * event.getWheelRotation());
    }

    public final void mouseEntered(MouseEvent event)
    {
        this.app.requestFocus();
    }
}
