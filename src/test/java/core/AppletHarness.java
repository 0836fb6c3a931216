package core;

import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;

/** A real LensApplet in a frame, with this class as its host, and a web server of the test's own
 * that answers every host through the http proxy properties, as the service would. **/
final class AppletHarness implements AppletStub, AppletContext {
	/** the server's answers by path, and every request it has had **/
	static final Hashtable<String, byte[]> answers = new Hashtable<>();
	static final Vector<String> requests = new Vector<>();
	final Hashtable<String, String> params = new Hashtable<>();
	final URL codeBase;
	/** documents shown, as "url target" **/
	final Vector<String> shown = new Vector<>();
	final LensApplet applet = new LensApplet();

	static {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				requests.addElement(exchange.getRequestURI().toString());
				byte[] body = answers.get(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			// a green map, and a small white dot
			BufferedImage map = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics graphics = map.getGraphics();
			graphics.setColor(new java.awt.Color(0x00c000));
			graphics.fillRect(0, 0, 256, 128);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(map, "png", png);
			answers.put("/map/1024/0.jpg", png.toByteArray());
			byte[] dot = new byte[5 + 9 * 4];
			java.util.Arrays.fill(dot, (byte) -1);
			dot[0] = 4; dot[1] = 0; dot[2] = 3; dot[3] = 0; dot[4] = 3;
			answers.put("/dot/default.spr", dot);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Builds the applet served from host, with name/value params, and runs its init. **/
	AppletHarness(String host, String... nameValues) throws Exception {
		codeBase = new URL("http://" + host + "/");
		for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
		applet.setStub(this);
		Frame frame = new Frame();
		frame.setLayout(null);
		frame.add(applet);
		frame.setSize(400, 400);
		frame.setVisible(true);
		applet.init();
	}

	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static void mouse(Component component, int id, int x, int y) {
		component.dispatchEvent(new MouseEvent(component, id, 0, 0, x, y, 1, false));
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) Thread.sleep(20);
		assertTrue(condition.call());
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() {
		try {
			return new URL(codeBase, "page.html");
		} catch (Exception e) {
			return null;
		}
	}
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { shown.addElement(url + " " + target); }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
