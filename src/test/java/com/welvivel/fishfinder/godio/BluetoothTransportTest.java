/*
 * Tests NetMg's Bluetooth path against Robolectric's Bluetooth shadows. bondedSavedDevice grants
 * permissions, enables the adapter, bonds two devices and stores one MAC under "bt_mac_key". Each
 * test then starts NetMg with the bt type and waits for ConfigInfo.eConnState to reach connect.
 * The first test reads the bytes the app writes into the shadow socket's output sink to check
 * which packets go out once and which repeat until answered or out of tries, and it feeds replies
 * through the socket's input feeder. The second test checks that failed connects leave a single
 * write thread alive.
 */
package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.net.NetMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** BtMg against Robolectric's Bluetooth shadows as the host, with the saved device bonded. */
public class BluetoothTransportTest extends AppTestBase {

    /**
     * NetMg is a shared singleton, so it is stopped after every test, including a failed one, to
     * keep its threads and socket from leaking into the next test.
     */
    @After
    public void close() {
        NetMg.getOb().exit();
    }

    /**
     * Collects every byte written to the socket during a window of ms milliseconds, polling
     * available() and sleeping 10 ms between polls. It always waits out the whole window, so
     * sent(sink, 1000) returns everything from that second, not only the first chunk.
     */
    private static byte[] sent(InputStream sink, long ms) throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            int n = sink.available();
            if (n > 0) {
                byte[] b = new byte[n];
                // Copies only the count that read returned, which can be lower than the
                // available() figure.
                got.write(b, 0, sink.read(b));
            } else {
                Thread.sleep(10);
                idle();
            }
        }
        return got.toByteArray();
    }

    /** The saved device, bonded beside another one. */
    private static BluetoothDevice bondedSavedDevice() {
        // Grants the runtime Bluetooth permissions and enables the shadow adapter first, so the
        // code under test finds a usable adapter with bonded devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Two bonded devices make the test prove the saved MAC picks the device (checked through
        // mDevice), not just any bonded one.
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice saved = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(other);
        bonded.add(saved);
        shadowOf(adapter).setBondedDevices(bonded);
        SharePreference.getOb().setStringConfig("bt_mac_key", "00:11:22:AA:BB:CC");
        return saved;
    }

    @Test
    public void savedBondedDeviceIsConnectedAndQueuedPacketsFollowTheResendRules() throws Exception {
        BluetoothDevice saved = bondedSavedDevice();
        // master is read later for the result the library reports for set_master: 0 once an answer
        // arrives, -1 after a time-out.
        FishService.getOb().onConnect(EConnType.demo);
        int[] master = lastNotice("set_master");
        ConfigInfo.eConnType = EConnType.bt;
        ConfigInfo.eConnState = EConnState.connecting;

        assertTrue(NetMg.getOb().start(EConnType.bt));
        assertEquals("00:11:22:AA:BB:CC", ConfigInfo.sConnMac);
        // mConnMac holds the six MAC fields in order as raw bytes, e.g. "AA" becomes 0xAA.
        assertArrayEquals(new byte[]{0, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC}, ConfigInfo.mConnMac);
        waitFor("rfcomm connected", () -> ConfigInfo.eConnState == EConnState.connect, 3000);
        // field reads private members by reflection: the transport object held in mNetInfo, then
        // its socket and device.
        Object btMg = field(NetMg.getOb(), "mNetInfo");
        BluetoothSocket socket = (BluetoothSocket) field(btMg, "socket");
        assertEquals(saved, field(btMg, "mDevice"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();

        // A one-byte packet is queued through the library; one second of listening must show it
        // exactly once, with no repeat.
        NDK.libToModuleCall(new byte[]{5}, 0, 0, 1, 0);
        assertArrayEquals("one-shot goes once", new byte[]{5}, sent(sink, 1000));

        // The password request goes out in 17-byte copies whose first byte is 2; it is gathered in
        // 20 ms slices until at least one full copy has arrived.
        FishService.getOb().setMasterPwd("11111111", "22222222");
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        waitFor("master request", () -> {
            try {
                request.write(sent(sink, 20));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return request.size() >= 17;
        }, 2000);
        // A multiple of 17 means only whole copies were sent, even if it repeated.
        assertEquals(0, request.size() % 17);
        assertEquals(2, request.toByteArray()[0]);
        // A two-byte reply fed into the socket input must reach the library as the answer, which
        // sets master[0] to 0.
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{(byte) 0x82, 0});
        waitFor("answer passed to the library", () -> master[0] == 0, 2000);
        // Drains any copy already in flight before the reply was handled, so the next full second
        // must stay silent.
        sent(sink, 100);
        assertEquals("answered request stops repeating", 0, sent(sink, 1000).length);

        FishService.getOb().setMasterPwd("11111111", "22222222");
        // With no reply, exactly six copies (6 * 17 = 102 bytes) go out within five seconds, then
        // the library reports -1.
        assertEquals("tries run out", 6 * 17, sent(sink, 5000).length);
        waitFor("time-out reported", () -> master[0] == -1, 2000);

        NetMg.getOb().exit();
        // exit must clear the transport's run flag.
        assertFalse((Boolean) field(btMg, "bRun"));
    }

    @Test
    public void failedConnectsAreRetriedWithoutLeavingTheirWriteThreadsRunning() throws Exception {
        BluetoothDevice saved = bondedSavedDevice();
        ConfigInfo.eConnType = EConnType.bt;
        // A socket for the serial-port UUID is made and closed before start so that the early
        // connect attempts fail.
        saved.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        assertTrue(NetMg.getOb().start(EConnType.bt));
        // After 100 ms of failing attempts, resetting the shadow lets the next attempt succeed.
        Thread.sleep(100);
        ShadowBluetoothDevice.reset();
        waitFor("rfcomm connected", () -> ConfigInfo.eConnState == EConnState.connect, 3000);
        // After 200 ms, live threads named "BleWriteThread" are counted; a writer kept alive by
        // each failed attempt would make the count exceed one.
        Thread.sleep(200);
        long writers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("BleWriteThread")).count();
        assertEquals(1, writers);
    }
}
