package netdata;

import core.LensApplet;
import core.SpriteEntry;
import core.WebUtil;
import strings.StringPool;

import java.io.BufferedReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

final class ConfigFetcher implements Runnable {

    private SpriteLoader owner;
    private final LensApplet applet;
    private final String configName;
    private final boolean salted;
    private final URL pageUrl;

    ConfigFetcher(SpriteLoader owner, LensApplet applet, String configName, boolean salted, URL pageUrl) {
        this.owner = owner;
        this.applet = applet;
        this.configName = configName;
        this.salted = salted;
        this.pageUrl = pageUrl;
    }

    public final void run() {
        if (!applet.getBaseUrl().getHost().endsWith(StringPool.lookup(247))) {
            return;
        }
        BufferedReader reader = null;
        try {
            boolean countVisit = applet.getBooleanParam(StringPool.lookup(726), false);
            String endpoint = (countVisit ? StringPool.lookup(730) : StringPool.lookup(736)) + StringPool.lookup(742) + configName;
            if (countVisit) {
                endpoint = endpoint + (salted ? WebUtil.randomToken() : "") + StringPool.lookup(746) + WebUtil.escape(pageUrl.toExternalForm());
            }
            URL url = WebUtil.resolve(applet.getBaseUrl(), endpoint);
            URLConnection connection = url.openConnection();
            connection.setUseCaches(!countVisit);
            reader = WebUtil.openReader(connection, false);
            String firstLine = reader.readLine();
            String[] fields = PollingLoader.splitTabs(firstLine);
            SpriteLoader.setAutoStart(owner, fields[0].equals(StringPool.lookup(267)));
            SpriteLoader.setShowVisits(owner, fields[1].equals(StringPool.lookup(267)));
            SpriteLoader.setVerbose(owner, fields[2].equals(StringPool.lookup(267)));
            SpriteLoader.setVersionWindow(owner, Integer.parseInt(fields[4]));
            Vector<SpriteEntry> entries = new Vector<>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                try {
                    String[] parts = PollingLoader.splitTabs(line);
                    float x = Float.valueOf(parts[0]);
                    float y = Float.valueOf(parts[1]);
                    String entryUrl = parts[2];
                    String entryName = parts[3];
                    String entryIcon = parts[4];
                    SpriteEntry sprite = new SpriteEntry(x, y, entryName, entryUrl, entryIcon);
                    entries.addElement(sprite);
                } catch (Exception ignored) {
                }
            }
            int count = entries.size();
            SpriteLoader.setEntries(owner, new SpriteEntry[count]);
            for (int i = 0; i < count; i++) {
                SpriteLoader.getEntries(owner)[i] = entries.elementAt(i);
            }
        } catch (Exception ignored) {
        }
        try {
            reader.close();
        } catch (Exception ignored) {
        }
    }
}
