/*
 * Contract for the client and server roles, with one shared instance per role. CLIENT_SERVICE
 * supports only doAuth, and SERVER_SERVICE supports the rest. Each instance answers -1200 for the
 * other role's start operation, and both reject ports below 4096 with -151.
 */
package obdano.module.auth;

interface AuthService 
{   
    public int doAuth(String serverIp, int port, AuthCallback callback); 

    public int startAuthSvr(int bindPort, String methodType); 

    public int queryAuthResult(String clientIp, String key);

    public String querySvrInfo();
    public boolean querySvrState();
    
    public static final AuthService CLIENT_SERVICE = new AuthService()
    {
		@Override 
		public int doAuth(String serverIp, int port, AuthCallback  callback) 
		{ 
			int result = 0; 
			// Checks run in order: port, then IP (-150), then callback (-1100). 0 means the
			// attempt started, not that it succeeded; the outcome arrives on the callback.
			if (port < 4096)
				return -151; 
		     
			if (null == serverIp)
			     return -150; 
			
			if (null == callback)
				return -1100;
			else 
			     new AuthClient(serverIp, port, callback).start(); 
			  
			return result; 
		}
		
		@Override 
		public int startAuthSvr(int bindPort, String methodType) 
		{ 
			return -1200; 
		} 
		
		@Override 
		public int queryAuthResult(String ip, String info) 
		{
		    return -1200; 
		} 
		
		@Override
		public String querySvrInfo()
		{
			return "";
		}
		
		@Override
		public boolean querySvrState()
		{
			return true;
		}
    };
    
    public static final AuthService SERVER_SERVICE = new AuthService()
    {
		// Last values passed to startAuthSvr; querySvrInfo reports them as "port|method", e.g.
		// "7601|MD5".
		private int  serverPort = 0; 
		private String method = ""; 
		private AuthServer server = null; 
		
		@Override 
		public int doAuth(String serverIp, int port, AuthCallback callback) 
		{ 
			return -1200; 
		} 

		@Override 
		public int startAuthSvr(int bindPort, String methodInfo) 
		{ 
			int result = 0; 

			if (bindPort < 4096)
				result = -151; 
			else 
			{
				method   = (methodInfo == null) ? AuthCallback.ALGORITHM
						                        : methodInfo; 
				serverPort = bindPort; 

				// Only the first valid call creates the server. Later calls update serverPort and
				// method, but the running server keeps its original port.
				if (server == null)
				{
					server = new AuthServer(serverPort, method); 
				    server.start();   
				} 
			} 

		    return result; 
		} 

		@Override 
		public int queryAuthResult(String ip, String info) 
		{ 
		    return (server == null) || (ip == null) ? -1100 
		    		                                : server.queryAuthResult(ip, info); 
		} 
		
		@Override
		public String querySvrInfo()
		{
			return "" + serverPort + "|" + method;
		}

		@Override
		public boolean querySvrState()
		{
			return server == null ? false : server.querySvrState();
		}
	
    };
}
