/*
 * Drives the demo screen against a local SonarDevice that also serves camera frames, switching the
 * big view between sonar and video through the model popup. Private state is read by reflection to
 * check that the sonar handler keeps polling. demoWithCamera must run first in each screen test,
 * because it fills the device, main and root fields that modelPop, toVideo and polling read. The
 * last test feeds MjpegInputStream hand-built multipart bytes, made by part and join and
 * optionally cut into small reads by trickle, with no activity at all.
 */
package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.godio.view.sonar.SonarView;
import com.welvivel.fishfinder.godio.view.video.MjpegInputStream;
import com.welvivel.fishfinder.godio.view.video.MjpgView;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.stubs.SonarDevice;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class VideoTest extends AppTestBase {
    private SonarDevice device;
    private MainActivity main;
    private View root;

    /**
     * Runs after each test so the device does not outlive it; device stays null in the parsing
     * test, which never calls demoWithCamera.
     */
    @After
    public void stopDevice() {
        if (device != null) {
            device.stop();
        }
    }

    /**
     * Passes device type value 1 and master flag 1, in the order WifiConnectTest passes them. The
     * host preference is set to loopback before the activity starts so the app reaches this
     * device, and root is read only after 500 ms of idling.
     */
    private void demoWithCamera() throws Exception {
        device = new SonarDevice(1, 1);
        device.start();
        SharePreference.getOb().setStringConfig(SharePreference.DEVICE_HOST_KEY, "127.0.0.1");
        main = startDemo();
        idleFor(500);
        root = main.getWindow().getDecorView();
    }

    /**
     * The model button both opens and closes the popup, so a second call closes the one the first
     * opened. The returned window is whatever Robolectric last recorded, which may already be
     * hidden.
     */
    private PopupWindow modelPop() {
        click(root, R.id.model_btn);
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    /**
     * Picks the video item and, after 400 ms of idling, expects the video view as the first child
     * of the big layout; anything else there fails with a ClassCastException.
     */
    private MjpgView toVideo() throws Exception {
        click(modelPop().getContentView(), R.id.video_model);
        idleFor(400);
        ViewGroup big = root.findViewById(R.id.big_layout);
        assertEquals(EViewType.video, ConfigInfo.mBigView);
        return (MjpgView) big.getChildAt(0);
    }

    /**
     * Follows main.mSonarView.mHandler.mRuning by reflection; true means the sonar handler's loop
     * is still running while another view is shown.
     */
    private boolean polling() throws Exception {
        return (Boolean) field(field(field(main, "mSonarView"), "mHandler"), "mRuning");
    }

    /**
     * Counts the decoded bitmaps waiting in the view's private mList, which tells the test that
     * frames have arrived.
     */
    @SuppressWarnings("unchecked")
    private int queued(MjpgView v) throws Exception {
        return ((List<Bitmap>) field(v, "mList")).size();
    }

    /**
     * Sonar is the current view at start, so its item is blue, video is gray and the map item is
     * hidden; clicking the same button again closes the popup.
     */
    @Test
    public void modelButtonTogglesPopupWithCurrentViewHighlighted() throws Exception {
        demoWithCamera();
        PopupWindow pop = modelPop();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        assertEquals(R.drawable.s_sonar_blue, image(content, R.id.sonar_model));
        assertEquals(R.drawable.s_video_gray, image(content, R.id.video_model));
        assertEquals(View.GONE, content.findViewById(R.id.map_model).getVisibility());
        click(root, R.id.model_btn);
        assertFalse(pop.isShowing());
    }

    @Test
    public void videoShowsCameraFramesWhileSonarKeepsPollingThenSonarComesBack() throws Exception {
        demoWithCamera();
        MjpgView video = toVideo();
        assertEquals(R.drawable.video_model_btn, image(root, R.id.model_btn));
        ViewGroup small = root.findViewById(R.id.small_layout);
        assertEquals("sonar hidden in the small view", 0, small.getChildCount());
        assertTrue(polling());
        // waitFor's condition cannot throw checked exceptions, so the reflective read is wrapped.
        // Requiring more than one queued frame shows the stream is delivering, not just one stray
        // frame.
        waitFor("camera frames", () -> {
            try {
                return queued(video) > 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000);
        screenshot(main, "video");
        // The view is drawn into an offscreen bitmap of its own size so its pixels can be read.
        // Pixel (2,2) must be mostly blue (blue above 120, red below 60), the colour the test
        // expects from the device's frame.
        Bitmap shot = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new android.graphics.Canvas(shot));
        int water = shot.getPixel(2, 2);
        assertTrue("camera frame drawn: " + Integer.toHexString(water), Color.blue(water) > 120 && Color.red(water) < 60);

        ViewGroup big = root.findViewById(R.id.big_layout);
        // Switching back must put a SonarView as the last child of the big layout, and polling
        // must not have stopped in between.
        click(modelPop().getContentView(), R.id.sonar_model);
        idleFor(400);
        assertTrue(big.getChildAt(big.getChildCount() - 1) instanceof SonarView);
        assertTrue(polling());
        // Over 600 ms at most one more frame may be counted, one already in flight, so any larger
        // rise means the stream was not closed.
        int sent = device.framesSent.get();
        Thread.sleep(600);
        assertTrue("stream stopped", device.framesSent.get() <= sent + 1);
    }

    @Test
    public void viewReopensTheStreamAfterItGoesAwayAndStopEndsItsThread() throws Exception {
        demoWithCamera();
        MjpgView video = toVideo();
        // Stopping the device's video for 800 ms makes the view lose its stream. More than two new
        // frames within 8 s of the restart show that the view opened the stream again.
        waitFor("first frames", () -> device.framesSent.get() > 2, 5000);
        device.stopVideo();
        Thread.sleep(800);
        device.startVideo();
        int before = device.framesSent.get();
        waitFor("frames again", () -> device.framesSent.get() > before + 2, 8000);
        // After stop and 500 ms, no live thread named mjpg-stream-bitmap may remain; this is how
        // the test sees that the reading thread ended.
        video.stop();
        Thread.sleep(500);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName().equals("mjpg-stream-bitmap") && t.isAlive());
        }
    }

    /**
     * Builds one multipart part: the --frame boundary, a Content-Type header, an optional
     * Content-Length, a blank line, the JPEG bytes and a trailing CRLF. The header is US-ASCII,
     * one byte per char, so h.length() is also its byte count.
     */
    private static byte[] part(byte[] jpeg, boolean withLength) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        String h = "--frame\r\nContent-Type: image/jpeg\r\n" + (withLength ? "Content-Length: " + jpeg.length + "\r\n" : "") + "\r\n";
        o.write(h.getBytes(StandardCharsets.US_ASCII), 0, h.length());
        o.write(jpeg, 0, jpeg.length);
        o.write('\r');
        o.write('\n');
        return o.toByteArray();
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    /** Hands out at most 7 bytes a read, as a slow network would. */
    private static InputStream trickle(byte[] b) {
        // Only the bulk read is capped; a one-byte read() still comes straight from the wrapped
        // stream. Both headers and bodies therefore arrive split across many reads.
        return new FilterInputStream(new ByteArrayInputStream(b)) {
            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                return super.read(buf, off, Math.min(7, len));
            }
        };
    }

    @Test
    public void mjpegFramesAreParsedInARowSplitAcrossReadsAndPastABadFrame() throws Exception {
        // Frame 0 decodes to 160 by 120. Two parts back to back must both parse, which checks that
        // the reader stops at the end of the first body.
        byte[] jpeg = SonarDevice.frame(0);
        MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(join(part(jpeg, true), part(jpeg, true))));
        assertEquals(160, in.readMjpegFrame().getWidth());
        assertEquals(120, in.readMjpegFrame().getHeight());

        in = new MjpegInputStream(trickle(join(part(jpeg, true), part(jpeg, false))));
        assertNotNull(in.readMjpegFrame());
        assertNotNull("frame without Content-Length ends at its end marker", in.readMjpegFrame());

        // These eight bytes are expected not to decode. The first read gives null rather than
        // throwing, and the next read still finds the good frame, so the stream stays in step
        // after a bad body. A read past the last part must throw IOException.
        byte[] bad = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        in = new MjpegInputStream(new ByteArrayInputStream(join(part(bad, true), part(jpeg, true))));
        assertNull(in.readMjpegFrame());
        assertNotNull(in.readMjpegFrame());
        try {
            in.readMjpegFrame();
            throw new AssertionError("end of stream");
        } catch (IOException expected) {
        }
    }
}
