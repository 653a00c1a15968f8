package obdano.module.heartbeat;

/**
 * What the phone hears from its heartbeat link: received packets, connect and disconnect.
 */
public interface HeartbeatCallback extends HeartbeatListener {
}
