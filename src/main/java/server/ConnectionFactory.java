/*
 * Interface whose createSource returns a ConnectionSource.
 */
package server;

public interface ConnectionFactory {

    ConnectionSource createSource();
}
