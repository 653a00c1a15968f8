/*
 * Entry point for the MD5 handshake. startMd5AuthSvr finds a port through PortScanner and starts
 * the server service once per process, tracked by a static flag. toMakeMd5Auth starts an
 * asynchronous client attempt whose outcome goes to the given callback, or else to a default one
 * that only logs. Status queries go to AuthService.SERVER_SERVICE.
 */
package obdano.module.auth;

import com.esotericsoftware.minlog.Log;

import obdano.network.util.PortScanner;
import obdano.server.ServiceStatus;

public class AuthModule implements ServiceStatus
{
	private static boolean serverStarted = false;
	private AuthCallback callback = new AuthCallback.ResultCallback() 
    {
        @Override
        public void onResult(boolean result) 
        {
            if (result) 
            {
                if (Log.INFO)
                	Log.info("AuthModule","code:" + code + " MD5: " + message);
            }
            else 
            {
            	if (Log.INFO)
                    Log.info("AuthModule","code:" + code + " ERROR: " + message);
            }
        }
    };
    
	public int startMd5AuthSvr(String localIp)
	{
		int result = 0;
		Log.set(Log.LEVEL_DEBUG);
		// A call after a successful start returns 0 without scanning again.
		if (serverStarted)
			return result;
		
		if (null == localIp)
			return -150;
	
		int portIndex = -1;
		PortScanner portScanner = PortScanner.getInstance(localIp); 
		try 
		{
			portScanner.startScan(7601, 8600);
			// Polls the scanner once a second, at most 30 times
			while (result < 30) 
			{ 
				Thread.sleep(1000);
				if (portScanner.getScanRes()) 
				{
					portIndex  = portScanner.getPort();   
					break;  
				}	
				result++;
			}

			portScanner.stopScan();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// -151 means no port was reported within the polling window, or the scan threw.
		if (portIndex < 0) 
		{
			result = -151;
			return result;
		}
	
		result = AuthService.SERVER_SERVICE.startAuthSvr(portIndex, AuthCallback.ALGORITHM);
		if (result != 0)
		{
		    if (Log.ERROR)
		    	Log.error("AuthModule","startMd5AuthSvr return code:" + result);
		}
		else 
			serverStarted = true;
		
		return result;
	}
	public int    queryAuthResult(String localIp)
	{
		
		return 1;
	}
	
	@Override
	public String querySvrInfo()
	{
		return AuthService.SERVER_SERVICE.querySvrInfo();
	}

	@Override
	public boolean querySvrState()
	{
		// Reports true until the server has been started, so a module that is not started does not
		// read as failed.
		return serverStarted ? AuthService.SERVER_SERVICE.querySvrState()
				: true;
	}
	
	public int toMakeMd5Auth(String bindIp, int bindPort, AuthCallback  cb)
	{
		int result = 0;
		Log.set(Log.LEVEL_DEBUG);
		if (null == bindIp)
			return -150;
		if (bindPort < 0)
			return -151;
		
		// A non-null cb replaces the stored callback, so later calls that pass null reuse it.
		if(cb != null) {
			callback = null;
			callback = cb;
		}
		
		result = AuthService.CLIENT_SERVICE.doAuth(bindIp, bindPort, callback);
		
		if(result != 0)
		{
			 if (Log.ERROR)
				 Log.error("AuthModule","toMakeMd5Auth return code:" + result + " ip " + bindIp + " port " + bindPort);
		}
		
	    return result;
	}
}
