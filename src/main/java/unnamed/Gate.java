package unnamed;

/**
 * Gate: while open, waiters pass; while shut, await blocks until it opens or the time runs out.
 * A waiter that passes shuts the gate behind him, so each opening lets one wait end.
 */
public final class Gate implements Lifecycle {
    private boolean open;

    public Gate(boolean open) {
        this.open = open;
    }

    public final synchronized void open() {
        open = true;
        notifyAll();
    }

    public final synchronized void close() {
        open = false;
    }

    public final void start() {
        open();
    }

    public final void stop() {
        close();
    }

    /**
     * The wait ends when the gate opens or ms runs out. Either way the gate is shut on return, so
     * a timeout also leaves it closed. With ms of 0 or less it returns at once.
     */
    public final synchronized void await(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long left = ms;
        while (!open && left > 0) {
            wait(left);
            // The time left is recomputed after each wake-up, so early or spurious wake-ups never
            // stretch the total wait.
            left = end - System.currentTimeMillis();
        }
        open = false;
    }
}
