/*
 * Part of the TV stand-in (see TvStandin): how the stand-in TV box fetches a URL it is given
 * (a media file from the phone's own file server, an APK to install). It only ever connects to
 * this machine: a loopback address directly, any other host only through an HTTP proxy that the
 * JVM is pointed at (http.proxyHost / http.proxyPort) and that is itself on a loopback address,
 * such as the server stand-in. Otherwise the fetch fails, as it would on a TV without a network.
 */
package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;

final class Fetch {

    /** what a fetch got */
    static final class Result {
        final String url;
        int status = -1;
        String contentType;
        long total = -1;
        long received;
        /** the body, up to the kept maximum */
        byte[] body = new byte[0];
        String error;

        Result(String url) {
            this.url = url;
        }

        boolean ok() {
            return error == null && status >= 200 && status < 300;
        }

        @Override
        public String toString() {
            return url + " -> " + (error != null ? "failed: " + error
                    : "HTTP " + status + ", " + received + " bytes" + (contentType != null ? ", " + contentType : ""));
        }
    }

    interface Progress {
        /** @return false to stop the transfer (cancelled) */
        boolean onProgress(long received, long total);
    }

    private Fetch() {
    }

    static Result get(String url, int keepAtMost, Progress progress) {
        Result result = new Result(url);
        HttpURLConnection connection = null;
        try {
            URL target = toUrl(url);
            if (!"http".equalsIgnoreCase(target.getProtocol())) {
                throw new IOException("only http is fetched");
            }
            connection = (HttpURLConnection) target.openConnection(route(target.getHost()));
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            result.status = connection.getResponseCode();
            result.contentType = connection.getContentType();
            result.total = connection.getContentLengthLong();
            if (result.status < 200 || result.status >= 300) {
                result.error = "HTTP " + result.status;
                return result;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (kept.size() < keepAtMost) {
                    kept.write(buffer, 0, Math.min(n, keepAtMost - kept.size()));
                }
                result.received += n;
                if (progress != null && !progress.onProgress(result.received, result.total)) {
                    result.error = "cancelled";
                    break;
                }
            }
            in.close();
            result.body = kept.toByteArray();
        } catch (Exception e) {
            result.error = e.getClass().getSimpleName() + ": " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /** The URL as sent may hold raw spaces or Chinese in its path: encode it the way a browser would. */
    private static URL toUrl(String url) throws Exception {
        URL raw = new URL(url.trim());
        String path = raw.getPath().isEmpty() ? "/" : raw.getPath();
        try {
            // an already encoded path is decoded first, so that it is not encoded twice
            path = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException notEncoded) {
            // a raw '%' in the path: keep it as it is
        }
        URI uri = new URI(raw.getProtocol(), null, raw.getHost(), raw.getPort(), path, raw.getQuery(), null);
        return new URL(uri.toASCIIString());
    }

    /** a loopback host directly; any other host only through a proxy on this machine */
    static Proxy route(String host) throws IOException {
        if (isLoopback(host)) {
            return Proxy.NO_PROXY;
        }
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort", "80");
        if (proxyHost != null && isLoopback(proxyHost)) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort.trim())));
        }
        throw new IOException(host + " is not on this machine and no proxy on this machine is set");
    }

    /** a literal 127.x.x.x or localhost; no name is looked up */
    static boolean isLoopback(String host) {
        if (host == null) {
            return false;
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return true;
        }
        return host.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }
}
