package netdata;

import core.LensApplet;
import core.SpriteEntry;
import raster.SpriteBase;
import strings.StringPool;

import java.net.URL;
import java.util.Vector;

public final class SpriteLoader {

    private final String name;
    private SpriteEntry[] entries = new SpriteEntry[0];
    private boolean autoStart = false;
    private boolean showVisits = false;
    private boolean verbose = false;
    private int versionWindow = 500;
    private final Thread worker;
    private static final Vector registry = new Vector(1);

    public static final SpriteLoader create(LensApplet applet) {
        String configName = applet.getParameter(StringPool.lookup(615));
        boolean salted = !registry.contains(configName);
        if (salted) {
            registry.addElement(configName);
        }
        return new SpriteLoader(applet, configName, salted);
    }

    private SpriteLoader(LensApplet applet, String configName, boolean salted) {
        this.name = configName;
        URL pageUrl = applet.getDocumentBase();
        ConfigFetcher fetcher = new ConfigFetcher(this, applet, configName, salted, pageUrl);
        worker = new Thread(fetcher);
        worker.start();
    }

    public final PollingLoader createLayer(LensApplet applet, SpriteBase drawer) {
        try {
            worker.join();
        } catch (InterruptedException ignored) {
        }
        return new PollingLoader(applet, name, drawer, entries, autoStart, showVisits, verbose, versionWindow);
    }

    static final void setAutoStart(SpriteLoader loader, boolean value) {
        loader.autoStart = value;
    }

    static final void setShowVisits(SpriteLoader loader, boolean value) {
        loader.showVisits = value;
    }

    static final void setVerbose(SpriteLoader loader, boolean value) {
        loader.verbose = value;
    }

    static final void setVersionWindow(SpriteLoader loader, int value) {
        loader.versionWindow = value;
    }

    static final void setEntries(SpriteLoader loader, SpriteEntry[] value) {
        loader.entries = value;
    }

    static final SpriteEntry[] getEntries(SpriteLoader loader) {
        return loader.entries;
    }

}
