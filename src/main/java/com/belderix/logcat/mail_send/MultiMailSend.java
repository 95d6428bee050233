/*
 * Sends one mail with one attached file over an SMTP-over-SSL socket. send checks the server host
 * name and runs greeting, EHLO, AUTH LOGIN, MAIL FROM, RCPT TO and DATA in that order. Each step
 * goes through command, which writes a line and makes expect check the reply code. Any failed step
 * ends the exchange, and the listener gets SUCCESS or FAIL.
 */
package com.belderix.logcat.mail_send;

import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a mail with one file attached over SMTP with SSL (AUTH LOGIN). Blocking: call it off the
 * main thread.
 */
public class MultiMailSend {
    private final MailSendInfo mInfo;

    public MultiMailSend(MailSendInfo info) {
        this.mInfo = info;
    }

    /**
     * The listener is called once, on the calling thread, after the socket is closed; a null
     * listener is allowed.
     */
    public void send(String filePath, ISendMailListener listener) {
        boolean ok = false;
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(mInfo.getHost(), mInfo.getPort())) {
            // A 15-second read timeout makes a silent server fail the send instead of blocking
            // forever.
            socket.setSoTimeout(15000);
            // From API 24, endpoint identification makes the handshake check the certificate
            // against the host. Below that, getSession completes the handshake and the default
            // HTTPS host-name verifier checks it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SSLParameters params = socket.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(params);
            } else if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(mInfo.getHost(), socket.getSession())) {
                throw new SSLPeerUnverifiedException("SMTP: host name mismatch for " + mInfo.getHost());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            // The server's 220 greeting must be read before any command is sent.
            expect(in, "220");
            command(out, in, "EHLO localhost", "250");
            command(out, in, "AUTH LOGIN", "334");
            // AUTH LOGIN takes the user name and then the password, each base64-encoded on its own
            // line. The server answers 334 to each and 235 on success.
            command(out, in, b64(mInfo.getUserName()), "334");
            command(out, in, b64(mInfo.getPassword()), "235");
            command(out, in, "MAIL FROM:<" + mInfo.getUserName() + ">", "250");
            command(out, in, "RCPT TO:<" + mInfo.getToAddress() + ">", "250");
            command(out, in, "DATA", "354");
            // The timestamp gives a boundary marker for the multipart parts.
            String boundary = "----log" + System.currentTimeMillis();
            File file = new File(filePath);
            // Builds headers, a base64 text part and a base64 attachment part. The lone "." ends
            // DATA once command adds its CRLF.
            StringBuilder sb = new StringBuilder()
                    .append("From: <").append(mInfo.getUserName()).append(">\r\n")
                    .append("To: =?UTF-8?B?").append(b64(String.valueOf(mInfo.getFromAddressMaster()))).append("?= <").append(mInfo.getToAddress()).append(">\r\n")
                    .append("Subject: =?UTF-8?B?").append(b64(String.valueOf(mInfo.getSubject()))).append("?=\r\n")
                    .append("MIME-Version: 1.0\r\n")
                    .append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n")
                    .append("--").append(boundary).append("\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                    .append(Base64.encodeToString(String.valueOf(mInfo.getContent()).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT | Base64.CRLF)).append("\r\n")
                    .append("--").append(boundary).append("\r\n")
                    .append("Content-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Transfer-Encoding: base64\r\n")
                    .append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n")
                    .append(Base64.encodeToString(readAll(file), Base64.DEFAULT | Base64.CRLF)).append("\r\n")
                    .append("--").append(boundary).append("--\r\n.");
            command(out, in, sb.toString(), "250");
            command(out, in, "QUIT", "221");
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onSendResult(ok ? ISendMailListener.SendResult.SUCCESS : ISendMailListener.SendResult.FAIL);
        }
    }

    /**
     * NO_WRAP keeps the value on one line, as AUTH and encoded headers need; a null input throws
     * and the send fails.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reads the whole file into an array sized from its length, looping until it is full or the
     * stream ends.
     */
    private static byte[] readAll(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        }
    }

    private static void command(OutputStream out, BufferedReader in, String line, String code) throws Exception {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        expect(in, code);
    }

    /**
     * Reads a possibly multi-line reply: "250-x", "250-AUTH LOGIN", "250 OK" reads three lines and
     * stops at the space after the code. Every line must start with the code; a closed stream
     * throws.
     */
    private static void expect(BufferedReader in, String code) throws Exception {
        String line;
        do {
            line = in.readLine();
            if (line == null || !line.startsWith(code)) {
                throw new IllegalStateException("SMTP: expected " + code + ", got " + line);
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
    }

    public interface ISendMailListener {
        enum SendResult {SUCCESS, FAIL}

        void onSendResult(SendResult sendResult);
    }
}
