package core;

final class VerticalSpin implements Callback {

    private LensApplet app;

    VerticalSpin(LensApplet app)
    {
        this.app = app;
    }

    public final void onActivate()
    {
        app.simulation.rotate(-app.timer.getDelta());
    }

    public final void onDeactivate()
    {
        app.simulation.rotate(app.timer.getDelta());
    }
}
