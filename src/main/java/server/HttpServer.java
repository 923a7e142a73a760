package server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of FileServer, handing the HTTP work on to nanohttpd 2.3.1: each request reaches
 * serve(HttpSession). Method, ResponseException and Response.Status are nanohttpd's own.
 */
public abstract class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }

    public abstract Response serve(HttpSession session);

    @Override
    public NanoHTTPD.Response serve(final IHTTPSession session) {
        return serve(new HttpSession() {
            @Override
            public Map<String, String> getHeaders() {
                return session.getHeaders();
            }

            @Override
            public Map<String, String> getParameters() {
                return session.getParms();
            }

            @Override
            public void parseBody(Map<String, String> body) throws IOException, ResponseException {
                session.parseBody(body);
            }

            @Override
            public String getQueryParameterString() {
                return session.getQueryParameterString();
            }

            @Override
            public String getUri() {
                return session.getUri();
            }

            @Override
            public Method getMethod() {
                return session.getMethod();
            }
        });
    }

    public static class Response extends NanoHTTPD.Response {

        /**
         * Sent chunked to the end of the stream, unless a Content-Length header is added.
         */
        public Response(Status status, String mimeType, InputStream data) {
            super(status, mimeType, data, -1);
        }

        public Response(Status status, String mimeType, String text) {
            this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
        }

        private Response(Status status, String mimeType, byte[] body) {
            super(status, mimeType, new ByteArrayInputStream(body), body.length);
        }

        /**
         * A Content-Length header makes the body exactly that many bytes of the stream. A
         * Content-Type header sets the mime type, so each is sent once.
         */
        @Override
        public void addHeader(String name, String value) {
            if ("Content-Type".equalsIgnoreCase(name)) {
                setMimeType(value);
                return;
            }
            super.addHeader(name, value);
            if ("Content-Length".equalsIgnoreCase(name)) {
                setChunkedTransfer(false);
            }
        }

        /**
         * nanohttpd 2.3.1 prints its own Content-Length line even after an added one.
         */
        @Override
        protected long sendContentLengthHeaderIfNotAlreadyPresent(PrintWriter pw, long defaultSize) {
            String length = getHeader("content-length");
            return length == null ? super.sendContentLengthHeaderIfNotAlreadyPresent(pw, defaultSize) : Long.parseLong(length);
        }
    }
}
