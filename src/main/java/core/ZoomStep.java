/*
 * Callback that zooms the simulation by 30 times the timer's frame delta, positive on the primary
 * action and negative on the secondary.
 */
package core;

final class ZoomStep implements Callback {

    private LensApplet app;

    ZoomStep(LensApplet app)
    {
        this.app = app;
    }

    public final void onPrimary()
    {
        app.simulation.zoom(30D * app.timer.getDelta());
    }

    public final void onSecondary()
    {
        app.simulation.zoom(-30D * app.timer.getDelta());
    }
}
