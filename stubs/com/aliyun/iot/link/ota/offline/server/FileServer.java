/*
 * Stand-in for the Living SDK offline-OTA HTTP file server com.aliyun.iot.link.ota.offline.server.FileServer:
 * serves "GET /<absolute file path>" on port 8081 so the device can fetch its firmware.
 */
package com.aliyun.iot.link.ota.offline.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FileServer {
    private static final int PORT = 8081;
    private volatile ServerSocket serverSocket;

    public synchronized void start() throws IOException {
        if (isAlive()) {
            return;
        }
        final ServerSocket ss = new ServerSocket(PORT);
        serverSocket = ss;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try (Socket s = ss.accept()) {
                        serve(s);
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "ota-file-server");
        t.setDaemon(true);
        t.start();
    }

    public boolean isAlive() {
        ServerSocket ss = serverSocket;
        return ss != null && !ss.isClosed();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        serverSocket = null;
    }

    private static void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        String[] parts = line == null ? new String[0] : line.split(" ");
        OutputStream out = s.getOutputStream();
        File file = parts.length >= 2 && "GET".equals(parts[0])
                ? new File(URLDecoder.decode(parts[1], "UTF-8")) : null;
        if (file == null || !file.isFile()) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        try (InputStream f = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = f.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        out.flush();
    }
}
