/*
 * Static helpers for random strings and for converting between ints and unsigned bytes, with a
 * checked exception for values outside 0..255.
 */
package de.rallenia.androidutils.utils;

import java.security.SecureRandom;

public class Utils
{
    private static final int RANDOM_STRING_LENGTH = 12;

    /**
     * One shared SecureRandom serves all calls.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Thrown when an int does not fit into an unsigned byte.
     */
    public static class ValueOutOfBoundsException extends Exception
    {
	private static final long serialVersionUID = 1L;

	public ValueOutOfBoundsException(int value)
	{
	    super("Value out of bounds 0..255: " + value);
	}
    }

    /**
     * Builds a random string of the characters in alphabet, long enough that two strings of one
     * query don't meet.
     */
    public static String buildRandomString(String alphabet)
    {
	StringBuilder sb = new StringBuilder(RANDOM_STRING_LENGTH);
	for (int i = 0; i < RANDOM_STRING_LENGTH; i++)
	    sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
	return sb.toString();
    }

    public static int unsignedByteToInt(byte b)
    {
	// Masks off sign extension: byte -1 gives 255, and byte -128 gives 128.
	return b & 0xFF;
    }

    public static byte IntToUnsignedByte(int value) throws ValueOutOfBoundsException
    {
	if (value < 0 || value > 255)
	    throw new ValueOutOfBoundsException(value);
	// The cast keeps the low 8 bits, so 200 becomes byte -56, which unsignedByteToInt turns back
	// into 200.
	return (byte) value;
    }
}
