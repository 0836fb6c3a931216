/*
 * Forwards fire to its Callback according to two flags: primed calls onPrimary, armed alone calls
 * onSecondary, and neither does nothing. The create methods build listener objects holding this
 * trigger, and the static setters change the flags.
 */
package core;

public final class Trigger
{
    private boolean primed = false;
    private boolean armed = false;
    private final Callback listener;

    public Trigger(Callback listener)
    {
        this.listener = listener;
    }

    public final void fire()
    {
        // Primed wins when both flags are set.
        if (primed)
        {
            listener.onPrimary();
        }
        else if (armed)
        {
            listener.onSecondary();
        }
    }

    public final PrimaryPressListener createPrimedState()
    {
        return new PrimaryPressListener(this);
    }

    public final SecondaryPressListener createArmedState()
    {
        return new SecondaryPressListener(this);
    }

    static final void setPrimed(Trigger trigger, boolean primed)
    {
        trigger.primed = primed;
    }

    static final void setArmed(Trigger trigger, boolean armed)
    {
        trigger.armed = armed;
    }
}
