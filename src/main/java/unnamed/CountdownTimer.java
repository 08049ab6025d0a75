package unnamed;

/**
 * CountdownTimer: simple timer supporting three modes:
 * - MODE_ONCE: counts down once, checkElapsed() returns true when done
 * - MODE_REPEAT_FIRST: fires every interval until the total duration is used up
 * - MODE_CONTINUOUS: fires every interval until stopped
 */
public final class CountdownTimer {
    // Timer mode constants
    private static final byte MODE_ONCE = 0;
    private static final byte MODE_REPEAT_FIRST = 1;
    private static final byte MODE_CONTINUOUS = 2;
    /**
     * Advanced only by tick and the start methods; tick leaves it alone while the watched counter
     * is negative.
     */
    public long lastTime;               // timestamp of the last update
    private long remaining;             // primary countdown in ms
    private long now;                   // current time during tick
    private long intervalRemaining;     // repeating countdown in ms
    private long interval;              // repeat interval in ms
    private byte mode;                  // timer mode
    private boolean running = false;    // running flag

    /**
     * Start a one-time countdown.
     *
     * @param delayMs Total duration in milliseconds.
     */
    public void start(long delayMs) {
        this.mode = MODE_ONCE;
        this.running = true;
        this.remaining = delayMs;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Start a countdown that fires every interval until the total duration is used up.
     *
     * @param showDelayMs Total duration.
     * @param repeatIntervalMs Interval between repeats.
     */
    public void startWithRepeat(long showDelayMs, long repeatIntervalMs) {
        this.mode = MODE_REPEAT_FIRST;
        this.running = true;
        this.remaining = showDelayMs;
        this.interval = repeatIntervalMs;
        this.intervalRemaining = repeatIntervalMs;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Start a continuously-repeating timer.
     *
     * @param intervalMs Repeat interval.
     */
    public void startRepeating(long intervalMs) {
        this.mode = MODE_CONTINUOUS;
        this.running = true;
        this.interval = intervalMs;
        this.intervalRemaining = intervalMs;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Update timer countdown and track elapsed time.
     */
    public void tick() {
        // Neither tick nor checkElapsed reads running, so stop and pause change only what
        // isRunning reports.
        this.now = System.currentTimeMillis();
        switch (this.mode) {
            case MODE_ONCE:
                // Once remaining is negative it stays frozen, so checkElapsed returns true again
                // on every later call.
                if (this.remaining >= 0) {
                    this.remaining -= this.now - this.lastTime;
                    this.lastTime = this.now;
                }
                break;
            case MODE_REPEAT_FIRST:
                // Only the interval counter is ticked here; checkElapsed charges remaining one
                // whole interval per fire. Ticking stops once remaining is negative.
                if (this.remaining >= 0 && this.intervalRemaining >= 0) {
                    this.intervalRemaining -= this.now - this.lastTime;
                    this.lastTime = this.now;
                }
                break;
            case MODE_CONTINUOUS:
                // Time spent after expiry counts against the next interval. With interval 100, a
                // tick at 150 leaves -50 and a reload at 400 resets it to 100. A tick at 410 then
                // gives 100 - 260 = -160, so it fires again at once.
                if (this.intervalRemaining >= 0) {
                    this.intervalRemaining -= this.now - this.lastTime;
                    this.lastTime = this.now;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check if timer is currently running.
     *
     * @return true if timer is active.
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Check if timer has elapsed and handle repeats/reset appropriately for each mode.
     *
     * @return true if one-time timer has elapsed or repeating timer fired.
     */
    public boolean checkElapsed() {
        switch (this.mode) {
            case MODE_ONCE:
                // Fires only after strictly more than delayMs has passed, so a delay of 0 still
                // needs a tick at least 1 ms later.
                if (this.remaining < 0) {
                    this.running = false;
                    return true;
                }
                break;
            case MODE_REPEAT_FIRST:
                if (this.intervalRemaining < 0) {
                    // With a duration of 1000 and an interval of 300, remaining goes 700, 400,
                    // 100, then -200. That is four fires, and the last one clears running.
                    this.remaining -= this.interval;
                    this.intervalRemaining = this.interval;
                    if (this.remaining < 0) this.running = false;
                    return true;
                }
                break;
            case MODE_CONTINUOUS:
                if (this.intervalRemaining < 0) {
                    this.intervalRemaining = this.interval;
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Reset the timer to stopped state.
     */
    public void reset() {
        // Mode and interval are left as they are; each start method sets its own fields and
        // lastTime again.
        this.remaining = 0;
        this.intervalRemaining = 0;
        this.lastTime = 0;
        this.running = false;
    }

    /**
     * Stop the timer.
     */
    public void stop() {
        this.running = false;
    }

    /**
     * Pause the timer without resetting.
     */
    public void pause() {
        this.running = false;
    }
}
