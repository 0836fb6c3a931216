package core;

import vecmath.Vec3;

import strings.StringPool;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
* The Simulation class maintains the simulation and state information for the applet, including the shading of the sphere image and the state of the program controls. These data and methods are presented as a simple internal interface for the facade class.
**/
public final class Simulation {
	/** facade object this class represents **/
	private LensApplet applet;
	/** half of the applet size; the size of one rendered quadrant **/
	public int halfWidth, halfHeight;
	/** scaling factors from view plane coordinates to screen pixels **/
	private double scaleX, scaleY;
	/** current and requested eye distance **/
	private double distance, targetDistance;
	/** shading values for the four quadrants, and the random seed values used where rays miss the sphere **/
	public byte[] upperLeftBuf, upperRightBuf, lowerLeftBuf, lowerRightBuf,
		upperLeftSeed, upperRightSeed, lowerLeftSeed, lowerRightSeed;
	/** unit direction vector **/
	private Vec3 direction;
	/** pixel spacing of the rendering surface on the x and y axes **/
	private double stepX, stepY;
	/** squared distance minus one, used as the limit for projection **/
	private double maxDepth;
	/** current tilt, easing toward the desired tilt **/
	private double phase;
	/** desired tilt of the view **/
	private double tilt;
	/** current roll angle **/
	private double angle;
	/** desired angle of rotation **/
	private double targetAngle;
	/** current roll velocity **/
	private double angularVelocity;
	/** roll velocity approached in automatic mode **/
	private double targetSpeed;
	/** flag set if the roll rotation is controlled by the program rather than by user drags **/
	private boolean autoMode;

	public final double getStepX () {
		return stepX;
	}

	public final double getStepY () {
		return stepY;
	}

	public Simulation(LensApplet applet) {
		// initialize a new set of rendering parameters and connect the facade interface
		distance = -10000.0;
		targetDistance = -110.0;
		// Normalizing (400, 70, 300) gives about (0.7923, 0.1386, 0.5942). advance uses these
		// components as literals, so the two must change together.
		direction = new Vec3(400.0, 70.0, 300.0);
		// scale the vector to unit length
		double magnitude = Math.sqrt(direction.lengthSquared());
		direction.x /= magnitude;
		direction.y /= magnitude;
		direction.z /= magnitude;
		// Initialize physical state variables
		phase = 0.0; // default view angle amounts
		tilt = 0.5;
		angle = 0.0; // default roll angle and velocity amounts
		targetAngle = 0.0;
		angularVelocity = 0.0;
		targetSpeed = -0.3;
		autoMode = true;
		this.applet = applet; // set up facade
		// Precalculate the output array size and constants used in mapping the view plane in the rendered image
		halfWidth = applet.width / 2;
		halfHeight = applet.height / 2;
		// The view plane spans 0.022, from −0.011 to +0.011. stepX maps pixel 0 to −0.011 and
		// pixel width−1 to +0.011. At width 300, stepX ≈ 7.36e−5 and scaleX ≈ 13636.
		scaleX = applet.width / 0.022;
		scaleY = applet.height / 0.022;
		int count = halfWidth * halfHeight;
		stepX = 0.022 / (applet.width - 1);
		stepY = 0.022 / (applet.height - 1);
		// allocate data once to prevent need for GC afterward
		upperLeftBuf = new byte[count];
		upperRightBuf = new byte[count];
		lowerLeftBuf = new byte[count];
		lowerRightBuf = new byte[count];
		upperLeftSeed = new byte[count];
		upperRightSeed = new byte[count];
		lowerLeftSeed = new byte[count];
		lowerRightSeed = new byte[count];
		// When the flag is set, the seed arrays stay all zero.
		if (applet.getBooleanParam(StringPool.lookup(627), false)) return; // abort if flag set
		for (int i = 0; i < count; i++) {
			// About 0.5% of entries per quadrant receive a seed value, and the rest stay zero.
			if (Math.random() < 0.005) upperLeftSeed[i] = (byte)(150.0 * Math.random()); // set up random seed values
			if (Math.random() < 0.005) upperRightSeed[i] = (byte)(150.0 * Math.random());
			if (Math.random() < 0.005) lowerLeftSeed[i] = (byte)(150.0 * Math.random());
			if (Math.random() < 0.005) lowerRightSeed[i] = (byte)(150.0 * Math.random());
		}
	}

	public Simulation() {
	}

	public final synchronized void drag (int x1, int y1, int x2, int y2) {
		// rotate the sphere by a drag from point x1, y1 to point x2, y2, if both points hit the sphere
		Vec3 h;
		// A drag counts only when both of its ends hit the sphere.
		if ((h = surfacePoint(x1, y1)) == null) return; // trace ray from initial drag locations back to hit sphere surface
		Vec3 hend;
		if ((hend = surfacePoint(x2, y2)) == null) return;
		if (h.z == 0.0 || hend.z == 0.0) return;
		if (x1 != x2) { // horizontal drag changes the target roll angle
			double cosph = Math.cos(tilt);
			double sinph = Math.sin(tilt);
			Vec3 hh = h.rotate(cosph, sinph);
			hh.y = 0.0; // eliminate y component from results
			Vec3 hhend = hend.rotate(cosph, sinph);
			hhend.y = 0.0;
			// acos gives the unsigned angle, 0..π, between the two hit points in the horizontal
			// plane. The sign comes from the drag direction.
			double hitCosTheta = hh.dot(hhend) / (Math.sqrt(hh.lengthSquared()) * Math.sqrt(hhend.lengthSquared())); // cosine of the angle between the hit points
			double hitThetaOffset = Math.acos(hitCosTheta);
			if (x1 - x2 < 0) hitThetaOffset = -hitThetaOffset; // reverse direction when dragging to the right
			if (hh.z < 0.0 && hhend.z < 0.0) hitThetaOffset = -hitThetaOffset; // reverse again when both points have negative z
			targetAngle += hitThetaOffset;
		}
		if (y1 != y2) { // vertical drag changes the tilt
			h.x = 0.0;
			hend.x = 0.0;
			double hitCosPhi = h.dot(hend) / (Math.sqrt(h.lengthSquared()) * Math.sqrt(hend.lengthSquared()));
			// calculate main angle between vectors
			double hitPhiOffset = Math.acos(hitCosPhi);
			if (y2 - y1 < 0) hitPhiOffset = -hitPhiOffset; // reverse direction when dragging upward
			rotate(hitPhiOffset);
		}
	}

	public final synchronized void setAutoMode (boolean flag) {
		// When automatic mode is turned off, set the target angle from the current angle and velocity.
		autoMode = flag;
		// Leading the target by angularVelocity / 11 makes the manual-mode formula in advance, 11
		// × (targetAngle − angle), start at the current velocity.
		if (!flag) targetAngle = angle + angularVelocity / 11.0;
	}

	public final synchronized void rotate (double phide) {
		// Change the tilt by the specified amount.
		double newPhi = tilt + phide;
		// A step that would pass ±π/2 is rejected whole rather than clamped. For example, tilt 1.5
		// plus 0.1 gives 1.6 > 1.5708, so tilt stays 1.5.
		if (newPhi >= -Math.PI / 2.0 && newPhi <= Math.PI / 2.0)
			tilt = newPhi; // tilt cannot go beyond plus or minus 90 degrees
	}

	public final synchronized void setSpeed (double speed) {
		// add to the target speed and apply it to the current velocity at once
		setTargetSpeed(targetSpeed + speed);
		// The current velocity jumps to the clamped target instead of easing toward it.
		angularVelocity = targetSpeed;
	}

	private void setTargetSpeed (double value) {
		// Sets the target speed, clamped to plus or minus pi/2.
		if (Math.abs(value) < Math.PI / 2.0) targetSpeed = value;
		else if (value < 0.0) targetSpeed = -Math.PI / 2.0;
		else targetSpeed = Math.PI / 2.0;
	}
	// The getPhase, getAngle, and getDistance methods return values for the renderer's use in applying the appropriate transformations.
	public final double getPhase () {
		// Returns the simulation's current rotation phase.
		return phase;
	}

	public final double getAngle () {
		// Returns the simulation's current rotation angle.
		return angle;
	}

	public final double getDistance () {
		// Returns the current eye distance.
		return distance;
	}

	private static final double clampProduct (double lhs, double rhs) {
		// Returns the product of the arguments, limited to at most 1.0.
		double product;
		// This is used as an easing fraction, and the cap keeps a long frame from overshooting.
		// With delta 0.2 and rate 6.6, the product 1.32 becomes 1.0 and the value lands on its
		// target.
		if ((product = lhs * rhs) < 1.0) return product;
		else return 1.0;
	}

	public final synchronized void advance (double delta) {
		// Advance the simulation by the given time step, easing distance, tilt and roll toward their targets.
		if (Math.abs(targetDistance - distance) > 0.001) {
			// gradually bring the distance from its current value to the requested one
			distance += clampProduct(delta, 6.6) * (targetDistance - distance);
			// recompute the shading buffers for the new distance
			maxDepth = distance * distance - 1.0;
			// The shading buffers are rebuilt only while the distance is more than 0.001 from the
			// target. Once it settles, they keep their last values.
			int j = 0;
			for (int cy = 0; cy < halfHeight; cy++) {
				double v = stepY * cy - 0.011;
				double vv = v * v + 1.0;
				for (int cx = 0; cx < halfWidth; cx++, j++) {
					double u = stepX * cx - 0.011;
					double r = 1.0 / (u * u + vv);
					double b = distance * r;
					double disc = b * b - maxDepth * r;
					double upperLeft = 0.0, upperRight = 0.0, lowerLeft = 0.0, lowerRight = 0.0;
					// disc > 0 is the same hit test as the renderer's r2 < maxR2, so every pixel
					// falls on the same side in both.
					if (disc > 0.0) {
						double k = -b - Math.sqrt(disc);
						double x = k * u, y = k * v, z = -k - distance;
						double d = x * x + y * y;
						// Raising p to the 11th power narrows the highlight, and 109.65 scales the
						// diffuse part. Sums above 255 are clamped below.
						double specular = 1.96 * (z * k - d) / Math.sqrt(d + k * k);
						double t, p;
						// The light components are the normalized direction from the constructor.
						// The quadrant variants flip the signs of ax and by to match each
						// quadrant's mirrored x and y.
						double ax = x * 0.792273397, by = y * 0.138647844, cz = z * 0.594205048;
						if ((t = ax + by + cz) > 0.0) {
							p = t * specular;
							upperLeft = t * 109.65 + p * p * p * p * p * p * p * p * p * p * p;
						}
						else upperLeft = 0.0;
						if ((t = by + cz - ax) > 0.0) {
							p = t * specular;
							upperRight = t * 109.65 + p * p * p * p * p * p * p * p * p * p * p;
						}
						else upperRight = 0.0;
						if ((t = ax - by + cz) > 0.0) {
							p = t * specular;
							lowerLeft = t * 109.65 + p * p * p * p * p * p * p * p * p * p * p;
						}
						else lowerLeft = 0.0;
						if ((t = cz - ax - by) > 0.0) {
							p = t * specular;
							lowerRight = t * 109.65 + p * p * p * p * p * p * p * p * p * p * p;
						}
						else lowerRight = 0.0;
					} else {
						// ray misses the sphere; use the random seed values
						upperLeft = upperLeftSeed[j];
						upperRight = upperRightSeed[j];
						lowerLeft = lowerLeftSeed[j];
						lowerRight = lowerRightSeed[j];
					}
					double x = -u * b, y = -v * b, z = b - distance;
					double t = x * x + y * y + z * z;
					// Reflecting values below 1 to 2 − t keeps t ≥ 1, so the glow 120 / t⁸ never
					// exceeds 120. t = 1 gives 120, t = 1.1 gives about 56, and t = 2 gives under
					// 0.5.
					if (t < 1.0) t = 2.0 - t;
					t *= t;
					t *= t;
					t = 120.0 / (t * t);
					upperLeft = upperLeft + t;
					upperRight = upperRight + t;
					lowerLeft = lowerLeft + t;
					lowerRight = lowerRight + t;
					// Values are clamped before the byte cast. 128..255 are stored as negative
					// bytes and read back with & 0xff.
					if (upperLeft > 255.0) upperLeft = 255.0;
					if (upperRight > 255.0) upperRight = 255.0;
					if (lowerLeft > 255.0) lowerLeft = 255.0;
					if (lowerRight > 255.0) lowerRight = 255.0;
					upperLeftBuf[j] = (byte)upperLeft;
					upperRightBuf[j] = (byte)upperRight;
					lowerLeftBuf[j] = (byte)lowerLeft;
					lowerRightBuf[j] = (byte)lowerRight;
				}
			}
		}
		phase += clampProduct(delta, 11.0) * (tilt - phase);
		if (autoMode) angularVelocity += clampProduct(delta, 1.1) * (targetSpeed - angularVelocity);
		else {
			// When delta × 11 ≥ 1, the velocity covers the remaining angle in one step. Otherwise
			// it closes 11 × delta of it, which is 22% at delta 0.02.
			angularVelocity = delta * 11.0 < 1.0 ? 11.0 * (targetAngle - angle) : (targetAngle - angle) / delta; // velocity needed to reach the target angle
			// Storing the clamped velocity as the target speed lets automatic mode resume from the
			// current spin.
			setTargetSpeed(angularVelocity);
		}
		angle += angularVelocity * delta;
	}

	public final synchronized void zoom (double delta) {
		// Change the requested distance by the specified amount, clamped so it never exceeds -35.
		double newDepth = targetDistance + delta;
		// The requested distance never rises above −35. There is no limit in the other direction.
		if (newDepth > -35.0) newDepth = -35.0;
		if (newDepth != targetDistance) targetDistance = newDepth;
	}

	public final Position project (Vec3 v) {
		// Project the specified vector, after the view transformation, to screen coordinates.
		v = applet.transform.transform(v);
		v.z += distance;
		// For a point on the unit sphere, distance² − 1 is the squared tangent length from the
		// eye, so any farther point gets an empty Position. maxDepth is set only in advance, so it
		// holds the distance from the last recompute.
		if (v.lengthSquared() > maxDepth) return new Position(); // point cannot be projected; return an empty position
		double alpha = -v.x / v.z;
		double beta = -v.y / v.z;
		// This is the inverse of the stepX mapping; for example, alpha 0 at width 300 gives px =
		// 150.
		int px = (int)((alpha + 0.011) * scaleX);
		// scale the view plane values to the dimensions of the output
		int py = (int)((beta + 0.011) * scaleY);
		return new Position(px, py);
	}

	private final Vec3 surfacePoint (int px, int py) {
		// Traces the ray through on-screen pixel px, py and returns the point where it hits the sphere, or null if it misses or lies outside the applet.
		if (px < 0 || px >= applet.width || py < 0 || py >= applet.height) return null;
		// This uses the same ray and discriminant as advance, but with r = u² + v² + 1 instead of
		// its reciprocal. s is the nearer hit.
		double b, a = distance * distance - 1.0;
		double v = py * stepY - 0.011;
		double vv = v * v + 1.0;
		double u = px * stepX - 0.011;
		double r = u * u + vv;
		b = distance / r;
		double disc = b * b - a / r;
		if (disc > 0.0) {
			// ray hits the sphere
			double x, y, z;
			double s = -Math.sqrt(disc) - b;
			x = u * s;
			y = v * s;
			z = -s - distance;
			return new Vec3(x, y, z);
		}
		return null;
	}

	public static final int[] grabPixels (Image image) {
		// Grabs the RGB pixel data of the given image.
		int width, height;
		// getWidth and getHeight return −1 until the size is known, so the image must already be
		// loaded. An interrupted grab returns the array as filled so far.
		width = image.getWidth(null);
		height = image.getHeight(null);
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException exception) {
			// ignore interruption request
		}
		return pixels;
	}
}
