/*
 * Single-method interface; implementers decide what refresh does for them.
 */
package utils;

public interface Refreshable {

    void refresh();
}
