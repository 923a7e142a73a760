/*
 * Runs a Runnable through execute; the thread and timing are left to implementations.
 */
package server;

public interface TaskRunner {

    void execute(Runnable run);
}
