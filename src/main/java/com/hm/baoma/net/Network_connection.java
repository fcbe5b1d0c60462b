/*
 * Sends POST requests over HttpURLConnection and returns the whole response as UTF-8 text.
 * postUrlData writes a form-encoded body. post builds a multipart body from fields and files. Both
 * use open for the shared connection setup and read for the response, which also disconnects.
 */
package com.hm.baoma.net;

import com.hm.baoma.utils.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** 与服务器的 HTTP 通讯 */
public class Network_connection {

    /** 以表单 POST 请求体，返回应答文本 */
    public static String postUrlData(String url, String body) throws Exception {
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            // The caller must pass an already URL-encoded body; it is sent as UTF-8 bytes.
            out.write(body.getBytes("UTF-8"));
        }
        return read(conn);
    }

    /** multipart/form-data 上传表单字段和文件 */
    public static String post(String url, Map<String, String> params, List<FormFile> files)
            throws Exception {
        // The boundary uses the current time, so it changes per request; it must not occur inside
        // any field value or file.
        String boundary = "----baoma" + System.currentTimeMillis();
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            // All plain fields are written before any file, each as its own part ending in CRLF.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (FormFile file : files) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + file.parameterName + "\"; filename=\"" + file.filename
                        + "\"\r\nContent-Type: " + file.contentType + "\r\n\r\n").getBytes("UTF-8"));
                // The whole file is read into memory before it is written, so memory use grows
                // with file size.
                out.write(Files.readAllBytes(file.file.toPath()));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary has two trailing dashes, marking the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connection waits up to 10 seconds and each read up to 20 seconds before throwing a
        // timeout exception.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        return conn;
    }

    private static String read(HttpURLConnection conn) throws Exception {
        // HttpURLConnection throws from getInputStream for an error status of 400 or above, so
        // those responses reach the caller as exceptions.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is always released.
            conn.disconnect();
        }
    }
}
