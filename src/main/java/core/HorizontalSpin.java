/*
 * Callback that sets the simulation speed to the timer's frame delta, positive on the primary
 * action and negated on the secondary.
 */
package core;

final class HorizontalSpin implements Callback {

    private LensApplet app;

    HorizontalSpin(LensApplet app)
    {
        this.app = app;
    }

    public final void onPrimary()
    {
        app.simulation.setSpeed(app.timer.getDelta());
    }

    public final void onSecondary()
    {
        app.simulation.setSpeed(-app.timer.getDelta());
    }
}
