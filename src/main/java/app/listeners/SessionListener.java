package app.listeners;

/**
 * Marks the vehicle-session record handler. SessionRecordHandler implements it and holds one as
 * its listener; no method is called through it.
 */
public interface SessionListener {
}
