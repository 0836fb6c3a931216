/*
 * On any click, builds a URL from pooled string pieces, two applet parameters, a boolean
 * parameter, LensApplet's image name and the escaped page address. It then opens that URL in the
 * pooled window target.
 */
package core;

import strings.StringPool;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

final class ShareClickListener extends MouseAdapter {

    private LensApplet app;

    ShareClickListener(LensApplet app)
    {
        this.app = app;
    }

    public final void mouseClicked(MouseEvent event)
    {
        // The document base goes through WebUtil.escape, so its reserved characters are replaced
        // by escape sequences before being appended.
        URL url = WebUtil.toUrl(new StringBuffer(StringPool.lookup(568))
                .append(app.getParameter(StringPool.lookup(615)))
                .append(StringPool.lookup(617))
                .append(app.getBooleanParam(StringPool.lookup(627), false)).append(StringPool.lookup(629))
                .append(app.getParameter(StringPool.lookup(293))).append(StringPool.lookup(637))
                .append(LensApplet.getImageName(app)).append(StringPool.lookup(641))
                .append(WebUtil.escape(app.getDocumentBase().toExternalForm())).toString());

        app.getAppletContext().showDocument(url, StringPool.lookup(647));
    }
}
