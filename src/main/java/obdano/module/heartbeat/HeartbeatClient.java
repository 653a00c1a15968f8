package obdano.module.heartbeat;

/**
 * The phone's side of the heartbeat module: startHeartbeatClient, stopConn and
 * sendRemotePacketByUDP of {@link HeartBeatService}.
 */
public class HeartbeatClient extends HeartBeatService {
}
