package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.net.NetMg;
import com.welvivel.fishfinder.godio.net.wifi.WifiMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WifiMg's send queue against a bare UDP peer standing where the device would. */
public class WifiTransportTest extends AppTestBase {
    private DatagramSocket peer;

    @Before
    public void openPeer() throws Exception {
        // The socket is created unbound so address reuse can be set before bind, letting each test
        // bind the same port again.
        peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.1", WifiMg.UDP_PORT));
        // A 50 ms timeout keeps receive from blocking past its deadline.
        peer.setSoTimeout(50);
        SharePreference.getOb().setStringConfig(SharePreference.DEVICE_HOST_KEY, "127.0.0.1");
        ConfigInfo.eConnType = EConnType.wifi_UDP;
        NetMg.getOb().start(EConnType.wifi_UDP);
    }

    @After
    public void closePeer() {
        NetMg.getOb().exit();
        peer.close();
    }

    /**
     * Collects every datagram for ms milliseconds. The 64-byte buffer is reused, so each packet is
     * copied at its real length. A timeout ends only one wait; idle() is then called and the loop
     * checks the deadline again.
     */
    private List<byte[]> receive(long ms) throws Exception {
        List<byte[]> got = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        byte[] buf = new byte[64];
        while (System.currentTimeMillis() < end) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                peer.receive(p);
                got.add(Arrays.copyOf(buf, p.getLength()));
            } catch (SocketTimeoutException e) {
                idle();
            }
        }
        return got;
    }

    @Test
    public void unansweredRequestIsResentUntilItsTriesRunOutThenReportedAsTimedOut() throws Exception {
        // The set_master notice is captured from here on, and the connection type is put back to
        // wifi_UDP so the master request goes to the peer. The test expects six sends in 6 s and
        // then -1, which ShadowNDK's time-out handler passes on for the master packet.
        FishService.getOb().onConnect(EConnType.demo);
        int[] result = lastNotice("set_master");
        ConfigInfo.eConnType = EConnType.wifi_UDP;
        FishService.getOb().setMasterPwd("11111111", "22222222");
        assertEquals(6, receive(6000).size());
        waitFor("time-out report", () -> result[0] == -1, 2000);
    }

    @Test
    public void oneShotGoesOnceAndRemovedPacketStopsRepeating() throws Exception {
        // Sends bytes 1 and 2 of the array, so the peer sees {7, 8}; with packet id 0 it is sent
        // once. Packet id 5 keeps being resent until removePkgCall(5), after which remove(5) finds
        // nothing.
        NDK.libToModuleCall(new byte[]{0, 7, 8, 0}, 0, 1, 2, 0);
        List<byte[]> got = receive(1200);
        assertEquals(1, got.size());
        assertArrayEquals(new byte[]{7, 8}, got.get(0));

        NDK.libToModuleCall(new byte[]{9}, 0, 0, 1, 5);
        assertEquals(1, receive(300).size());
        NDK.removePkgCall(5);
        assertEquals(0, receive(1200).size());
        assertFalse("already removed", NetMg.getOb().remove(5));
    }

    @Test
    public void startFailsForATypeWithNoTransport() {
        // The UDP transport started in openPeer is stopped first; wifi_TCP is expected to have no
        // transport, so start returns false.
        NetMg.getOb().exit();
        assertFalse(NetMg.getOb().start(EConnType.wifi_TCP));
    }
}
