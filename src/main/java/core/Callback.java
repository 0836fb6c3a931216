package core;

public interface Callback
{
    public void onActivate();

    public void onDeactivate();
}
