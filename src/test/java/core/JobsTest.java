package core;

import org.junit.Test;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import static core.AppletHarness.answers;
import static core.AppletHarness.await;
import static core.AppletHarness.field;
import static core.AppletHarness.mouse;
import static core.AppletHarness.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test a job of the applet, each through a real applet and the test's own server. **/
public class JobsTest {

	private static final String SETTINGS = "1\t1\t1\t0\t3\n0.5\t0.25\tRegion\tName\tfl\n";

	private static boolean isRed(WebUtil map, float u, float v) {
		int i = map.width * (int) (v * map.height) + (int) (u * map.width);
		return (WebUtil.redsOf(map)[i] & 0xff) > 0xf0 && WebUtil.greensOf(map)[i] == 0;
	}

	@Test
	public void showsTheMapOnTheGlobeAndTheBackgroundAroundIt() throws Exception {
		AppletHarness host = new AppletHarness("www.example.org", "b", "0000ff", "n", "true");
		host.applet.start();
		try {
			await(() -> {
				PixelCanvas canvas = (PixelCanvas) field(host.applet, "pixelBuffer");
				if (canvas == null) return false;
				int inside = PixelCanvas.getPixels(canvas)[150 * 300 + 150], outside = PixelCanvas.getPixels(canvas)[0];
				// the lower left quadrant lit by its own shade (pixel 100, 199 of the quadrant's 100, 100)
				int lowerLeft = PixelCanvas.getPixels(canvas)[199 * 300 + 100] & 0xff;
				// the green map lit by the same shade in each channel; blue blended with the dark sky
				return host.applet.simulation.getAngle() < 0.0 && lowerLeft == (host.applet.simulation.lowerLeftBuf[100 * 150 + 100] & 0xff) && (inside >> 16) == (inside & 0xff) && (inside >> 8 & 0xff) > (inside & 0xff) + 0x40
					&& outside >> 8 == 0 && (outside & 0xff) > 0xf0;
			});
		} finally {
			host.applet.stop();
		}
	}

	@Test
	public void aDragAcrossTheSphereTurnsAndTiltsIt() throws Exception {
		LensApplet applet = new AppletHarness("www.example.org").applet;
		Simulation simulation = applet.simulation;
		simulation.advance(1.0); // the eye at its distance
		mouse(applet, MouseEvent.MOUSE_PRESSED, 2, 2);
		Object roll = field(simulation, "targetAngle"), tilt = field(simulation, "tilt");
		mouse(applet, MouseEvent.MOUSE_DRAGGED, 40, 30);
		assertEquals(roll, field(simulation, "targetAngle"));
		assertEquals(tilt, field(simulation, "tilt"));
		mouse(applet, MouseEvent.MOUSE_PRESSED, 150, 150);
		mouse(applet, MouseEvent.MOUSE_DRAGGED, 170, 130);
		assertNotEquals(field(simulation, "targetAngle"), roll);
		assertTrue((Double) field(simulation, "tilt") < (Double) tilt);
		assertFalse((Boolean) field(simulation, "autoMode"));
		mouse(applet, MouseEvent.MOUSE_RELEASED, 170, 130);
		assertTrue((Boolean) field(simulation, "autoMode"));
	}

	@Test
	public void theWheelZoomsWithinTheClamp() throws Exception {
		LensApplet applet = new AppletHarness("www.example.org").applet;
		applet.dispatchEvent(new MouseWheelEvent(applet, MouseEvent.MOUSE_WHEEL, 0, 0, 150, 150, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
		applet.simulation.advance(1.0);
		assertEquals(-100.0, applet.simulation.getDistance(), 1e-9);
		applet.dispatchEvent(new MouseWheelEvent(applet, MouseEvent.MOUSE_WHEEL, 0, 0, 150, 150, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -20));
		applet.simulation.advance(1.0);
		assertEquals(-35.0, applet.simulation.getDistance(), 1e-9);
	}

	private static double hold(LensApplet applet, int x, int y, String state) throws Exception {
		Component button = applet.getComponentAt(x, y);
		double before = (Double) field(applet.simulation, state);
		mouse(button, MouseEvent.MOUSE_PRESSED, 1, 1);
		Thread.sleep(200);
		mouse(button, MouseEvent.MOUSE_RELEASED, 1, 1);
		return (Double) field(applet.simulation, state) - before;
	}

	@Test
	public void theButtonsHeldDownZoomTiltAndSpinBothWays() throws Exception {
		LensApplet applet = new AppletHarness("www.example.org").applet;
		applet.start();
		try {
			await(() -> field(applet, "pixelBuffer") != null);
			int top = applet.height - 35, bottom = applet.height - 15;
			assertTrue(hold(applet, 10, top, "targetDistance") > 0);
			assertTrue(hold(applet, 10, bottom, "targetDistance") < 0);
			assertTrue(hold(applet, 50, top, "tilt") < 0);
			assertTrue(hold(applet, 50, bottom, "tilt") > 0);
			assertTrue(hold(applet, 30, top, "targetSpeed") > 0);
			assertTrue(hold(applet, 30, bottom, "targetSpeed") < 0);
		} finally {
			applet.stop();
		}
	}

	@Test
	public void theStoredPlacesArriveOnlyFromTheProductsDomain() throws Exception {
		answers.put("/c.php", SETTINGS.getBytes());
		AppletHarness host = new AppletHarness("www.revolvermaps.com", "i", "stored", "c", "ff0000");
		assertEquals(1, ((MapLabel[]) field(field(host.applet, "animator"), "sprites")).length);
		assertTrue(isRed((WebUtil) field(host.applet, "texture"), 0.5f, 0.25f));
		assertTrue(requests.contains("http://www.revolvermaps.com/c.php?i=stored"));
		AppletHarness other = new AppletHarness("www.example.org", "i", "elsewhere", "c", "ff0000");
		assertEquals(0, ((MapLabel[]) field(field(other.applet, "animator"), "sprites")).length);
		assertFalse(requests.toString().contains("c.php?i=elsewhere"));
	}

	@Test
	public void onePollOfTheFeedAddsPlacesDropsOldLabelsAndShowsTheStatus() throws Exception {
		answers.put("/c.php", SETTINGS.getBytes());
		answers.put("/l.php", ("OK\n5\n1\n42\n256\t384\n100\t100\t2\tOld\tRegion\tfl\n"
			+ "768\t128\t5\tNew\tRegion\tfl\n512\t128\t4\tName\tRegion\tfl\n").getBytes());
		LensApplet applet = new AppletHarness("www.revolvermaps.com", "i", "feed", "c", "ff0000", "v", "true").applet;
		Object loader = field(applet, "animator");
		applet.start();
		try {
			await(() -> field(loader, "renderer") != BitmapFont.EMPTY);
		} finally {
			applet.stop();
		}
		assertTrue(isRed((WebUtil) field(applet, "texture"), 0.25f, 0.75f));
		MapLabel[] labels = (MapLabel[]) field(loader, "sprites");
		assertEquals(2, labels.length);
		assertEquals(4, labels[0].index);
		assertEquals(5, labels[1].index);
		assertEquals(applet.font.createLine("42 visits - 2 recent hits").getWidth(), ((Renderable) field(loader, "renderer")).getWidth());
		assertTrue(requests.toString().matches(".*http://www.revolvermaps.com/l.php\\?i=feed&v=0&r=[0-9a-z]+.*"));
	}

	@Test
	public void countsTheVisitWithATokenAndThePageAddress() throws Exception {
		answers.put("/h.php", SETTINGS.getBytes());
		new AppletHarness("www.revolvermaps.com", "i", "count", "cnt", "true");
		assertTrue(requests.toString().matches(".*http://www.revolvermaps.com/h.php\\?i=count&r=[0-9a-z]+&u=http%3a%2f%2fwww.revolvermaps.com%2fpage.html.*"));
	}

	@Test
	public void theHomeLinkOpensTheHomePage() throws Exception {
		AppletHarness host = new AppletHarness("www.example.org");
		mouse(host.applet.getComponentAt(host.applet.width - 50, host.applet.height - 10), MouseEvent.MOUSE_CLICKED, 1, 1);
		assertEquals("[http://www.revolvermaps.com/ _top]", host.shown.toString());
	}

	@Test
	public void shareOpensTheSharePageExceptOnTheProductsOwnPages() throws Exception {
		AppletHarness host = new AppletHarness("www.example.org", "i", "share", "c", "ff0000");
		mouse(host.applet.getComponentAt(70, host.applet.height - 10), MouseEvent.MOUSE_CLICKED, 1, 1);
		assertEquals("[http://www.revolvermaps.com/?target=enlarge&i=share&nostars=false&color=ff0000&m=0"
			+ "&ref=http%3a%2f%2fwww.example.org%2fpage.html _top]", host.shown.toString());
		LensApplet own = new AppletHarness("www.revolvermaps.com", "rm", "1").applet;
		assertSame(own, own.getComponentAt(70, own.height - 10));
	}

	@Test
	public void describesItself() {
		assertTrue(new LensApplet().getAppletInfo().startsWith("Globe of a world map with the places"));
	}
}
