package core;

// Time-based RGB color generation for animations
public final class ColorCycler {

    private double lastTime;          // Last frame timestamp
    private double delta;              // Time since last frame
    private double phase = 0.0D;    // Accumulator for color oscillation

    public int red;                    // Current red component [0-255]
    public int green;                  // Current green component [0-255]
    public int blue;                   // Current blue component [0-255]

    public ColorCycler()
    {
        update();
    }

    // Update colors from current system time
    public final void update()
    {
        double currentTime = System.currentTimeMillis() / 1000D;
        
        // Calculate time delta (prevent zero delta)
        delta = currentTime - lastTime;
        // Keeps getDelta from ever returning zero when two updates land in the same millisecond.
        if (delta == 0.0D) {
            delta = 0.000001D;
        }
        // The first update, from the constructor, measures from lastTime 0, so its delta is the
        // whole clock time in seconds.
        lastTime = currentTime;
        
        // Accumulate phase for oscillation
        phase += delta;

        // Generate smooth sinusoidal color transitions
        // Using cosine waves with different phases for R, G, B
        double redPhase = phase % (Math.PI/2D);                    // 0° phase
        // The phase wraps every pi/2, so each channel ramps from 0 toward 255 and then drops to 0;
        // phase 1.0 gives red 117.
        red = (int)(255D * (1.0D - Math.cos(redPhase)));
        
        double greenPhase = (0.3D + phase) % (Math.PI/2D);         // ~17° phase shift
        green = (int)(255D * (1.0D - Math.cos(greenPhase)));
        
        double bluePhase = (0.6D + phase) % (Math.PI/2D);          // ~34° phase shift
        blue = (int)(255D * (1.0D - Math.cos(bluePhase)));
    }

    // Get time since last frame
    public final double getDelta()
    {
        return delta;
    }
}
