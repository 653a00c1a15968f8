/*
 * Server side of the handshake. startServer binds a KryoServer to the port and installs a
 * listener. A BIND_SVR request gets READY_BIND with the current challenge from AuthKeys.getR. A
 * BIND_KEY request is checked against getA of that challenge, answered with BIND_OK on a match,
 * and then closed either way. Results go to the callback given to startServer, which is the
 * AuthServer in this module.
 */
package obdano.module.auth;

import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Connection;
import obdano.network.adds.KryoListener;
import obdano.network.adds.KryoServer;

import java.net.InetSocketAddress;

abstract class ServerTask 
{
    protected int    port; 
    protected int    timeout; 
    protected String key = ""; 

    public ServerTask(int port, int timeout, String key) 
    {
        this.port    = port; 
        this.timeout = timeout; 
        this.key     = key; 
    } 

    protected abstract boolean startServer(AuthCallback callback); 
    protected abstract boolean replyReady (Connection connection); 
    protected abstract boolean confirmBind(Connection connection); 
    public	  abstract boolean querySvrState();


    public static class KryoServerTask extends ServerTask 
    { 
        protected AuthCallback callback; 
        private KryoServer     server = null; 

        public KryoServerTask(int port, int timeout, String key) 
        { 
            super(port, timeout, key); 
        } 

        @Override 
        protected boolean startServer(AuthCallback callback) 
        {
            // Stored before the listener exists, so every request handler can reach it.
            this.callback = callback; 
		    server = new KryoServer(); 
		    server.start(); 

		    // The message type is registered before bind, so it is known before any client
		    // connects, matching the registration on the client side.
		    server.getKryo().register(AuthMessages.AuthMessage.class);
		    try 
		    {
				server.bind(port);


				server.addListener(new KryoListener() {
				    @Override
				    public void received(Connection connection, Object response) {
				        if ((response != null) || (connection != null))
				        {
				            if (response instanceof AuthMessages.AuthMessage)
				            {
				                AuthMessages.AuthMessage responseTest = (AuthMessages.AuthMessage)response;
                                // Commands are matched by containment. A request with any other
                                // command gets no reply, and its connection stays open.
                                if (responseTest.cmd.indexOf("BIND_SVR") >= 0)
                                {
                                    replyReady(connection);
                                }
                                else if (responseTest.cmd.indexOf("BIND_KEY") >= 0)
                                {
                                    String mobileKey = responseTest.descriptionStr;
                                    // getR keeps returning the same cached challenge until
                                    // AuthKeys.val clears it, so this equals what replyReady sent,
                                    // and every client in this flow receives the same challenge.
                                    String randomStr = AuthKeys.getR();
                                    String tvKey = AuthKeys.getA(randomStr);
                                    if (Log.INFO)
                                        Log.info("AuthSvr","mobile key:" + mobileKey + "   tv  Key:" + tvKey);
                                    
                            		// The comparison ignores case. getA yields lowercase hex and
                            		// digits, so an uppercase copy of the key still matches.
                            		if (mobileKey.equalsIgnoreCase(tvKey)) 
                            		{ 
					                    confirmBind(connection);
					                    // eventNotify runs before authSuccess, so the key is
					                    // recorded before success is logged. The IP comes from the
					                    // connection's remote TCP address.
					                    if (mobileKey != null 
					                    	&& callback != null 
					                    	&& connection != null) 
					                    {
					                        String ip = null;
					                        InetSocketAddress socketAddr = connection.getRemoteAddressTCP();
					                        ip = socketAddr.getAddress().getHostAddress();
					                        if (ip != null)
					                        {
					                            callback.eventNotify(ip, mobileKey);
					                            callback.authSuccess("ip:" + ip + " key: "+ mobileKey);
					                        }
					                    } 
                            		} 
                            		else
                            		{
                            		    callback.authError(-255, mobileKey + " is not right!"); 
                            		}

                            		// The connection is closed after either outcome, so each
                            		// connection gets a single key attempt.
                            		connection.close();
                                }
                            }
                        }
				    }
				});
				return true; 
			} 
		    catch (Exception e) 
		    { 
				e.printStackTrace(); 
			} 

		    return false; 
        } 

        @Override 
		protected boolean replyReady(Connection connection) 
        {
			AuthMessages.AuthMessage message = new AuthMessages.AuthMessage(); 
			message.cmd = "READY_BIND"; 
			// This is the challenge sent out; the client derives its key from exactly this string.
			message.descriptionStr = AuthKeys.getR(); 
			if (Log.INFO)
		        Log.info("kryonetBasicSvr","description1:" + message.descriptionStr);
			
			connection.sendTCP(message); 
			
		    return true; 
		} 

        @Override 
		protected boolean confirmBind(Connection connection) 
        {
			AuthMessages.AuthMessage message = new AuthMessages.AuthMessage(); 
			message.cmd = "BIND_OK"; 
			message.descriptionStr = ""; 
			connection.sendTCP(message); 

		    return true; 
		} 

		public boolean querySvrState()
		{
			// Returns false until startServer has created the server.
			return server == null ? false : server.getSvrRuningState();
		}
    } 
}
