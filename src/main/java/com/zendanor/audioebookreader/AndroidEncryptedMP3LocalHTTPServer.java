package com.zendanor.audioebookreader;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Streams encrypted MP3 tracks to MediaPlayer over http://127.0.0.1, decrypting them on the fly
 * with AES/CFB as the book's metadata is; Range requests are answered so seeking works.
 */
public class AndroidEncryptedMP3LocalHTTPServer {

    private static final String TAG = AndroidEncryptedMP3LocalHTTPServer.class.getSimpleName();
    /**
     * AES block size in bytes; it is also the length the key and IV are cut or padded to, and the
     * unit a seek is aligned to.
     */
    private static final int BLOCK = 16;
    /**
     * One listening socket serves every instance; tracks are looked up by the id in their URL.
     */
    private static ServerSocket serverSocket;
    /**
     * Maps a track id to {file path, key, iv}, the order serve reads them in; it is concurrent
     * because getUrl writes while client threads read.
     */
    private static final Map<String, String[]> tracks = new ConcurrentHashMap<String, String[]>();

    public void start() throws IOException {
        final ServerSocket socket;
        // Taking the class lock makes start idempotent across instances: while the socket is open,
        // a second call returns without making a second listener.
        synchronized (AndroidEncryptedMP3LocalHTTPServer.class) {
            if (serverSocket != null && !serverSocket.isClosed()) {
                return;
            }
            // Port 0 lets the system pick a free port, 8 is the backlog, and binding to loopback
            // keeps the port off other network interfaces.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            // The local copy lets the accept loop keep its own socket even if the static field is
            // replaced later.
            socket = serverSocket;
        }
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when the socket closes; a failed accept is logged and the
                // loop tries again.
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        // Each connection gets its own thread, so one long stream never holds up
                        // another request.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        Log.e(TAG, "accept failed " + e.getMessage());
                    }
                }
            }
        }, TAG);
        // A daemon thread does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Registers the file and returns its local URL. The key's bytes, as the iv's, are cut or
     * zero-padded to 16 (AES-128); an empty iv means an all-zero IV. The cipher is made here, so
     * a key AES refuses fails before playback starts.
     */
    public String getUrl(String filePath, String key, String iv) throws GeneralSecurityException {
        // The cipher is built and thrown away; this only makes a bad key or iv fail here.
        createCipher(key, firstIv(iv));
        String id = UUID.randomUUID().toString();
        tracks.put(id, new String[] { filePath, key, iv });
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + id + ".mp3";
    }

    private static byte[] firstIv(String iv) {
        // Arrays.copyOf truncates or zero-pads the default-charset bytes to 16; "abc" becomes 3
        // bytes followed by 13 zeros.
        return iv == null || iv.length() == 0 ? new byte[BLOCK] : Arrays.copyOf(iv.getBytes(), BLOCK);
    }

    private static Cipher createCipher(String key, byte[] iv) throws GeneralSecurityException {
        // CFB with no padding gives exactly one output byte per input byte, so plaintext offsets
        // equal file offsets, which Content-Length and the seek arithmetic depend on.
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(), BLOCK), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private void serve(Socket client) {
        RandomAccessFile file = null;
        try {
            InputStream in = client.getInputStream();
            // A typical request line is "GET /<id>.mp3 HTTP/1.1".
            String requestLine = readLine(in);
            long start = 0;
            String header;
            // The header loop ends at the blank line or at end of stream.
            while ((header = readLine(in)) != null && header.length() > 0) {
                if (header.toLowerCase().startsWith("range: bytes=")) {
                    // Takes the text between "bytes=" (the 13 characters of "range: bytes=") and
                    // the first '-': "Range: bytes=5000-" gives 5000. The end of the range is
                    // ignored, so the response always runs to the end of the file.
                    String from = header.substring(13, header.indexOf('-', 13)).trim();
                    start = from.length() > 0 ? Long.parseLong(from) : 0;
                }
            }
            OutputStream out = client.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // "/abc.mp3" becomes "abc"; with no path the id is "", which matches no UUID and gets
            // a 404.
            String id = parts.length > 1 ? parts[1].substring(1).replace(".mp3", "") : "";
            String[] track = tracks.get(id);
            if (track == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                return;
            }
            file = new RandomAccessFile(track[0], "r");
            long length = file.length();
            // An offset at or past the end falls back to a full 200 response from byte 0.
            if (start >= length) {
                start = 0;
            }
            // CFB decrypts a block from the ciphertext block before it, so a seek starts one block
            // back and uses that block as the IV.
            long block = start / BLOCK;
            byte[] iv = firstIv(track[2]);
            // Block 0 uses the stored starting IV. For start 5000, block is 312, the IV is read
            // from bytes 4976 to 4991, and reading resumes at 4992.
            if (block > 0) {
                file.seek((block - 1) * BLOCK);
                file.readFully(iv);
            }
            file.seek(block * BLOCK);
            Cipher cipher = createCipher(track[1], iv);
            // 206 is sent only when start is above 0, so "bytes=0-" gets a plain 200.
            StringBuilder response = new StringBuilder(start > 0 ? "HTTP/1.1 206 Partial Content\r\n"
                    : "HTTP/1.1 200 OK\r\n");
            if (start > 0) {
                // For start 5000 and length 10000 this writes "bytes 5000-9999/10000".
                response.append("Content-Range: bytes ").append(start).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
            response.append("Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nContent-Length: ")
                    .append(length - start).append("\r\nConnection: close\r\n\r\n");
            out.write(response.toString().getBytes());
            // These are the bytes decrypted before the requested offset, from 0 to 15; 5000 minus
            // 4992 gives 8.
            int skip = (int) (start - block * BLOCK);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = file.read(buffer)) != -1) {
                // skip carries over to the next chunk in case update returns fewer bytes than
                // remain to skip.
                skip = write(out, cipher.update(buffer, 0, count), skip);
            }
            // doFinal releases any bytes the cipher still holds.
            write(out, cipher.doFinal(), skip);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "serving failed " + e.getMessage());
        } finally {
            // Runs on every path, including the 404 return, so the file and the socket are always
            // closed.
            try {
                if (file != null) {
                    file.close();
                }
                client.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed " + e.getMessage());
            }
        }
    }

    /**
     * Writes the decrypted bytes after dropping the first skip of them; returns what is left to skip.
     */
    private static int write(OutputStream out, byte[] plain, int skip) throws IOException {
        // Cipher.update returns null when a call produces no output.
        if (plain == null) {
            return skip;
        }
        // With skip 8 and 5 bytes, nothing is written and 3 are left to skip.
        if (skip >= plain.length) {
            return skip - plain.length;
        }
        // With skip 8 and an 8192-byte chunk, 8184 bytes are written from offset 8.
        out.write(plain, skip, plain.length - skip);
        return 0;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads one byte at a time, taken as a char, drops '\r' and stops at '\n', so nothing past
        // the line is consumed.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // Returns null only when the stream ended before any byte; an empty line returns "", which
        // marks the end of the headers.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
}
