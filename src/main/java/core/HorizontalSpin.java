package core;

final class HorizontalSpin implements Callback {

    private LensApplet app;

    HorizontalSpin(LensApplet app)
    {
        this.app = app;
    }

    public final void onActivate()
    {
        app.simulation.setSpeed(app.timer.getDelta());
    }

    public final void onDeactivate()
    {
        app.simulation.setSpeed(-app.timer.getDelta());
    }
}
