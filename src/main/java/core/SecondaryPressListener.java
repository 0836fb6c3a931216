/*
 * Keeps the target Trigger armed while a mouse button is held on the listened component, and
 * clears it on release through Trigger's static setter.
 */
package core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class SecondaryPressListener extends MouseAdapter implements MouseListener {

    private Trigger target;

    public SecondaryPressListener(Trigger target)
    {
        this.target = target;
    }

    public final void mousePressed(MouseEvent event)
    {
        Trigger.setArmed(this.target, true);
    }

    public final void mouseReleased(MouseEvent event)
    {
        Trigger.setArmed(this.target, false);
    }
}
