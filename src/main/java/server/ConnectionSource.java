/*
 * Opens a ResponseBody, possibly failing with IOException, and releases it.
 */
package server;

import java.io.IOException;

public interface ConnectionSource {

    ResponseBody open() throws IOException;

    void release();
}
