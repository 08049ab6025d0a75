package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class RepeatingTask extends TimerTask
{ 
    // user defined interface to repeat
    private Tickable listener;

    // using java.util.Timer 
    private Timer timer;

    public RepeatingTask( Tickable listener )
    {
        this.listener = listener;
        timer = new Timer();
    }

    public final void run()
    {
        listener.tick();
    }

    public final void stopTask()
    {
        timer.cancel(); // stop the Timer task.
        cancel(); // stop the TimerTask task.
        timer = null;
    }

    public final void startTask( final long delay, final long interval )
    {
        // perform a task at delay(ms) and repeat at interval(ms)
        timer.scheduleAtFixedRate( this, delay, interval );
    }
}
