/*
 * Announces this device on the local network over both multicast and broadcast UDP and listens for
 * such announcements from others. Calls must come in order: setDeviceInfo supplies the payload,
 * startSearchListener opens the two receiving channels and keeps their sockets, startSearch builds
 * two transmitters on those same sockets, and only then can transmitDevice send. Sends run on new
 * threads but are serialized by the instance lock, and stopListener closes the receiving channels.
 * Failures reach the listener as error codes instead of being thrown.
 */
package obdano.network.udp.multicast.search;

import com.esotericsoftware.minlog.Log;

import obdano.network.constants.DeviceAttr;
import obdano.network.protocol.DiscoveryInfo;
import obdano.network.udp.multicast.discovery.DiscoveryChannel;
import obdano.network.udp.multicast.discovery.DiscoveryException;
import obdano.network.udp.multicast.discovery.DiscoveryListener;
import obdano.network.udp.multicast.transmitter.Transmitter;
import obdano.network.udp.multicast.transmitter.TransmitterException;

import java.net.DatagramSocket;
import java.net.MulticastSocket;

/**
 * 对设备的搜索的接口
 */
public class DeviceSearch {

    /** 本机ip相关信息 */
    private DiscoveryInfo deviceInfo;

    /**
     * Target for broadcast sends; it may be null, since the constructor only logs that case, and
     * sendDeviceInfoTo puts it back after each targeted send.
     */
    private String broadcastAddress;

    /** 组播接收频道的Socket，发送时重用 */
    private MulticastSocket multicastSocket;

    /** 广播接收频道的Socket，发送时重用 */
    private DatagramSocket datagramSocket;

    /** 组播发送频道 */
    private Transmitter multicastTransmitter;

    /** 广播发送频道 */
    private Transmitter datagramTransmitter;

    /** 组播接收频道 */
    private DiscoveryChannel multicastDiscovery;

    /** 广播接收频道 */
    private DiscoveryChannel broadcastDiscovery;

    /** 结果监听器 */
    private DiscoveryListener listener;

    /**
     * True only after both receiving channels are enabled; stopListener disables them only while
     * it is set.
     */
    private boolean listening;

    public DeviceSearch(String broadcastAddress) {
        super();

        if (broadcastAddress == null && Log.ERROR) {
            Log.error("DeviceSearch", "broadcastAddress is null.");
        }

        this.broadcastAddress = broadcastAddress;
    }

    /**
     * 设置要发送的ip相关信息
     */
    public void setDeviceInfo(DiscoveryInfo devInfo, boolean mTvDevice) {
        // The reference is stored, not copied, so setDevAttr below changes the caller's object. A
        // null is stored too, which makes startSearchListener return early.
        deviceInfo = devInfo;

        if (devInfo == null) {
            if (Log.DEBUG) {
                Log.debug("DeviceSearch", "DiscoveryInfo cannot be null.");
            }
        } else {
            if (mTvDevice) {
                deviceInfo.setDevAttr(DeviceAttr.TV);
            } else {
                deviceInfo.setDevAttr(DeviceAttr.NON_TV);
            }
        }
    }

    /**
     * 用接收频道的Socket创建组播和广播发送频道
     */
    public void startSearch() {

        // These sockets come from startSearchListener; unless it succeeded first, no transmitters
        // are built and later sends fail.
        if (multicastSocket == null || datagramSocket == null) {
            if (Log.DEBUG) {
                Log.debug("DeviceSearch", "mMulticastSocket or mDatagramSocket cannot be null.\nshould start search listener befor start search. ");
            }
            return;
        }

        try {

            multicastTransmitter = new Transmitter(true);
            // Kryo writes registered classes by numeric ID, so each transmitter registers
            // DiscoveryInfo just as the receiving channels do; both ends need the same
            // registration.
            multicastTransmitter.getKryo().register(DiscoveryInfo.class);
            multicastTransmitter.setMulticastSocket(multicastSocket);

            datagramTransmitter = new Transmitter(broadcastAddress);
            datagramTransmitter.getKryo().register(DiscoveryInfo.class);
            datagramTransmitter.setDatagramSocket(datagramSocket);

        } catch (Exception e) {
            listener.onDiscoveryError(-461, e);
            e.printStackTrace();
        }
    }

    /**
     * 启动组播和广播接收频道
     */
    public void startSearchListener(DiscoveryListener listener) {
        // Kept even when the method returns early below, so errors from later sends still reach
        // this listener.
        this.listener = listener;

        if (deviceInfo == null) {
            if (Log.DEBUG) {
                Log.debug("DeviceSearch", "DiscoveryInfo cannot be null.\nBefore this method should call setDeviceInfo(DiscoveryInfo devInfo, boolean isTv).");
            }
            return;
        }

        System.out.println("startSearchListener:"+deviceInfo.getLocalIp());

        multicastDiscovery = new DiscoveryChannel(deviceInfo.getLocalIp(), true);
        broadcastDiscovery = new DiscoveryChannel(deviceInfo.getLocalIp());

        multicastDiscovery.setDisoveryListener(listener);
        broadcastDiscovery.setDisoveryListener(listener);

        // 注册DiscoveryInfo类
        multicastDiscovery.getKryo().register(DiscoveryInfo.class);
        broadcastDiscovery.getKryo().register(DiscoveryInfo.class);

        // 启动组播接收频道和广播接收频道
        boolean multicastEnabled = false;
        try {
            multicastDiscovery.enable();
            multicastEnabled = true;
            multicastSocket = multicastDiscovery.getMulticastSocket();

            broadcastDiscovery.enable(true);
            datagramSocket = broadcastDiscovery.getBroadcastSocket();

            listening = true;
        } catch (DiscoveryException e) {
            // If the multicast channel came up before the failure, it is disabled again so a
            // failed start does not leave one channel listening.
            if (multicastEnabled) {
                try {
                    multicastDiscovery.disable();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.listener.onDiscoveryError(-462, e);
            e.printStackTrace();
            listening = false;
        }

    }

    /**
     * 停止监听
     */
    public void stopListener() {
        try {
            if (listening) {
                multicastDiscovery.disable();
                broadcastDiscovery.disable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if disabling throws, so a second call does not try to disable again.
        listening = false;
    }

    /**
     * 主动发送我的ip相关信息
     */
    public void transmitDevice() {
        // Each call starts a new thread; the synchronized send methods run one at a time, so
        // overlapping calls do not interleave on the shared transmitters.
        new Thread() {
            @Override
            public void run() {
                DeviceSearch.this.sendDeviceInfo();
            }
        }.start();
    }

    /**
     * 向指定ip发送数据
     */
    public void transmitDevice(final String address) {
        new Thread() {
            @Override
            public void run() {
                DeviceSearch.this.sendDeviceInfoTo(address);

            }
        }.start();
    }

    /**
     * 真正的发送动作
     */
    private synchronized void sendDeviceInfo() {
        // Sends the same payload twice, once by multicast and once by broadcast. If startSearch
        // never built the transmitters, the resulting exception is caught below and reported as
        // -461 like any send failure.
        try {
            // 同时发送组播和广播
            multicastTransmitter.transmit(deviceInfo);
            datagramTransmitter.transmit(true, deviceInfo);
        } catch (TransmitterException e) {
            listener.onDiscoveryError(-461, e);
            e.printStackTrace();
        } catch (Exception e) {
            listener.onDiscoveryError(-461, e);
            e.printStackTrace();
        }
    }

    /**
     * Shares the instance lock with sendDeviceInfo, so a broadcast never runs while the shared
     * transmitter points at the single address.
     */
    private synchronized void sendDeviceInfoTo(String addr) {

        try {
            // Retargets the shared broadcast transmitter for this send; the broadcast address is
            // restored afterwards.
            datagramTransmitter.setAddress(addr);
            datagramTransmitter.transmit(true, deviceInfo);
        } catch (TransmitterException e) {
            listener.onDiscoveryError(-461, e);
            e.printStackTrace();
        } catch (Exception e) {
            listener.onDiscoveryError(-461, e);
            e.printStackTrace();
        } finally {
            try {
                datagramTransmitter.setAddress(broadcastAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
