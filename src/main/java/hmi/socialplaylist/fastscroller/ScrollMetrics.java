/*
 * Plain holder of three package-visible int fields, with no behaviour of its own.
 */
package hmi.socialplaylist.fastscroller;

public class ScrollMetrics {
    int first;
    int second;
    int third;
}
