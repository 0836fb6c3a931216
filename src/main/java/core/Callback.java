/*
 * Listener with two actions; Trigger calls one depending on its flags.
 */
package core;

public interface Callback
{
    public void onPrimary();

    public void onSecondary();
}
