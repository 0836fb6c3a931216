package core;

import netdata.PollingLoader;
import org.junit.Test;
import strings.StringPool;
import vecmath.ArcCosTable;
import vecmath.SineTable;
import vecmath.Vec3;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static core.AppletHarness.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on. **/
public class RulesTest {

	@Test
	public void theStringTableGivesEachTextByItsOffset() {
		assertEquals("b", StringPool.lookup(1));
		assertEquals("revolvermaps.com", StringPool.lookup(247));
		assertEquals(" visits", StringPool.lookup(27));
		assertEquals("1024", StringPool.lookup(283)); // shares its cache slot with 27
		assertEquals(" visits", StringPool.lookup(27));
		assertEquals("&u=", StringPool.lookup(746));
	}

	@Test
	public void webUtilEscapesResolvesAndReads() throws Exception {
		assertEquals("http%3a%2f%2fa.b%2fc%3fd%3de%26f g", WebUtil.escape("http://a.b/c?d=e&f g"));
		assertEquals("a/", WebUtil.withSlash("a"));
		assertEquals("a/", WebUtil.withSlash("a/"));
		assertEquals("http://h/x/y", WebUtil.resolve(new URL("http://h"), "x/y").toString());
		assertEquals(0x12ff, WebUtil.readShort((byte) 0x12, (byte) 0xff));
		assertEquals(0xffff, WebUtil.readShort((byte) 0xff, (byte) 0xff));
	}

	@Test
	public void splitTabsKeepsEmptyFields() {
		assertArrayEquals(new String[] {"a", "", "b", ""}, PollingLoader.splitTabs("a\t\tb\t"));
		assertArrayEquals(new String[] {""}, PollingLoader.splitTabs(""));
	}

	private static URL file(int... bytes) throws Exception {
		File file = File.createTempFile("sprite", ".spr");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		for (int b : bytes) out.write(b);
		out.close();
		return file.toURI().toURL();
	}

	@Test
	public void spritesLoadWithAndWithoutAlphaAndBrokenOnesAreEmpty() throws Exception {
		Sprite alpha = Sprite.load(file(4, 0, 2, 0, 1, 0x80, 1, 2, 3, 0xff, 4, 5, 6));
		assertEquals(2, alpha.width);
		assertEquals(1, alpha.height);
		assertEquals(0x80010203, alpha.pixel(0));
		assertEquals(0xff040506, alpha.pixel(1));
		Sprite plain = Sprite.load(file(3, 0, 1, 0, 1, 7, 8, 9));
		assertEquals(0x070809, plain.pixel(0));
		assertEquals(0, Sprite.load(file(4, 0, 2, 0, 2, 1, 2)).width);
		assertEquals(0, Sprite.load(new URL("file:/nowhere/at/all.spr")).width);
	}

	@Test
	public void textLinesMeasureAndDrawFromEitherEnd() {
		LensApplet applet = new LensApplet();
		BitmapFont font = new BitmapFont(applet);
		Bitmap[] glyphs = BitmapFont.glyphsOf(font);
		for (char c = ' '; c < 127; c++) assertTrue(font.hasGlyph(c));
		Renderable line = font.createLine("AB\u00e9");
		assertEquals(glyphs['A'].width + glyphs['B'].width + 4, line.getWidth());
		assertEquals(0, font.createLine("").getWidth());
		PixelCanvas canvas = new PixelCanvas(applet, 60, font.glyphHeight);
		line.draw(canvas, 10, 0, true);
		assertInk(canvas, 11, 10 + line.getWidth() - 2);
		canvas = new PixelCanvas(applet, 60, font.glyphHeight);
		line.draw(canvas, 50, 0, false);
		assertInk(canvas, 50 - line.getWidth() + 1, 48);
	}

	private static void assertInk(PixelCanvas canvas, int left, int right) {
		int[] pixels = PixelCanvas.getPixels(canvas);
		int min = 60, max = -1;
		for (int i = 0; i < pixels.length; i++) if (pixels[i] != 0) {
			min = Math.min(min, i % 60);
			max = Math.max(max, i % 60);
		}
		assertEquals(left, min);
		assertEquals(right, max);
	}

	@Test
	public void theCanvasClipsAtItsEdges() throws Exception {
		LensApplet applet = new LensApplet();
		PixelCanvas canvas = new PixelCanvas(applet, 10, 10);
		int[] pixels = PixelCanvas.getPixels(canvas);
		byte[] alpha = new byte[16];
		java.util.Arrays.fill(alpha, (byte) -1);
		canvas.drawBitmap(8, -2, new Bitmap(4, 4, alpha));
		assertEquals(4, count(pixels)); // the corner 2x2 inside
		canvas.fillRow(-3, 9, 5);
		canvas.fillRow(0, 10, 5);
		canvas.drawTick(9, 5);
		canvas.drawTick(-1, 0);
		assertEquals(4 + 2 + 5, count(pixels));
		canvas.drawIntImage(-1, -1, Sprite.load(file(3, 0, 2, 0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)));
		assertEquals(4 + 2 + 5 + 1, count(pixels));
		canvas.drawCircle(0, 0, 30, 255, 255);
		canvas.fillRect(5, 5, 20, 20, 255);
	}

	private static int count(int[] pixels) {
		int n = 0;
		for (int p : pixels) if (p != 0) n++;
		return n;
	}

	@Test
	public void theSimulationClampsZoomTiltAndSpeed() throws Exception {
		Simulation simulation = new AppletHarness("www.example.org").applet.simulation;
		simulation.zoom(500.0);
		assertEquals(-35.0, (Double) field(simulation, "targetDistance"), 0.0);
		simulation.rotate(1.0);
		assertEquals(1.5, (Double) field(simulation, "tilt"), 0.0);
		simulation.rotate(0.1);
		assertEquals(1.5, (Double) field(simulation, "tilt"), 0.0);
		simulation.rotate(-3.1);
		assertEquals(1.5, (Double) field(simulation, "tilt"), 0.0);
		simulation.setSpeed(10.0);
		assertEquals(Math.PI / 2, (Double) field(simulation, "targetSpeed"), 0.0);
		simulation.setSpeed(-20.0);
		assertEquals(-Math.PI / 2, (Double) field(simulation, "targetSpeed"), 0.0);
	}

	@Test
	public void theMatrixRotatesAboutXThenY() {
		Matrix3 matrix = new Matrix3();
		matrix.rotate(1.0, 0.0, 0.0, 1.0);
		assertVector(0, 0, 1, matrix.transform(new Vec3(0, 1, 0)));
		matrix.reset();
		matrix.rotate(0.0, 1.0, 1.0, 0.0);
		assertVector(0, 0, -1, matrix.transform(new Vec3(1, 0, 0)));
		matrix.rotate(0.6, 0.8, 0.8, -0.6);
		assertEquals(1.0, matrix.transform(new Vec3(0.6, 0.0, 0.8)).lengthSquared(), 1e-12);
	}

	private static void assertVector(double x, double y, double z, Vec3 v) {
		assertEquals(x, v.x, 1e-12);
		assertEquals(y, v.y, 1e-12);
		assertEquals(z, v.z, 1e-12);
	}

	@Test
	public void theTablesFollowMathAndGiveNaNOutOfRange() {
		ArcCosTable arcCos = new ArcCosTable();
		SineTable sine = new SineTable();
		for (double x = -1.0; x <= 1.0; x += 0.125) assertEquals(Math.acos(x), arcCos.lookup(x), 1e-4);
		assertTrue(Float.isNaN(arcCos.lookup(1.01)));
		assertTrue(Float.isNaN(arcCos.lookup(-1.01)));
		for (double a = 0.0; a <= Math.PI; a += 0.25) assertEquals(Math.sin(a), sine.lookup(a), 1e-4);
	}

	@Test
	public void projectionHidesTheFarSide() throws Exception {
		LensApplet applet = new AppletHarness("www.example.org").applet;
		applet.simulation.advance(1.0);
		Position near = applet.simulation.project(new Vec3(0, 0, 1));
		assertEquals(applet.width / 2, near.x);
		assertEquals(applet.height / 2, near.y);
		assertEquals(Integer.MAX_VALUE, applet.simulation.project(new Vec3(0, 0, -1)).x);
	}
}
