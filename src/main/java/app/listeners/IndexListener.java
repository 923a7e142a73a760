/*
 * Callback reporting a single int index.
 */
package app.listeners;

public interface IndexListener {

    void onIndexSet(int Index);
}
