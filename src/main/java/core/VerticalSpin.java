/*
 * Callback that rotates the simulation by the timer's frame delta, negated on the primary action
 * and positive on the secondary.
 */
package core;

final class VerticalSpin implements Callback {

    private LensApplet app;

    VerticalSpin(LensApplet app)
    {
        this.app = app;
    }

    public final void onPrimary()
    {
        app.simulation.rotate(-app.timer.getDelta());
    }

    public final void onSecondary()
    {
        app.simulation.rotate(app.timer.getDelta());
    }
}
