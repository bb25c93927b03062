package com.welvivel.fishfinder.godio.view.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the JPEG frames of an MJPEG (multipart/x-mixed-replace) stream. Each part's headers are
 * skipped up to the JPEG start marker; the frame runs for the part's Content-Length, or up to the
 * JPEG end marker when the part has none.
 */
public class MjpegInputStream extends DataInputStream {
    private static final int MAX_HEADER = 1000;
    private static final int MAX_FRAME = 4 * 1024 * 1024;

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    /**
     * Opens the stream at url; null when it can't connect.
     */
    public static MjpegInputStream read(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            return new MjpegInputStream(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The next frame, or null when its bytes are not a picture. Throws at the end of the stream.
     */
    public Bitmap readMjpegFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int prev = -1;
        while (true) {
            int b = readUnsignedByte();
            if (prev == 0xFF && b == 0xD8) {
                break;
            }
            if (header.size() > MAX_HEADER) {
                throw new IOException("no JPEG start in " + MAX_HEADER + " bytes");
            }
            if (prev != -1) {
                header.write(prev);
            }
            prev = b;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        int length = contentLength(header.toString("ISO-8859-1"));
        if (length > 2 && length < MAX_FRAME) {
            byte[] rest = new byte[length - 2];
            readFully(rest);
            frame.write(rest);
        } else {
            prev = -1;
            while (true) {
                int b = readUnsignedByte();
                frame.write(b);
                if (prev == 0xFF && b == 0xD9) {
                    break;
                }
                if (frame.size() > MAX_FRAME) {
                    throw new IOException("frame larger than " + MAX_FRAME);
                }
                prev = b;
            }
        }
        byte[] jpeg = frame.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static int contentLength(String header) {
        for (String line : header.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
