/*
 * Carries one millisecond timestamp that the mobile side sends back as an acknowledgement.
 */
package obdano.module.auxiliary;

/*
 * 此类为TVBOX接收UDP数据验证的消息类：Moblie收到数据后携带时间戳返回给TVBOX。
 * */

public class AuxTimeMessage {
	
	public long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
}
