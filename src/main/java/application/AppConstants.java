/*
 * Holds a single mutable static string label shared across the application.
 */
package application;

public class AppConstants {
    public static String label;
}
