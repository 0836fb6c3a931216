/*
 * Black AWT panel, fixed at 16 pixels high, that paints one image at its top-left corner and
 * passes focus on to its parent.
 */
package core;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public final class ImagePanel extends Panel
{
    private final Image image;

    public ImagePanel(int x, int y, int width, Image image)
    {
        super(null);
        setBackground(new Color(0));
        setBounds(x, y, width, 16);
        this.image = image;
        addFocusListener(new FocusForwarder(this));
        paint(getGraphics());
    }

    @Override
    public final void paint(Graphics g)
    {
        try
        {
            // Polls drawImage every 5 ms until it reports the image fully drawn; any exception
            // just ends painting.
            while (!g.drawImage(image, 0, 0, null))
            {
                Thread.sleep(5L);
            }
        }
        catch (Exception exception)
        {
        }
    }
}
