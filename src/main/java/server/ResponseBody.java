/*
 * Gives a response's content as a string and closes it when done.
 */
package server;

public interface ResponseBody {

    String getContent();

    void close();
}
