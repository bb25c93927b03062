package com.welvivel.fishfinder.stubs;

import com.sun.net.httpserver.HttpServer;
import com.welvivel.fishfinder.godio.net.wifi.WifiMg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the sonar device, which is hardware and is not rebuilt. On 127.0.0.1 it is a UDP
 * peer on WifiMg.UDP_PORT that talks ShadowNDK's packet format: it answers the info request with
 * its type, master flag, config flag and serial and then streams readings to whoever asked last;
 * it answers master requests against the password it keeps (the old password must match it;
 * "00000000" resets it to the new one); and it can tell the phone another phone became master.
 * Over HTTP it serves /npapply.cgi on port 80 (records the calls, answers 200) and an MJPEG
 * stream of frames it draws itself on port 8080 (/?action=stream).
 */
public class SonarDevice {
    public volatile int type;
    public volatile int master;
    public volatile int config = 1;
    public volatile String password = "12345678";
    public volatile int temperatureDeci = 195;
    public final List<String> httpCalls = Collections.synchronizedList(new ArrayList<String>());
    public final AtomicInteger infoRequests = new AtomicInteger();
    public final AtomicInteger masterRequests = new AtomicInteger();
    public final AtomicInteger framesSent = new AtomicInteger();
    private DatagramSocket udp;
    private volatile SocketAddress client;
    private volatile boolean running;
    private volatile boolean streaming;
    private HttpServer http;
    private HttpServer video;

    public SonarDevice(int type, int master) {
        this.type = type;
        this.master = master;
    }

    public void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress("127.0.0.1", WifiMg.UDP_PORT));
        running = true;
        thread(this::receive, "device-udp");
        thread(this::stream, "device-readings");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/npapply.cgi", ex -> {
            httpCalls.add(ex.getRequestURI().getQuery());
            byte[] ok = "OK".getBytes(StandardCharsets.US_ASCII);
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        http.start();
        startVideo();
    }

    public void stop() {
        running = false;
        udp.close();
        http.stop(0);
        stopVideo();
    }

    private static void thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void send(byte[] p) {
        SocketAddress to = client;
        if (to == null) {
            return;
        }
        try {
            udp.send(new DatagramPacket(p, p.length, to));
        } catch (IOException e) {
            // closed while stopping
        }
    }

    private void receive() {
        byte[] buf = new byte[256];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                client = p.getSocketAddress();
                int kind = buf[0];
                if (kind == 1) {
                    infoRequests.incrementAndGet();
                    byte[] sn = "GD000001".getBytes(StandardCharsets.US_ASCII);
                    byte[] answer = new byte[4 + sn.length];
                    answer[0] = (byte) 0x81;
                    answer[1] = (byte) type;
                    answer[2] = (byte) master;
                    answer[3] = (byte) config;
                    System.arraycopy(sn, 0, answer, 4, sn.length);
                    send(answer);
                    streaming = true;
                } else if (kind == 2 && p.getLength() >= 17) {
                    masterRequests.incrementAndGet();
                    String old = new String(buf, 1, 8, StandardCharsets.US_ASCII);
                    String now = new String(buf, 9, 8, StandardCharsets.US_ASCII);
                    boolean ok = old.equals("00000000") || old.equals(password);
                    if (ok) {
                        password = now;
                        master = 1;
                    }
                    send(new byte[]{(byte) 0x82, (byte) (ok ? 0 : 1)});
                }
            } catch (IOException e) {
                // closed while stopping
            }
        }
    }

    /** One reading every 100 ms: depth swinging around 8 m, a fish now and then, 12.6 V. */
    private void stream() {
        int i = 0;
        while (running) {
            if (streaming) {
                int depth = (int) (800 + 200 * Math.sin(i / 10.0));
                int fish = i % 10 == 5 ? 2 : 0;
                int fishDepth = fish == 0 ? 0 : depth / 2;
                int t = temperatureDeci;
                send(new byte[]{(byte) 0x83, (byte) (depth >> 8), (byte) depth, (byte) (t >> 8), (byte) t, (byte) fish,
                        (byte) (fishDepth >> 8), (byte) fishDepth, (byte) 126});
                i++;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Tells the phone that another phone is now the master. */
    public void loseMaster() {
        send(new byte[]{(byte) 0x84});
    }

    public void startVideo() throws IOException {
        video = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        video.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                for (int n = 0; running && video != null; n++) {
                    byte[] jpeg = frame(n);
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(jpeg);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    framesSent.incrementAndGet();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // the viewer went away
            }
        });
        video.start();
    }

    public void stopVideo() {
        HttpServer v = video;
        video = null;
        if (v != null) {
            v.stop(0);
        }
    }

    /** A camera frame: blue water with a green bar that moves each frame. */
    public static byte[] frame(int n) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(20, 90, 160));
        g.fillRect(0, 0, 160, 120);
        g.setColor(new Color(40, 200, 60));
        g.fillRect((n * 8) % 160, 40, 20, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
