package com.callenix.ecm.capture.service;

import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

/**
 * this thread is used to keep service's output stream alive
 * so that applets and HTML browsers won't cancel the service
 * process if the user spends too much time on the file/desktop panel
 * <p/>
 * note: if the state message appears in the console it can be disregarded
 */
public class StatePing extends Thread {
    //the ping interval - the length of time the thread should sleep before
    //outputting a keep-alive message
    private final String ping_interval = "scan.ping.interval";

    //the default ping interval in seconds
    private final String DEF_PING_INTERVAL = "10";

    /**
     * The property is in seconds and is read once per instance, e.g. "10" gives 10000 ms; a
     * non-numeric value throws from the constructor.
     */
    int pingInterval = Integer.parseInt(Utils.getSystemProperty(ping_interval, DEF_PING_INTERVAL)) * 1000;

    //set to true to end the thread
    public boolean kill = false;

    /**
     * StatePing constructor
     * sets the thread as a daemon thread,
     * daemon threads are only executed as long
     * as user threads are alive
     */
    public StatePing() {
        // As a daemon it does not keep the JVM alive after the main thread exits.
        setDaemon(true);
    }

    /**
     * continually write a status message to the log to keep the stream alive
     * until kill is set; an interruption only cuts the current sleep short.
     */
    @Override
    public void run() {
        // kill is checked only between sleeps, so stopping can take up to one ping interval.
        while (!kill) {
            Log.info("KEEP-ALIVE");
            try {
                sleep(pingInterval);
            } catch (InterruptedException e) {
                Log.debug("State Ping thread interrupted");
            }
        }
    }
}
