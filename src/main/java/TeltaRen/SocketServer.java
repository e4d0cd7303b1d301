package TeltaRen;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs the network events of socket sessions on the caller's thread: the sessions' reader threads
 * post what they receive and when they end, and doEvents handles what has been posted.
 */
public class SocketServer {

    /**
     * Reader threads add to this queue while doEvents polls it on another thread.
     */
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
    private final Logger logger;

    /**
     * @param logger The log that logEvent writes to; null for none
     */
    public SocketServer(final Logger logger) {
        this.logger = logger;
    }

    /** Queues an event, to be handled by the next doEvents. */
    public void post(final Runnable event) {
        this.events.add(event);
    }

    /** Handles the events posted so far, in the order they were posted. */
    public void doEvents() {
        Runnable event;
        // Runs until the queue is empty, so events posted by readers while this loop runs are
        // handled in the same call.
        while ((event = this.events.poll()) != null) {
            event.run();
        }
    }

    /**
     * Writes an event of a session to the log.
     *
     * @param eventType The type of event
     * @param host The host associated with this event
     * @param message The log message
     */
    public void logEvent(final String eventType, final String host, final String message) {
        if (this.logger != null) {
            this.logger.log(3, LogCategory.CLIENT, eventType + " [" + host + "] " + message);
        }
    }
}
