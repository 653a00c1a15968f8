/*
 * Runs a NanoHTTPD server on PORT that answers GET and HEAD requests by reading the request path
 * as an absolute file path on the device. serve turns away other methods, paths containing "..",
 * missing or unreadable files and files that isServable refuses, and then serveFile streams the
 * file with support for one byte range. mimeTypeOf derives the content type from the extension,
 * and isServable admits image, audio and video types plus any file under the app's picture cache
 * directory. StartHttpd, StopHttpd and isRunning are synchronized on the instance and share the
 * single server field.
 */
package com.obdano.multiscreenHelper.network;

import android.webkit.MimeTypeMap;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's own HTTP file server (port {@link #PORT}), from which the TV fetches the photos,
 * songs and videos shared to it and their thumbnails: GET http://&lt;phone&gt;:8086&lt;absolute
 * path&gt; (the path percent-encoded or not) answers the file, with byte ranges for seeking.
 * Only media files (image/audio/video by their extension) and the files of the app's thumbnail
 * cache are served; anything else is 403, a missing file 404.
 */
public class DeviceConnector {

    private static final String TAG = "DeviceConnector";
    public static final int PORT = 8086;

    private FileServer server;

    /** Starts the server; does nothing when it already runs. */
    public synchronized void StartHttpd() {
        // A live server is kept, while a dead one is replaced by a new instance on the same port.
        if (server != null && server.isAlive()) {
            return;
        }
        server = new FileServer(PORT);
        try {
            // NanoHTTPD's default read timeout is used, and true runs the server thread as a
            // daemon.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            Logger.info(TAG, "file server listening on " + PORT);
        } catch (IOException e) {
            Logger.error(TAG, "file server cannot start: " + e);
            // Clearing the field on failure makes isRunning false and lets the next StartHttpd try
            // again.
            server = null;
        }
    }

    /** Stops the server. */
    public synchronized void StopHttpd() {
        if (server != null) {
            server.stop();
            server = null;
            Logger.info(TAG, "file server stopped");
        }
    }

    public synchronized boolean isRunning() {
        return server != null && server.isAlive();
    }

    static String mimeTypeOf(String path) {
        // Spaces become underscores before the URL-style extension lookup, and when that still
        // yields nothing, the text after the last dot is used.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_'));
        if (ext == null || ext.length() == 0) {
            int dot = path.lastIndexOf('.');
            ext = dot >= 0 ? path.substring(dot + 1) : "";
        }
        // Lower-casing lets "PHOTO.JPG" match the "jpg" entry.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        if (mime == null) {
            // NanoHTTPD's table is the second source, and a type still unknown becomes
            // octet-stream, which isServable only accepts inside the cache directory.
            mime = NanoHTTPD.getMimeTypeForFile(path);
        }
        return mime == null ? "application/octet-stream" : mime;
    }

    /** Media files, and whatever lies in the app's thumbnail cache, may be fetched. */
    static boolean isServable(File file, String mime) {
        // Media types pass on the extension alone, wherever the file lies.
        if (mime.startsWith("image/") || mime.startsWith("audio/") || mime.startsWith("video/")) {
            return true;
        }
        MyApplication app = MyApplication.instance;
        if (app == null) {
            return false;
        }
        try {
            // Canonical paths resolve links and relative parts before the prefix test, and the
            // added separator keeps a sibling such as ".../cacheOther/x" from matching
            // ".../cache".
            String cache = app.getPicsTempCacheDir().getCanonicalPath();
            return file.getCanonicalPath().startsWith(cache + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static class FileServer extends NanoHTTPD {

        FileServer(int port) {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Only GET and HEAD continue, and every other method gets 405.
            if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD) {
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "GET only");
            }
            // NanoHTTPD hands the path already percent-decoded
            String path = session.getUri();
            // Any path containing "..", even a name such as "a..b.jpg", is refused before the file
            // is looked up.
            if (path == null || path.contains("..")) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "forbidden");
            }
            // The path is used as-is as an absolute file path, for example "/sdcard/DCIM/a.jpg".
            File file = new File(path);
            // Directories and unreadable files get 404 rather than 403.
            if (!file.isFile() || !file.canRead()) {
                Logger.info(TAG, "404 " + path);
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            String mime = mimeTypeOf(path);
            if (!isServable(file, mime)) {
                Logger.info(TAG, "403 " + path);
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "forbidden");
            }
            try {
                return serveFile(file, mime, session.getHeaders());
            } catch (IOException e) {
                Logger.error(TAG, "cannot serve " + path + ": " + e);
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "read error");
            }
        }

        private Response serveFile(File file, String mime, Map<String, String> headers) throws IOException {
            long length = file.length();
            // The tag hashes the path, modification time and length, so it changes whenever the
            // file is rewritten or resized.
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + length).hashCode());
            // The header name is lower-case because NanoHTTPD stores request header names in lower
            // case.
            String range = headers.get("range");
            long start = 0;
            long end = length - 1;
            boolean partial = false;
            if (range != null && range.startsWith("bytes=")) {
                String spec = range.substring("bytes=".length());
                // Only the first range of a multi-range request is honoured.
                int comma = spec.indexOf(',');
                if (comma >= 0) {
                    spec = spec.substring(0, comma);
                }
                int dash = spec.indexOf('-');
                try {
                    if (dash == 0) {
                        // the last N bytes
                        long n = Long.parseLong(spec.substring(1).trim());
                        // With length 1000, "bytes=-200" gives start 800 and end 999, and a suffix
                        // longer than the file starts at 0.
                        start = Math.max(0, length - n);
                    } else if (dash > 0) {
                        // "bytes=100-" gives 100 to 999, while "bytes=100-5000" has its end capped
                        // to 999.
                        start = Long.parseLong(spec.substring(0, dash).trim());
                        String e = spec.substring(dash + 1).trim();
                        if (e.length() > 0) {
                            end = Math.min(end, Long.parseLong(e));
                        }
                    }
                    // A spec without a dash keeps start 0 and end length - 1, so it answers the
                    // whole file with 206.
                    partial = true;
                } catch (NumberFormatException ignored) {
                    // Unparseable numbers fall back to a plain 200 with the whole file.
                    partial = false;
                    start = 0;
                    end = length - 1;
                }
            }
            if (partial && (start >= length || start > end)) {
                Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
            InputStream in = new FileInputStream(file);
            // The end is inclusive, so 100 to 199 sends 100 bytes.
            long toSend = end - start + 1;
            if (start > 0) {
                long skipped = 0;
                // skip may move fewer bytes than asked, so it repeats until start is reached, and
                // stops when it returns 0 or less.
                while (skipped < start) {
                    long s = in.skip(start - skipped);
                    if (s <= 0) {
                        break;
                    }
                    skipped += s;
                }
            }
            Response response = newFixedLengthResponse(
                    partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mime, in, toSend);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("ETag", etag);
            if (partial) {
                // For example "bytes 100-199/1000", matching the start and end sent.
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return response;
        }
    }
}
