/*
 * Stand-in for Amazon S3: an HTTP server on 127.0.0.1 serving a local folder as the bucket (any name;
 * sub folders are keys ending in "/"), so SyncAdapter runs through the real AWS SDK. Answers path-style
 * ListObjects (GET /bucket/), HeadObject and GetObject, computed from the folder on each request.
 * A plain ServerSocket keeps header names cased as S3 does ("ETag").
 */
package com.elsario.rollsroyce.stubs;

import static java.nio.charset.StandardCharsets.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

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

    /** Starts on a free port; returns the endpoint, "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mEndpoint = "http://127.0.0.1:" + mServerSocket.getLocalPort();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = mServerSocket.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException stopped) {
            }
        }, "S3StandIn");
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

    /** Answers one request and closes the connection. */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            // Headers are read and dropped, so neither an Authorization signature nor a Range
            // header is checked. Real S3 rejects a badly signed request with 403 and answers a
            // Range with 206 Partial Content.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            }
            if (request.length < 2) {
                return;
            }
            Timber.d("S3 stand-in: %s %s", request[0], request[1]);
            // The query string is cut off, so prefix, delimiter, marker and max-keys are ignored
            // and every listing covers the whole folder. Real S3 filters and pages ListObjects by
            // them.
            String path = URLDecoder.decode(request[1].split("\\?")[0], UTF_8);
            int slash = path.indexOf('/', 1);
            // Any bucket name is served from the same folder, whereas real S3 answers NoSuchBucket
            // for a bucket that does not exist.
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            File file = new File(mFolder, key);
            boolean head = "HEAD".equals(request[0]);
            boolean found = !key.isEmpty() && (key.endsWith("/") ? file.isDirectory() : file.isFile());
            OutputStream out = connection.getOutputStream();
            if (key.isEmpty() && !bucket.isEmpty() && "GET".equals(request[0])) {
                send(out, "200 OK", "Content-Type: application/xml\r\n", listObjects(bucket), false);
            } else if (found && (head || "GET".equals(request[0]))) {
                byte[] bytes = read(file);
                send(out, "200 OK", "Content-Type: application/octet-stream\r\nETag: \"" + md5(bytes)
                        + "\"\r\nLast-Modified: " + RFC_1123.format(Instant.ofEpochMilli(file.lastModified()))
                        + "\r\n", bytes, head);
            } else {
                // PUT, DELETE and other methods also get this 404, while real S3 carries them out.
                send(out, "404 Not Found", "Content-Type: application/xml\r\n", ("<Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message></Error>").getBytes(UTF_8), head);
            }
        } catch (Exception e) {
            Timber.e(e, "S3 stand-in failed on a request");
        }
    }

    private byte[] listObjects(String bucket) throws Exception {
        List<String> keys = new ArrayList<>();
        collectKeys(mFolder, "", keys);
        Collections.sort(keys);
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">")
                .append("<Name>").append(xml(bucket)).append("</Name><Prefix></Prefix><Marker></Marker>")
                .append("<MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
        for (String key : keys) {
            File file = new File(mFolder, key);
            body.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                    .append(ISO_8601.format(Instant.ofEpochMilli(file.lastModified())))
                    .append("</LastModified><ETag>&quot;").append(md5(read(file))).append("&quot;</ETag><Size>")
                    .append(file.isDirectory() ? 0 : file.length())
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        return body.append("</ListBucketResult>").toString().getBytes(UTF_8);
    }

    private static void collectKeys(File directory, String prefix, List<String> keys) {
        File[] files = directory.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String key = prefix + file.getName();
            if (file.isDirectory()) {
                keys.add(key + "/");
                collectKeys(file, key + "/", keys);
            } else {
                keys.add(key);
            }
        }
    }

    /** A HEAD answer carries the Content-Length of the body it leaves out. */
    private static void send(OutputStream out, String status, String headers, byte[] body, boolean head)
            throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nx-amz-request-id: S3StandIn\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        if (!head) {
            out.write(body);
        }
        out.flush();
    }

    private static byte[] read(File file) throws IOException {
        return file.isDirectory() ? new byte[0] : Files.readAllBytes(file.toPath());
    }

    private static String md5(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
