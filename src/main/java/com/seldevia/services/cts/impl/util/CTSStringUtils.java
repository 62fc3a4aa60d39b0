package com.seldevia.services.cts.impl.util;

import java.io.UnsupportedEncodingException;

/**
 * Utility class to handle strings.
 * 
 */
public class CTSStringUtils 
{
	/**
	 * Name of the UTF-8 encoding
	 */
	public static final String UTF8 = "UTF-8";
	
	/**
	 * Trim a string by UTF-8 ecoding to bytes
	 * @param str
	 * 			String to be trimmed
	 * @param length
	 * 			Byte length of UTF-8 encoding
	 * @return
	 */
	public static String trimByUTF8( String str, int length )
	{
		try 
		{
			byte[] utf8 = str.getBytes(UTF8);
			if ( utf8.length > length)
			{
				// Starting at -1 and scanning through index length drops the character starting
				// at, or straddling, byte length. Example: "héllo", length 2: bytes 68 C3 A9,
				// starts at 0 and 1, chars 1, result "h".
				int chars = -1;
				// count the characters starting within the first length+1 bytes
				for ( int i=0;i<=length && i < utf8.length; i++ ) 
				{
					// single-byte character?
					if ( ( utf8[i] & 0x80 ) == 0 ) 
					{
						chars++;
					}
					// start-byte?
					else if ( ( utf8[i] & 0xC0 ) == 0xC0 ) 
					{
						chars++;
					}        
				}
		
				str = str.substring( 0, chars );
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return str;
    }
}
