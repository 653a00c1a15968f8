/*
 * Runs one client authentication on its own daemon thread. run builds a KryoClientTask for the
 * stored host and port and calls authenticate. It turns the returned code into authSuccess with
 * the derived key, or into authError with a message.
 */
package obdano.module.auth;

class AuthClient implements Runnable 
{
	private Thread thread = null; 
	private boolean stopped = false; 
	private String  host = null; 		  
	private int     port = -1;				

	private AuthCallback callback = null; 
	
	public AuthClient(String host, int port, AuthCallback callback) 
	{ 
		this.host = host; 
		this.port = port; 
		this.callback = callback;
	}

	@Override   
    public void run() 
	{ 
	
        // 10000 is the timeout handed to the task, which uses it both when connecting and for each
        // reply wait.
        AuthTask task = new AuthTask.KryoClientTask(this.host, 10000, this.port); 

        int code = task.authenticate(); 
        if (code == 0) 
        {   
        	if (callback != null) 
        		callback.authSuccess(task.getVerifyKey()); 
        }  
        else 
        {   
        	if (callback != null) 
        	{ 
        		// -252 is the connect-failed code, the only case in which the task fills
        		// errorMessage.
        		if (code == -252) 
        			callback.authError(code, "connect failed, reason: " + task.errorMessage); 
        		else 
        			callback.authError(code, "auth failed, error code: " + code); 
        	} 
        } 
    } 

    public void start() 
    { 
        // A second start call is ignored because the thread field is already set.
        if (thread == null) 
        { 
            thread = new Thread(this, "AuthClient"); 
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
}
