/*
 * Hands keyboard focus from an ImagePanel to that panel's parent container whenever the panel
 * gains focus.
 */
package core;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusForwarder extends FocusAdapter
{
    private ImagePanel panel;

    FocusForwarder(ImagePanel panel)
    {
        this.panel = panel;
    }

    public final void focusGained(FocusEvent event)
    {
        panel.getParent().requestFocus();
    }
}
