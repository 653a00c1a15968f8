/*
 * Callback base that an authentication attempt reports to: authSuccess with a key or authError
 * with an id and message, plus an optional eventNotify for each authenticated peer. ResultCallback
 * folds either outcome into the shared message and code fields and then makes a single onResult
 * call.
 */
package obdano.module.auth;

public abstract class AuthCallback 
{
	public static final  String ALGORITHM = "MD5";
    public abstract void  authSuccess(final String key); 

    public abstract void authError   (int errorId, String errorMessage);

    public String message = "";
    public long   code = 0;
    
    public void eventNotify(String ip, String key) { }
    
    public static abstract class ResultCallback extends AuthCallback 
    {
    	public final String algorithm = ALGORITHM;
        abstract public void onResult(boolean result); 

        @Override 
        public void authSuccess(String key) 
        { 
            if (key != null) 
                message = key; 
            if (code < 0)
            	code = 0;
            onResult(true); 
        } 

        @Override 
        public void authError(int errorId, String errorMessage) 
        { 
        	// Only negative error ids are kept as they are; a non-negative id such as 5 is stored
        	// as -1, so code is below zero after any error.
        	code   = (errorId >= 0) ? -1 : errorId;
            if (errorMessage != null) 
                message = errorMessage; 
            onResult(false); 
        } 
    }
}
