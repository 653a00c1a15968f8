/*
 * Server-side endpoint that also acts as its own callback. start runs a KryoServerTask on a daemon
 * thread and passes this object as the callback. Each successful handshake arrives through
 * eventNotify and is recorded in devInfo, keyed by the client IP converted to a long.
 * queryAuthResult later compares that stored key with one supplied by the caller. authSuccess and
 * authError only log.
 */
package obdano.module.auth;

import com.esotericsoftware.minlog.Log;

import obdano.network.util.TextUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AuthServer extends AuthCallback implements Runnable 
{
	private Thread  thread  = null; 
	private boolean stopped = false; 
	private int    port     = -1; 
	private String method   = ""; 
	private Object lock     = new Object(); 
	/**
	 * Holds the latest key for each client IP; a repeat handshake from the same IP overwrites the
	 * earlier key.
	 */
	private Map<Long, String> devInfo = new ConcurrentHashMap<Long, String>(); 

	private ServerTask serverTask = null; 

	public AuthServer(int bindPort, String method) 
	{ 
		this.port   = bindPort; 
		this.method = method; 
	} 

	@Override   
	public void run()  
	{
		// The task is built only once, even if run is entered again.
		if (serverTask == null) 
		{ 
			serverTask = new ServerTask.KryoServerTask(port, 10000, method); 
			serverTask.startServer(this);   
		} 
	} 

	public void start() 
	{ 
		if (thread == null) 
		{ 
		  thread = new Thread(this, "AuthSvr"); 
		  thread.setDaemon(true); 
		  thread.start(); 
		} 
	} 

	public void stop() 
	{   
		if (!stopped)
		{ 
		    stopped = true;
		} 
	} 

	public boolean querySvrState()
	{
		return serverTask == null ? false 
						          : serverTask.querySvrState();
	}
	
	public int queryAuthResult(String devIp, String key)
	{ 
		String value = null; 
		synchronized (lock) 
		{ 
			try 
			{ 
				value = devInfo.get(TextUtil.getStringIpToLong(devIp)); 
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			} 
		} 

	    // Returns 0 for a key that matches ignoring case, -150 when the IP has no entry or could
	    // not be converted, and -255 on a mismatch.
	    int result = 0; 
	    if (value == null)
	    	result = -150; 
	    else
	    {
	    	if (value.equalsIgnoreCase(key))
		    	result = 0;
		    else
		    	result = -255;
	    }

	    return result; 
	} 
	
	public Map<Long, String> GetDevInfo()
	{
		return devInfo;
	}

	@Override 
	public void eventNotify(String ip, String key) 
	{ 
		synchronized (lock) 
		{ 
			try 
			{ 
				devInfo.put(TextUtil.getStringIpToLong(ip), key); 
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			} 
		} 
	} 

	@Override 
	public void authError(int errorId, String errorMessage) 
	{ 
		if (Log.INFO) 
			Log.info("AuthSvr"," errorId: " + errorId + " " + errorMessage); 
	} 

	@Override 
	public void authSuccess(String key) 
	{ 
		if (Log.INFO) 
			Log.info("AuthSvr"," verifyKey: " + key); 
	}
}
