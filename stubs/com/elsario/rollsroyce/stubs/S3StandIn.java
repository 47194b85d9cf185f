/*
 * Stand-in for Amazon S3: a small HTTP server on 127.0.0.1 that serves one local folder as the
 * bucket, so SyncAdapter runs through the real AWS SDK without the S3 servers. Point the app at it
 * with the system property "s3.endpoint" set to getEndpoint(). It answers path-style ListObjects
 * (GET /bucket), GetObject (GET /bucket/key, Range honoured) and HeadObject (HEAD /bucket/key), for
 * any bucket name, each answer computed from the folder at request time.
 *
 * It speaks HTTP over a plain ServerSocket rather than com.sun.net.httpserver: that server rewrites
 * header names ("Etag", "Content-length"), and the SDK matches "ETag", "Content-Length" and
 * "Last-Modified" case-sensitively.
 */
package com.elsario.rollsroyce.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Serves a folder as an S3 bucket: files are keys by their relative path, sub folders are keys
 * ending in "/".
 */
public class S3StandIn {

    private static final DateTimeFormatter ISO_8601 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter RFC_1123 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final File mFolder;
    private ServerSocket mServerSocket;
    private String mEndpoint;

    public S3StandIn(File folder) {
        mFolder = folder;
    }

    /**
     * Starts the server on a free port and returns its endpoint, "http://127.0.0.1:PORT".
     */
    public String start() throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mEndpoint = "http://127.0.0.1:" + mServerSocket.getLocalPort();
        Thread acceptor = new Thread(this::acceptConnections, "S3StandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        Timber.d("S3 stand-in serving %s at %s", mFolder, mEndpoint);
        return mEndpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public void stop() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Timber.e(e, "S3 stand-in failed to stop");
        }
    }

    private void acceptConnections() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "S3StandIn-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // stop() closed the socket.
                return;
            }
        }
    }

    /**
     * Answers one request and closes the connection ("Connection: close").
     */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            Timber.d("S3 stand-in: %s %s", parts[0], parts[1]);
            handle(connection.getOutputStream(), parts[0], new URI(parts[1]), headers);
        } catch (IOException | URISyntaxException | RuntimeException e) {
            Timber.e(e, "S3 stand-in failed on a request");
        }
    }

    private void handle(OutputStream out, String method, URI uri, Map<String, String> headers) throws IOException {
        boolean headOnly = "HEAD".equals(method);
        // Path style: /bucket or /bucket/key.
        String path = uri.getPath();
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        File object = key.isEmpty() ? null : findObject(key);

        if (!bucket.isEmpty() && key.isEmpty() && "GET".equals(method)) {
            listObjects(out, bucket, parseQuery(uri.getRawQuery()));
        } else if (object != null && ("GET".equals(method) || headOnly)) {
            getObject(out, object, headers.get("range"), headOnly);
        } else {
            sendError(out, 404, "NoSuchKey", "The specified key does not exist.", key, headOnly);
        }
    }

    private void listObjects(OutputStream out, String bucket, Map<String, String> query) throws IOException {
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        boolean urlEncoded = "url".equals(query.get("encoding-type"));

        List<String> keys = new ArrayList<String>();
        collectKeys(mFolder, "", keys);
        Collections.sort(keys);

        StringBuilder contents = new StringBuilder();
        int count = 0;
        boolean truncated = false;
        for (String key : keys) {
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            File file = new File(mFolder, key);
            contents.append("<Contents>")
                    .append("<Key>").append(xml(urlEncoded ? urlEncode(key) : key)).append("</Key>")
                    .append("<LastModified>").append(ISO_8601.format(Instant.ofEpochMilli(file.lastModified())))
                    .append("</LastModified>")
                    .append("<ETag>&quot;").append(md5(read(file))).append("&quot;</ETag>")
                    .append("<Size>").append(file.isDirectory() ? 0 : file.length()).append("</Size>")
                    .append("<StorageClass>STANDARD</StorageClass>")
                    .append("</Contents>");
        }

        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                + "<Name>" + xml(bucket) + "</Name>"
                + "<Prefix>" + xml(urlEncoded ? urlEncode(prefix) : prefix) + "</Prefix>"
                + "<Marker>" + xml(urlEncoded ? urlEncode(marker) : marker) + "</Marker>"
                + "<MaxKeys>" + maxKeys + "</MaxKeys>"
                + (urlEncoded ? "<EncodingType>url</EncodingType>" : "")
                + "<IsTruncated>" + truncated + "</IsTruncated>"
                + contents
                + "</ListBucketResult>";
        sendXml(out, 200, body, false);
    }

    /**
     * Adds the key of every file and, with a trailing "/", of every sub folder below the folder.
     */
    private static void collectKeys(File directory, String keyPrefix, List<String> keys) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                keys.add(keyPrefix + file.getName() + "/");
                collectKeys(file, keyPrefix + file.getName() + "/", keys);
            } else {
                keys.add(keyPrefix + file.getName());
            }
        }
    }

    /**
     * The file or folder a key names inside the served folder, or null where there is none.
     */
    private File findObject(String key) throws IOException {
        File file = new File(mFolder, key);
        boolean inside = file.getCanonicalPath().startsWith(mFolder.getCanonicalPath() + File.separator);
        boolean matches = key.endsWith("/") ? file.isDirectory() : file.isFile();
        return inside && matches ? file : null;
    }

    private void getObject(OutputStream out, File file, String range, boolean headOnly) throws IOException {
        byte[] bytes = read(file);
        int start = 0;
        int end = bytes.length - 1;
        int status = 200;
        Map<String, String> headers = new LinkedHashMap<String, String>();

        if (range != null && range.startsWith("bytes=") && !headOnly) {
            String spec = range.substring("bytes=".length()).split(",")[0].trim();
            int dash = spec.indexOf('-');
            String first = spec.substring(0, Math.max(dash, 0));
            String last = spec.substring(dash + 1);
            if (first.isEmpty()) {
                start = Math.max(bytes.length - Integer.parseInt(last), 0);
            } else {
                start = Integer.parseInt(first);
                end = last.isEmpty() ? end : Math.min(Integer.parseInt(last), end);
            }
            if (start > end) {
                sendError(out, 416, "InvalidRange", "The requested range is not satisfiable", range, false);
                return;
            }
            status = 206;
            headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }

        headers.put("Content-Type", "application/octet-stream");
        headers.put("ETag", "\"" + md5(bytes) + "\"");
        headers.put("Last-Modified", RFC_1123.format(Instant.ofEpochMilli(file.lastModified())));
        headers.put("Accept-Ranges", "bytes");
        send(out, status, headers, Arrays.copyOfRange(bytes, start, end + 1), headOnly);
    }

    private static void sendError(OutputStream out, int status, String code, String message,
                                  String resource, boolean headOnly) throws IOException {
        sendXml(out, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Error><Code>" + code + "</Code><Message>" + message + "</Message>"
                + "<Resource>" + xml(resource) + "</Resource><RequestId>S3StandIn</RequestId></Error>", headOnly);
    }

    private static void sendXml(OutputStream out, int status, String body, boolean headOnly) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        send(out, status, headers, body.getBytes(StandardCharsets.UTF_8), headOnly);
    }

    /**
     * Writes the response with the header names spelled as S3 spells them. A HEAD answer carries
     * the Content-Length of the body it leaves out.
     */
    private static void send(OutputStream out, int status, Map<String, String> headers, byte[] body,
                             boolean headOnly) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("x-amz-request-id: S3StandIn\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) {
            out.write(body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 206:
                return "Partial Content";
            case 404:
                return "Not Found";
            default:
                return "Requested Range Not Satisfiable";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    /**
     * A file's content; a folder has none.
     */
    private static byte[] read(File file) throws IOException {
        return file.isDirectory() ? new byte[0] : Files.readAllBytes(file.toPath());
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%2F", "/");
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
