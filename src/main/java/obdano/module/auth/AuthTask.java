/*
 * Client side of the handshake. authenticate runs three steps in order and stops at the first
 * failure: connect opens the connection and installs a reply listener; awaitBindReply sends
 * BIND_SVR and waits for a READY_BIND challenge; awaitKeyReply sends the key derived from that
 * challenge as BIND_KEY and waits for BIND_OK. The listener thread and the calling thread share
 * state and randomStr and hand off through wait and notify on lock.
 */
package obdano.module.auth;

import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Connection;
import obdano.network.adds.KryoClient;
import obdano.network.adds.KryoListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

abstract class AuthTask 
{
    /**
     * Set only when connect fails; AuthClient puts it into the -252 message.
     */
    public String errorMessage; 
    protected int timeout;
    protected int port; 
    protected String host = null;
    
    protected abstract boolean connect      ();   
    protected abstract boolean awaitBindReply(int timeout); 
    protected abstract String  getVerifyKey   (); 
    protected abstract boolean awaitKeyReply (int timeout); 

    /**
     * Returns 0 on success, -252 when connect fails, -253 when no challenge arrives, -254 when no
     * BIND_OK arrives, and -251 when any step throws.
     */
    protected int authenticate()
    {
        int authCode = 0; 
        try 
        {   
            if (!connect())   
                authCode = -252; 
            else if (!awaitBindReply(timeout)) 
                authCode = -253; 
            else if (!awaitKeyReply(timeout)) 
                authCode = -254; 
        } 
        catch (Exception e) 
        { 
        	e.printStackTrace();
            authCode = -251; 
        } 

        return authCode; 
    } 

    public AuthTask(String host, int timeout, int port) 
    { 
        this.host     = host; 
        this.timeout  = timeout; 
        this.port     = port; 
    } 


    public static class KryoClientTask extends AuthTask 
    { 
        private KryoClient client = null; 
        /**
         * Empty until awaitKeyReply computes it; AuthClient reads it only after authenticate
         * returns 0.
         */
        private String verifyKey  = ""; 
        private Object lock  = new Object(); 
        // 1: waiting for READY_BIND, 2: READY_BIND received, 3: waiting for BIND_OK, 4: bound, -1: failed
        private int    state = 0; 
        /**
         * Challenge taken from READY_BIND. The listener thread writes it, and awaitBindReply reads
         * it after its wait.
         */
        private String randomStr = null; 

        public KryoClientTask(String  host, 
        		              int     timeout, 
        		              int     port) 
        { 
            super(host, timeout, port); 
        } 

        @Override 
        protected boolean connect() 
        {
			// A new client is made for each attempt. It is stopped on each failure path and after
			// the last step.
			client = new KryoClient();
			client.start();
			try 
			{
				client.getKryo().register(AuthMessages.AuthMessage.class);
				// timeout is passed through to the client's connect. The host name is resolved
				// here, so an unknown name ends in the UnknownHostException branch.
				client.connect(timeout, InetAddress.getByName(host), port);
			
				// The listener is added after connect and before any request is sent, so it sees
				// the replies to BIND_SVR and BIND_KEY.
				client.addListener(new KryoListener() {
				    @Override
				    public void received(Connection connection, Object response)
				    {
				        if ((response != null) || (connection != null))
				        {
				            if (response instanceof AuthMessages.AuthMessage)
                            {
				                AuthMessages.AuthMessage responseTest = (AuthMessages.AuthMessage)response;
                                // Commands are matched by containment, not equality.
                                if (responseTest.cmd.indexOf("READY_BIND") >= 0)
                                {
                                    randomStr = responseTest.descriptionStr;
                                    synchronized (lock) 
                                    { 
                                        try 
                                        {
                                            if (Log.INFO)
                                                Log.info("kryonetBasicClient","taskState3:" + state);
                                        
                                        	// The notify comes before state = 2, but a thread
                                        	// waiting on lock cannot resume until this block
                                        	// releases lock, so it reads the updated state.
                                        	lock.notify();

                                        	state = 2; 
                                        } 
                                        catch (Exception e) 
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (responseTest.cmd.indexOf("BIND_OK") >= 0)
                                {
                                    synchronized (lock) 
                                    { 
                                        try 
                                        {
                                            if (Log.INFO)
                                        	    Log.info("kryonetBasicClient","taskState4:" + state);
                                        	
                                        	lock.notify();

                                        	state = 4; 
                                        } 
                                        catch (Exception e) 
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
				        }
				    }
				});
				return true;
			} 
			catch (UnknownHostException eUnknownHostException) 
			{
			    errorMessage = eUnknownHostException.getMessage();
			    eUnknownHostException.printStackTrace();
			}
			catch (IOException eIOException)
			{
			    errorMessage = eIOException.getMessage();
			    eIOException.printStackTrace();
			}

            client.stop();
            return false;
        }

        @Override 
        protected boolean awaitBindReply(int timeout) 
        {
            AuthMessages.AuthMessage message = new AuthMessages.AuthMessage(); 
            message.cmd = "BIND_SVR";
            message.descriptionStr = "";

            synchronized (lock) 
            { 
                try 
                {
                    // State 1 marks the bind request as in flight; only a READY_BIND reply moves
                    // it to 2.
                    state = 1;
                    // sent under the lock, so the reply's notify can't come before the wait
                    client.sendTCP(message); 
                    if (Log.INFO)
                    	Log.info("kryonetBasicClient","taskState1:" + state);
                    
                    // Returns on notify or after timeout milliseconds; a timeout leaves state at
                    // 1, and the check below then fails.
                    lock.wait(timeout); 
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                } 
            } 

            if (Log.INFO)
            	Log.info("kryonetBasicClient","taskState:" + state + " randomStr: " + randomStr);
            // Requires both the READY_BIND state and a non-null challenge; for example, a reply
            // without descriptionStr fails here.
            boolean sendStatus = (state == 2) && (randomStr != null) ? true 
            		                                                   : false;
            if (!sendStatus)
            {
                synchronized (lock)
                {
	                state = -1; 
	                sendStatus = false;
                }
                // The client is stopped here on failure, because authenticate will not go on to
                // awaitKeyReply.
                client.stop();
            }
            
            return sendStatus;
        } 

        @Override
        protected boolean awaitKeyReply(int timeout)
        {
            boolean sendStatus = true;
            AuthMessages.AuthMessage message = new AuthMessages.AuthMessage(); 
            message.cmd = "BIND_KEY";
            // The server applies the same derivation to its own challenge, so the keys match only
            // when both sides hold the same challenge string.
            verifyKey = AuthKeys.getA(randomStr);
            message.descriptionStr = verifyKey;

            synchronized (lock)
            {
                try 
                {
                    state = 3;
                    client.sendTCP(message); 
                    if (Log.INFO)
                    	Log.info("kryonetBasicClient","taskState2:" + state);
                
                    lock.wait(timeout); 
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                }
            }

            if (Log.INFO)
            	Log.info("kryonetBasicClient","taskState5:" + state);
            
            // Only a BIND_OK reply sets state 4; a timeout leaves it at 3.
            if (state != 4)
            { 
                synchronized (lock)
	            {
	                state = -1; 
	                sendStatus = false;
                }
            } 
            // This is the last step, so the connection is closed whether or not BIND_OK arrived.
            client.stop();
            
            return sendStatus;
        } 

        @Override 
        protected String getVerifyKey() 
        { 
            return verifyKey; 
        } 
    } 
}
