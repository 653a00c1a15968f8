/*
 * Single message type that client and server exchange: cmd names the handshake step and
 * descriptionStr carries its challenge or key.
 */
package obdano.module.auth;

public class AuthMessages 
{
	public static class AuthMessage 
	{
		public String cmd;
		public String descriptionStr;
		
		public String getCmd() { return cmd; }
		public void setCmd(String msg) { this.cmd = msg; }

		public String getDescriptionStr(){ return descriptionStr; }
		public void setDescriptionStr(String msg1){ this.descriptionStr = msg1; }
	}
}
