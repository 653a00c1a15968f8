/*
 * Produces and checks the challenge and response strings of the handshake. getR makes an
 * 8-character random challenge of letters and digits and keeps it until val clears it. getA
 * summarizes a seed's letter and digit counts and code sums, hashes that summary with MD5, and
 * appends a digit count to each 8-character group of the hash. Both sides call getA on the same
 * challenge and compare the results.
 */
package obdano.module.auth;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

public class AuthKeys 
{
    private static final int    KEY_LENGTH = 8;
    /**
     * Shared by getR, getA's cache check and val's reset; volatile so other threads see a new or
     * cleared value.
     */
    private static volatile String randomKey = null;
    private static volatile String cachedKey = null;

    private static final String hexDigits[] = {
        "0", "1", "2", "3", "4", "5", "6", "7",
        "8", "9", "a", "b", "c", "d", "e", "f"};


    public static String getR() 
	{
    	if (randomKey == null) 
    	{
			String   result = "";            
			String   type   = "";
			Random   random = new SecureRandom();
			for(int  i = 0; i < KEY_LENGTH; i++) 
			{                  
				// Each position is a letter or a digit with even odds; a letter is then upper or
				// lower case, e.g. choice 97 plus 2 gives 'c'.
				if(random.nextInt(2) % 2 == 0) 
					type = "char";
				else 
					type = "num";
				if("char".equalsIgnoreCase(type)) 
				{
					int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; 
					result += (char)(choice + random.nextInt(26));
				} 
				else if("num".equalsIgnoreCase(type)) 
				{ 
					result += String.valueOf(random.nextInt(10));
				}
			}
			randomKey = result;
    	}
    	
    	return randomKey;
    }
    
    public static String getA(String seed) 
    {
    	String result = null;
    	// The cache is used only for the current challenge; any other seed is recomputed and not
    	// stored. seed must be non-null.
    	if (seed.equals(randomKey) && cachedKey != null)
    		result = cachedKey;
        else
        { 
        	result   = md5Hex(buildSeed(seed));
        	result   = formatKey(result);
        	if (seed.equals(randomKey))
        		cachedKey = result;
        }
    	
    	return result;
    }
    
    public static boolean val(String seed, String key) 
    {
    	String expected = getA(seed);
    	// Validation consumes the challenge: clearing both fields makes the next getR build a
    	// fresh one.
    	if (seed.equals(randomKey))
    	{
    		randomKey = null;
    		cachedKey = null;
    	}
    	return key.equals(expected);
    }

    private static String md5Hex(String s) 
    { 
        String result = null; 
        if (s != null) 
        { 
            try 
            { 
                MessageDigest m = MessageDigest.getInstance("MD5");
                result = bytesToHex(m.digest(s.getBytes())); 
            } 
            catch (Exception e) 
            { 
                e.printStackTrace(); 
            } 
        } 
        return result; 
    } 

    private static String bytesToHex(byte[] bytes) 
    {   
        StringBuffer stringbuffer = new StringBuffer(); 
 
        for (int i = 0; i < bytes.length; i++) 
        {   
            stringbuffer.append(byteToHex(bytes[i])); 
        } 

        return stringbuffer.toString(); 
    } 

    private static String byteToHex(byte bt) 
    { 
        int i = bt; 
        // Maps the signed byte onto 0..255, e.g. -1 becomes 255, which splits into 15 and 15 and
        // gives "ff".
        if (i < 0) 
        { 
            i += 256; 
        } 

        int j = i / 16; 
        int k = i % 16; 
        
        return hexDigits[j] + hexDigits[k]; 
    } 

    // Letter count, letter code sum, digit count and digit code sum, concatenated
    private static String buildSeed(String sourceString) 
    { 
        char[] charsArray = sourceString.toCharArray(); 
        int szCount  = 0;
        int chCount  = 0;
        int szSum    = 0;
        int chSum    = 0; 
        
        for (int i = 0; i < charsArray.length; i++) 
        { 
            if (Character.isLetter(charsArray[i])) 
            { 
            	chCount++; 
            	chSum += charsArray[i]; 
            } 
            else if(Character.isDigit(charsArray[i])) 
            { 
            	szCount++; 
            	szSum += charsArray[i]; 
            }
        } 

        // For "aB3" this is 2, then 97+66=163, then 1, then 51, giving "2163151"; the parts have
        // no separator.
        return "" + chCount + chSum + szCount + szSum; 
    } 

    // Appends the number of digits after each 8-character group of the hash
    private static String formatKey(String sourceString) 
    {
    	String result = ""; 
        int groups = 4; 
        int len    = KEY_LENGTH; 

        for (int i = 0; i < groups; i++) 
        {   
            // Expects a 32-character hex string, as md5Hex produces. Each group's count is 0 to 8,
            // so a 32-character hash gives a 36-character key, e.g. "1a2b3c4d" becomes
            // "1a2b3c4d4".
            String target  = sourceString.substring(i * len, i * len + len);
            char[] targets = target.toCharArray();
            int szCount  = 0;
            for (int j = 0; j < targets.length; j++) 
            {   
                if (Character.isDigit(targets[j])) 
                	szCount++;
            }
            target = target + szCount; 
            result += target; 
        } 
        
        return result; 
    } 
}
