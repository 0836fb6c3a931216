/*
 * On any click, asks the applet context to open a pooled URL string in a window target that is
 * also a pooled string.
 */
package core;

import strings.StringPool;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

final class LinkClickListener extends MouseAdapter {

    private LensApplet app;

    LinkClickListener(LensApplet app)
    {
        this.app = app;
    }

    public final void mouseClicked(MouseEvent event)
    {
        URL url = WebUtil.toUrl(StringPool.lookup(654));
        app.getAppletContext().showDocument(url, StringPool.lookup(647));
    }
}
