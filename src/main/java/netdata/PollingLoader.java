package netdata;

import core.BitmapFont;
import core.LensApplet;
import core.MapLabel;
import core.PixelCanvas;
import core.Renderable;
import core.SpriteEntry;
import core.WebUtil;
import raster.SpriteBase;
import strings.StringPool;
import vecmath.Vec3;

import java.io.BufferedReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PollingLoader extends Thread {

    private final int window;
    private final String path;
    private final LensApplet applet;
    private final SpriteBase layer;
    private int version = 0;
    private MapLabel[] sprites;
    private Renderable renderer = BitmapFont.EMPTY;
    private final boolean showVisits;
    private final boolean verbose;
    private final boolean showFlags;
    private final boolean autoStart;
    private int forcedDelay = 0;
    private int delay;
    private boolean failed;

    PollingLoader(LensApplet applet, String path, SpriteBase layer, SpriteEntry[] entries, boolean autoStart, boolean showVisits, boolean verbose, int window) {
        this.applet = applet;
        this.path = path;
        if (applet.onOwnSite) {
            try {
                forcedDelay = (int) (10000F * Float.valueOf(applet.getParameter(StringPool.lookup(551))));
            } catch (Exception ignored) {
            }
        }
        this.layer = layer;
        showFlags = applet.getBooleanParam(StringPool.lookup(553), true);
        sprites = MapLabel.createAll(applet, entries, showFlags);
        for (int i = 0; i < entries.length; i++) {
            SpriteEntry entry = entries[i];
            layer.draw(entry.x, entry.y);
        }
        this.autoStart = autoStart;
        this.window = window;
        this.showVisits = showVisits && applet.getBooleanParam(StringPool.lookup(559), true);
        this.verbose = verbose && applet.getBooleanParam(StringPool.lookup(561), false);
        setPriority(MIN_PRIORITY);
        setDaemon(true);
    }

    public final void start() {
        if (autoStart) {
            super.start();
        }
    }

    public final void run() {
        while (applet.isRunning()) {
            URL url = WebUtil.resolve(applet.getBaseUrl(), StringPool.lookup(3) + path);
            // a cache-busting token is appended on the first poll or after a failure
            URLConnection connection = WebUtil.openConnection(url + StringPool.lookup(12) + Integer.toString(version, 36) + (!failed && version != 0 ? "" : WebUtil.randomToken()));
            failed = false;
            BufferedReader reader = null;
            try {
                connection.setUseCaches(false);
                boolean deflated = StringPool.lookup(16).equals(connection.getContentEncoding());
                reader = WebUtil.openReader(connection, deflated);
                String magic = reader.readLine();
                if (!StringPool.lookup(24).equals(magic)) {
                    throw new Exception();
                }
                version = Integer.parseInt(reader.readLine(), 36);
                delay = Integer.parseInt(reader.readLine()) * 10000;
                delay = forcedDelay > 0 ? forcedDelay : delay;
                String visitCount = reader.readLine();
                String statusText = "";
                if (showVisits) {
                    statusText = statusText + Integer.parseInt(visitCount) + StringPool.lookup(27);
                }
                Hashtable table = new Hashtable();
                for (int i = 0; i < sprites.length; i++) {
                    Vec3 position = sprites[i].position;
                    table.put(position.x + StringPool.lookup(35) + position.y + StringPool.lookup(35) + position.z, sprites[i]);
                }
                int counter = 0;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] parts = splitTabs(line);
                    if (parts.length != 2 && parts.length != 6) {
                        continue;
                    }
                    float x = Float.valueOf(parts[0]) / 1024F;
                    float y = Float.valueOf(parts[1]) / 512F;
                    layer.draw(x, y);
                    if (parts.length == 6) {
                        int index = Integer.parseInt(parts[2]);
                        MapLabel sprite = new MapLabel(applet, x, y, parts[3], parts[4], parts[5], showFlags, index);
                        Vec3 pos = sprite.position;
                        table.put(pos.x + StringPool.lookup(35) + pos.y + StringPool.lookup(35) + pos.z, sprite);
                    }
                    if (counter == 7) {
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException ignored) {
                        }
                        counter = 0;
                    }
                    counter++;
                }
                Vector vec = new Vector();
                for (Enumeration e = table.elements(); e.hasMoreElements();) {
                    MapLabel label = (MapLabel) e.nextElement();
                    if (label.index > version - window) {
                        vec.addElement(label);
                    }
                }
                MapLabel[] array = new MapLabel[vec.size()];
                for (int j = 0; j < array.length; j++) {
                    array[j] = (MapLabel) vec.elementAt(j);
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
                for (int k = 0; k < array.length; k++) {
                    for (int l = k + 1; l < array.length; l++) {
                        if (array[k].index > array[l].index) {
                            MapLabel temp = array[k];
                            array[k] = array[l];
                            array[l] = temp;
                        }
                    }
                }
                sprites = array;
                if (verbose) {
                    if (statusText.length() > 0) {
                        statusText = statusText + StringPool.lookup(37);
                    }
                    statusText = statusText + sprites.length + StringPool.lookup(41);
                    if (sprites.length != 1) {
                        statusText = statusText + StringPool.lookup(53);
                    }
                }
                renderer = applet.font.createLine(statusText);
            } catch (Exception ignored) {
                failed = true;
            }
            try {
                reader.close();
            } catch (Exception ignored) {
            }
            int sleepTime = delay < 10000 ? 30000 : delay;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static final String[] splitTabs(String s) {
        Vector vec = new Vector();
        String token = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\t') {
                token = token + c;
            } else {
                vec.addElement(token);
                token = "";
            }
        }
        vec.addElement(token);
        String[] arr = new String[vec.size()];
        for (int j = 0; j < arr.length; j++) {
            arr[j] = (String) vec.elementAt(j);
        }
        return arr;
    }

    public final void render(PixelCanvas canvas) {
        try {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i].render(canvas, applet);
            }
            if (renderer != BitmapFont.EMPTY) {
                int i = applet.painter.drawFrame(canvas);
                renderer.draw(canvas, applet.width - 5, i, false);
            }
        } catch (Exception ignored) {
        }
    }
}
