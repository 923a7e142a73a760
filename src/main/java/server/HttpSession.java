/*
 * Read access to one HTTP request: headers, query parameters and string, URI and method; parseBody
 * fills a map from the body.
 */
package server;

import java.io.IOException;
import java.util.Map;

public interface HttpSession {
    public Map<String, String> getHeaders();

    public Map<String, String> getParameters();

    void parseBody(Map<String, String> body) throws IOException, HttpServer.ResponseException;

    public String getQueryParameterString();

    public String getUri();

    public HttpServer.Method getMethod();
}
