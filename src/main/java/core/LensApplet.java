package core;

import vecmath.TrigTables;

import imaging.ImageLoader;
import netdata.PollingLoader;
import netdata.SpriteLoader;
import raster.ImageSprite;
import strings.StringPool;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

/**
* The LensApplet class is the top-level applet loaded by the web browser. It acts as the facade object for the applet and provides a gateway to many of the members inside package core.
**/
public final class LensApplet extends Applet implements Runnable {
	/** name of the image to warp, taken from an applet parameter or a default **/
	private String imageName;
	/** width of the on-screen image in pixels **/
	public int width;
	/** height of the on-screen image in pixels **/
	public int height;
	/** public interface to the simulation state **/
	public Simulation simulation;
	/** rendering target buffer **/
	private Image buffer;
	/** trigger control for the zoom step buttons **/
	private Trigger zoomControl;
	/** trigger control for the vertical spin buttons **/
	private Trigger tiltControl;
	/** trigger control for the horizontal spin buttons **/
	private Trigger spinControl;
	/** pixel target for the lensed image **/
	private PixelCanvas pixelBuffer;
	/** modeler/rendering thread **/
	private final Thread renderThread = new Thread(this);
	/** frame-timer for simulation and scheduling **/
	public final ColorCycler timer = new ColorCycler();
	/** loaded texture image and its color channels **/
	private WebUtil texture;
	/** bitmap font created for this applet **/
	public BitmapFont font;
	/** layer rendered over each frame **/
	private PollingLoader animator;
	/** ticker reset after each frame **/
	public Ticker painter;
	/** the view transformation matrix **/
	public final Matrix3 transform;
	/** flag set if the page host and the applet parameter both match the expected values **/
	public boolean onOwnSite;
	/** flag indicating whether the simulation task is running **/
	private boolean running;

	/**
	 * Keeps only the protocol and host of the code base. The path becomes an empty file and the
	 * port falls back to the protocol default. Returns null if the URL cannot be built, and that
	 * null is then passed to WebUtil.resolve.
	 */
	public final URL getBaseUrl () {
		try {
			return new URL(getCodeBase().getProtocol(), getCodeBase().getHost(), "");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * onOwnSite is true only when the page host ends with the pooled suffix and the parameter
	 * equals the expected pooled value. A missing parameter makes it false.
	 */
	public final void init () {
		// initializes the applet variables and user interface
		onOwnSite = getDocumentBase().getHost().endsWith(StringPool.lookup(247)) && getParameter(StringPool.lookup(264)) != null && getParameter(StringPool.lookup(264)).equals(StringPool.lookup(267));
		SpriteLoader spriteLoader = SpriteLoader.create(this);
		// The same host test raises the size ceiling from 350 to 700 pixels.
		int maxSize = getDocumentBase().getHost().endsWith(StringPool.lookup(247)) ? 700 : 350; // limit size on other web sites
		int defaultSize = 300;
		try {
			int requestedSize;
			// A missing or non-numeric parameter throws and is ignored. A number outside 180 to
			// maxSize is also ignored, leaving 300. For example, 500 is accepted on the matching
			// host and falls back to 300 elsewhere.
			if ((requestedSize = Integer.parseInt(getParameter(StringPool.lookup(53)))) >= 180 && requestedSize <= maxSize)
				defaultSize = requestedSize;
		} catch (Exception exception) {
			// ignore errors from bad applet parameter
		}
		// The applet is always square. Simulation and the mirrored renderer take their halves and
		// steps from these two fields.
		height = width = defaultSize;
		setSize(width, height);
		// load the applet parameters
		imageName = getParameter(StringPool.lookup(269));
		if (imageName == null) imageName = StringPool.lookup(271);
		// Sizes above 500 pixels pick one of two path segments for the texture.
		texture = new WebUtil(new ImageLoader(this, WebUtil.resolve(getBaseUrl(), new StringBuffer(StringPool.lookup(273)).append(width > 500 ? StringPool.lookup(278) : StringPool.lookup(283)).append(StringPool.lookup(67)).append(imageName).append(StringPool.lookup(288)).toString()))); // load the image to warp off the web server
		setBackground(new Color(0xffffff));
		font = new BitmapFont(this);
		// make various objects exposed through the facade interface
		painter = new Ticker(this);
		// This is the default overlay tint. The parameter is read as hexadecimal RGB, and a
		// missing or malformed value keeps the default.
		int tint = 0xff8a00;
		try {
			tint = Integer.parseInt(getParameter(StringPool.lookup(293)), 16);
		} catch (Exception exception) {
			// ignore errors from bad applet parameter
		}
		// This must come after width and height are set, since the Simulation constructor reads
		// both to size its buffers and steps.
		simulation = new Simulation(this);
		// With no layout manager, add and validate do not reposition the buttons.
		setLayout(null);
		zoomControl = new Trigger(new ZoomStep(this));
		Component zoomPrimeButton;
		(zoomPrimeButton = new ImagePanel(5, height - 40, 16, getImage(getClass().getResource(StringPool.lookup(295))))).addMouseListener(zoomControl.createPrimedState());
		zoomPrimeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(zoomPrimeButton);
		Component zoomArmedButton;
		(zoomArmedButton = new ImagePanel(5, height - 21, 16, getImage(getClass().getResource(StringPool.lookup(317))))).addMouseListener(zoomControl.createArmedState());
		zoomArmedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(zoomArmedButton);
		// The listener class and the registration method are looked up by name. When either is
		// absent or the call fails, wheel zoom is not registered and the applet continues without
		// it.
		try {
			Class listenerClass = Class.forName(StringPool.lookup(340));
			this.getClass().getMethod(StringPool.lookup(374), listenerClass).invoke(this, new WheelZoomListener(this));
		} catch (Exception exception) {
			// ignore reflection errors
		}
		tiltControl = new Trigger(new VerticalSpin(this));
		Component tiltPrimeButton;
		(tiltPrimeButton = new ImagePanel(43, height - 40, 16, getImage(getClass().getResource(StringPool.lookup(396))))).addMouseListener(tiltControl.createPrimedState());
		tiltPrimeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(tiltPrimeButton);
		Component tiltArmedButton;
		(tiltArmedButton = new ImagePanel(43, height - 21, 16, getImage(getClass().getResource(StringPool.lookup(417))))).addMouseListener(tiltControl.createArmedState());
		tiltArmedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(tiltArmedButton);
		spinControl = new Trigger(new HorizontalSpin(this));
		Component spinPrimeButton;
		(spinPrimeButton = new ImagePanel(24, height - 40, 16, getImage(getClass().getResource(StringPool.lookup(440))))).addMouseListener(spinControl.createPrimedState());
		spinPrimeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(spinPrimeButton);
		Component spinArmedButton;
		(spinArmedButton = new ImagePanel(24, height - 21, 16, getImage(getClass().getResource(StringPool.lookup(463))))).addMouseListener(spinControl.createArmedState());
		spinArmedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(spinArmedButton);
		Component linkButton;
		(linkButton = new ImagePanel(width - 85 - 5, height - 16 - 5, 85, getImage(getClass().getResource(StringPool.lookup(487))))).setCursor(new Cursor(Cursor.HAND_CURSOR));
		linkButton.addMouseListener(new LinkClickListener(this));
		add(linkButton);
		// The share button is added only when onOwnSite is false.
		if (!onOwnSite) {
			Component shareButton;
			(shareButton = new ImagePanel(62, height - 21, 16, getImage(getClass().getResource(StringPool.lookup(508))))).setCursor(new Cursor(Cursor.HAND_CURSOR));
			shareButton.addMouseListener(new ShareClickListener(this));
			add(shareButton);
		}
		String name = getParameter(StringPool.lookup(529)) != null ? getParameter(StringPool.lookup(529)) : StringPool.lookup(538);
		// create the layer drawn over each frame
		animator = spriteLoader.createLayer(this, new ImageSprite(WebUtil.resolve(getBaseUrl(), new StringBuffer(StringPool.lookup(546)).append(name).append(StringPool.lookup(62)).toString()), tint, texture));
		validate(); // restart layout
	}

	public final boolean isRunning () {
		// Returns true if the simulation task is running.
		return running;
	}

	/**
	 * A Thread may be started only once. The running flag keeps repeated start calls from starting
	 * renderThread again while it runs.
	 */
	public final synchronized void start () {
		// starts the layer and the rendering thread once
		if (!running) {
			running = true;
			animator.start();
			renderThread.start(); // start this thread running to perform the actual animation
		}
	}

	public final synchronized void stop () {
		// stops the rendering thread, waits for it to end and clears the parent container
		running = false;
		// Unless interrupted, this waits for run to leave its loop after it sees running false.
		try {
			renderThread.join();
		} catch (InterruptedException exception) {
			// ignore interruption request
		}
		getParent().removeAll();
	}

	public final void run () {
		// render loop: advances the simulation and draws one frame per pass until stopped
		int x;
		// These map sphere angles to texture coordinates. Longitude 0..2π spans columns
		// 0..width−1, and polar angle 0..π spans rows 0..height−1. With a 513-pixel-wide texture,
		// poleX = 512 / 2π ≈ 81.5, so an angle of π lands on column 256.
		double poleX = (texture.width - 1) / (2.0 * Math.PI);
		double poleY = (texture.height - 1) / Math.PI;
		// This is the index of the first pixel in the last row, and cw = t1 − t0 mirrors row cy to
		// row height−1−cy. At 300×300, t1 = 89700, so row 0 mirrors to 89700, the start of row
		// 299.
		int t1 = width * height - width;
		// mx = t4 − cx mirrors column cx to column width−1−cx.
		int t4 = width - 1;
		Graphics graphics;
		// getGraphics returns null until the applet is displayable, so this polls every 20 ms
		// before the first frame.
		while ((graphics = getGraphics()) == null) try {
			Thread.sleep(20);
		} catch (InterruptedException exception) {
			// ignore interruption request
		}
		pixelBuffer = new PixelCanvas(this, width, height);
		System.gc();
		double vw = simulation.getStepX();
		double vh = simulation.getStepY();
		int background = 0;
		try {
			// Integer.parseInt also throws NumberFormatException for a null string, so a missing
			// parameter leaves the background black (0).
			background = Integer.parseInt(getParameter(StringPool.lookup(1)), 16);
		} catch (NumberFormatException exception) {
			// ignore errors from bad applet parameter
		}
		int red = (background >> 16) & 0xff, green = (background >> 8) & 0xff, blue = (background & 0xff);
		while (running) {
			// The timer is updated before advancing so the step uses the time since the previous
			// frame.
			timer.update();
			simulation.advance(timer.getDelta());
			Thread.yield();
			try {
				Thread.sleep(10); // leave CPU time for the web browser
			} catch (InterruptedException exception) {
				// ignore interruption request
			}
			// Each trigger fires once per frame, after the simulation has advanced.
			zoomControl.fire();
			tiltControl.fire();
			spinControl.fire();
			double phase = simulation.getPhase();
			double angle = simulation.getAngle();
			double cosph = Math.cos(phase);
			double sinph = Math.sin(phase);
			double costh = Math.cos(angle);
			double sinth = Math.sin(angle);
			// set up the view rotation for this frame
			transform.reset();
			// Simulation.project reads this transform, so it reflects the current frame only after
			// this call.
			transform.rotate(-sinph, -sinth, cosph, costh);
			double a = simulation.getDistance();
			double a2 = a * a;
			double b = a2 - 1.0;
			// A ray through (u, v, 1) meets the unit sphere seen from distance a only when u² + v²
			// + 1 < a² / (a² − 1). Simulation.advance makes the same test with its discriminant,
			// so the hit and miss branches agree with the shading buffers. At a = −110, maxR2 ≈
			// 1.0000826, which is a disc of radius about 0.0091 in a view plane spanning ±0.011.
			double maxR2 = a2 / b;
			x = 0;
			// each pass fills four mirrored pixels, one in each quadrant
			for (int cy = 0; cy < simulation.halfHeight; cy++) {
				// Only the upper-left quarter is traced. v runs from −0.011 toward 0, and the
				// other three pixels come from mirrored indices.
				double v = (vh * cy - 0.011);
				double v2 = v * v;
				int t0 = width * cy;
				int cw = t1 - t0;
				double k2 = v2 + 1.0;
				// x walks the quadrant buffers row by row, halfWidth entries per row, in the same
				// order as j in Simulation.advance.
				for (int cx = 0; cx < simulation.halfWidth; cx++, x++) {
					double u = (vw * cx - 0.011);
					double u2 = u * u;
					double r2;
					if ((r2 = u2 + k2) < maxR2) {
						// the ray hits the sphere: look up the refracted texture pixel
						double sqd = Math.sqrt(a2 - b * r2);
						double k = (a + sqd) / -r2;
						double u3 = u * k, u4 = u3 * costh, u5 = u3 * sinth;
						double v3 = v * k, v4 = v3 * cosph, v5 = v3 * sinph;
						double w = -k - a, w2 = w * sinph, w3 = w * cosph;
						int mx = t4 - cx;
						double u6 = w2 - v4, u7 = v5 + w3, u8 = u7 * costh, u9 = u7 * sinth;
						double sb, cb, tan, alpha1;
						// upper left pixel; table lookups fall back to Math on NaN
						sb = TrigTables.arcCosTable.lookup(u6);
						cb = TrigTables.sineTable.lookup(sb);
						double by1 = u4 + u9;
						tan = by1 / cb;
						// The sign test picks the half circle, so alpha1 covers 0..2π instead of
						// arccos's 0..π.
						if (u8 > u5) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						// alpha1 != alpha1 holds only for NaN.
						if (alpha1 != alpha1) {
							sb = Math.acos(u6);
							tan = by1 / Math.sin(sb);
							if (u8 > u5) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						}
						// The (int) cast truncates toward zero, selecting the texture row from the
						// polar angle sb.
						int row1 = texture.width * (int)(sb * poleY);
						int pix1 = row1 + (int)(alpha1 * poleX);
						PixelCanvas.getPixels(pixelBuffer)[t0 + cx] = mixColor(simulation.upperLeftBuf[x], pix1);
						// upper right pixel
						double by2 = u9 - u4, bz2 = u8 + u5;
						// The upper-right pixel differs only in the sign of its u terms. It
						// therefore reuses sb, cb and row1 from the upper-left pixel, and only the
						// longitude is recomputed.
						tan = by2 / cb;
						if (bz2 > 0.0) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						if (alpha1 != alpha1) {
							tan = by2 / Math.sin(Math.acos(u6));
							if (bz2 > 0.0) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						}
						int pix2 = row1 + (int)(alpha1 * poleX);
						PixelCanvas.getPixels(pixelBuffer)[t0 + mx] = mixColor(simulation.upperRightBuf[x], pix2);
						// lower left pixel
						double bx2 = v4 + w2, w4 = w3 - v5, w5 = w4 * costh, w6 = w4 * sinth;
						sb = TrigTables.arcCosTable.lookup(bx2);
						cb = TrigTables.sineTable.lookup(sb);
						double by3 = u4 + w6;
						tan = by3 / cb;
						if (w5 > u5) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						if (alpha1 != alpha1) {
							sb = Math.acos(bx2);
							tan = by3 / Math.sin(sb);
							if (w5 > u5) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						}
						int row2 = texture.width * (int)(sb * poleY);
						int pix3 = row2 + (int)(alpha1 * poleX);
						PixelCanvas.getPixels(pixelBuffer)[cw + cx] = mixColor(simulation.lowerLeftBuf[x], pix3);
						// lower right pixel
						double by4 = w6 - u4, bz4 = w5 + u5;
						// This reuses sb, cb and row2 from the lower-left pixel, for the same
						// reason as the upper pair.
						tan = by4 / cb;
						if (bz4 > 0.0) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						if (alpha1 != alpha1) {
							tan = by4 / Math.sin(Math.acos(bx2));
							if (bz4 > 0.0) alpha1 = 2.0 * Math.PI - TrigTables.arcCosTable.lookup(tan); else alpha1 = TrigTables.arcCosTable.lookup(tan);
						}
						int pix4 = row2 + (int)(alpha1 * poleX);
						PixelCanvas.getPixels(pixelBuffer)[cw + mx] = mixColor(simulation.lowerRightBuf[x], pix4);
					} else {
						// the ray misses the sphere: blend the shading value with the background color
						int rx, gx;
						// rx is the stored shading byte, read back as 0..255. Each channel is rx
						// plus the background scaled by (255 − rx)/256, so the sum stays within
						// 255 and never spills into the next channel. rx = 255 gives white, and rx
						// = 0 gives the background times 255/256.
						rx = simulation.upperLeftBuf[x] & 0xff;
						gx = 0xff - rx;
						PixelCanvas.getPixels(pixelBuffer)[t0 + cx] = (rx + (red * gx >> 8)) << 16 | (rx + (green * gx >> 8)) << 8 | rx + (blue * gx >> 8);
						rx = simulation.upperRightBuf[x] & 0xff;
						gx = 0xff - rx;
						PixelCanvas.getPixels(pixelBuffer)[t0 + t4 - cx] = (rx + (red * gx >> 8)) << 16 | (rx + (green * gx >> 8)) << 8 | rx + (blue * gx >> 8);
						rx = simulation.lowerLeftBuf[x] & 0xff;
						gx = 0xff - rx;
						PixelCanvas.getPixels(pixelBuffer)[cw + cx] = (rx + (red * gx >> 8)) << 16 | (rx + (green * gx >> 8)) << 8 | rx + (blue * gx >> 8);
						rx = simulation.lowerRightBuf[x] & 0xff;
						gx = 0xff - rx;
						PixelCanvas.getPixels(pixelBuffer)[cw + t4 - cx] = (rx + (red * gx >> 8)) << 16 | (rx + (green * gx >> 8)) << 8 | rx + (blue * gx >> 8);
					}
				}
			}
			// The overlay is drawn into the pixels before newPixels pushes them to the image and
			// drawImage shows it.
			animator.render(pixelBuffer);
			PixelCanvas.getImageSource(pixelBuffer).newPixels(); // redraw the backing image
			graphics.drawImage(buffer, 0, 0, null);
			painter.reset();
		}
	}

	/**
	 * This adds the shading byte to each texture channel and clamps at 255; for example, base 200
	 * and red 100 give 255. index is a texture row offset plus a column computed in run.
	 */
	private final int mixColor (int base, int index) {
		// adds the shading value to each channel of the texture pixel, clamped at 255
		int b = base & 0xff;
		return ((b + (WebUtil.redsOf(texture)[index] & 0xff) > 255 ? 255 : b + (WebUtil.redsOf(texture)[index] & 0xff)) << 16 | (b + (WebUtil.greensOf(texture)[index] & 0xff) > 255 ? 255 : b + (WebUtil.greensOf(texture)[index] & 0xff)) << 8 | (b + (WebUtil.bluesOf(texture)[index] & 0xff) > 255 ? 255 : b + (WebUtil.bluesOf(texture)[index] & 0xff)));
	}

	/**
	 * An empty update stops AWT from clearing the applet before paint. Every frame is drawn by the
	 * render thread instead.
	 */
	public final void update (Graphics graphics) {
		// do nothing
	}

	public final void paint (Graphics g) {
		// do nothing
	}

	public final String getAppletInfo () {
		// Returns descriptive information about the applet.
		return StringPool.lookup(79);
	}

	/**
	 * Returns true only when the parameter equals the pooled value. Any other present value gives
	 * false, and only a missing one gives defaultValue.
	 */
	public final boolean getBooleanParam (String paramName, boolean defaultValue) {
		String nonNullParam;
		if ((nonNullParam = getParameter(paramName)) != null) return nonNullParam.equals(StringPool.lookup(563));
		else return defaultValue;
	}

	public LensApplet () {
		new MouseDragController(this);
		// renderThread is created in its field initializer with this applet as its Runnable,
		// before this constructor body runs.
		renderThread.setPriority(Thread.MAX_PRIORITY);
		transform = new Matrix3();
		running = false;
	}

	// static accessors used by other classes of the package:
	static final void setBuffer (LensApplet applet, Image image) {
		applet.buffer = image;
	}

	static final String getImageName (LensApplet applet) {
		return applet.imageName;
	}
}
