/*
 * Static helpers that read unsigned bytes, little-endian integers and packed 10-bit samples from a
 * packet's byte array at an offset; none check bounds, so an index past the array throws
 * ArrayIndexOutOfBoundsException.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import de.rallenia.androidutils.utils.Utils;

class StreamReader {
	/**
	 * Returns the byte at the given index as an unsigned value
	 */
	public static int read1Byte(byte[] stream, int index) {
		return Utils.unsignedByteToInt(stream[index]);
	}

	/**
	 * Returns the 16 bits starting at the given index as an unsigned
	 * little-endian value
	 */
	public static int read2Bytes(byte[] stream, int startIndex) {
		// Example: 0x34 at startIndex and 0x12 after it give 0x1234 = 4660.
		return (Utils.unsignedByteToInt(stream[startIndex + 1]) << 8)
				+ Utils.unsignedByteToInt(stream[startIndex]);
	}

	/**
	 * Returns the 32 bits starting at the given index as a little-endian value
	 */
	public static int read4Bytes(byte[] stream, int startIndex) {
		// When the fourth byte is 0x80 or more, its shift reaches the sign bit and the int comes
		// out negative.
		return (Utils.unsignedByteToInt(stream[startIndex + 3]) << 24)
				+ (Utils.unsignedByteToInt(stream[startIndex + 2]) << 16)
				+ (Utils.unsignedByteToInt(stream[startIndex + 1]) << 8)
				+ (Utils.unsignedByteToInt(stream[startIndex]));
	}

	/**
	 * Unpacks an array of 10 bit samples out of the stream.
	 */
	public static int[] readPackedData(byte[] stream, int startIndex, int length) {
		int[] data = new int[length]; // return data array
		int toplace = 0; // number of values already placed in the return
		// data array
		int bytesNeed = length * 10 / 8 + ((length * 10 % 8 == 0) ? 0 : 1);
		int bytesLength = bytesNeed;
		// amount of bytes from the stream that hold the samples
		while ((bytesNeed % 5) != 0) {
			// round the amount of bytes up to a multiple of 5
			bytesNeed++;
		}
		// Copying into a zero-padded array lets the chunk loop read whole 5-byte chunks without
		// going past the source bytes.
		byte[] streamNew = new byte[bytesNeed]; // bytes stream which contain
		// the amount of bytes needed
		int i = 0; // Variable to count the length
		while (i < bytesNeed) {
			if (i < bytesLength) {
				// until the end of the needed content is reached the bytes from
				// the original stream will be copied to this new stream
				streamNew[i] = stream[i + startIndex];
			} else {
				// the padding bytes are filled with zeros
				streamNew[i] = 0;
			}
			i++;
		}
		int k = bytesNeed / 5; // the programm only processes chunkes of 5 bytes
		// each
		for (i = 0; i < k; i++) {
			int place = i * 5; // start of the current chunk
			int f0 = Utils.unsignedByteToInt(streamNew[place]);
			int f1 = Utils.unsignedByteToInt(streamNew[place + 1]);
			int f2 = Utils.unsignedByteToInt(streamNew[place + 2]);
			int f3 = Utils.unsignedByteToInt(streamNew[place + 3]);
			int f4 = Utils.unsignedByteToInt(streamNew[place + 4]);
			// in this chunk there are five bytes which hold four samples
			// (10 bits each)
			if (toplace < length) {
				// Example: f0 = 0xFF and f1 = 0x03 give 255 + 768 = 1023, the largest 10-bit
				// value.
				int into = f0 + ((f1 & 0x03) << 8); // the lowest two bits of
				// the next byte are the
				// highest bits
				data[toplace] = into;
				toplace++; // increase data place
			} else {
				break; // if there is no data needed anymore break the loop
			}
			if (toplace < length) {
				int into = ((f1 >> 2) & 0x3F) + ((f2 & 0x0F) << 6); // upper 6
				// bits of the second byte and lower 4 bits of the third
				data[toplace] = into;
				toplace++;
			} else {
				break;
			}
			if (toplace < length) {
				int into = ((f2 >> 4) & 0x0F) + ((f3 & 0x3F) << 4); // upper 4
				// bits of the third byte and lower 6 bits of the fourth
				data[toplace] = into;
				toplace++;
			} else {
				break;
			}
			if (toplace < length) {
				int into = ((f3 >> 6) & 0x3F) + (f4 << 2); // upper 2 bits of
				// the fourth byte and the whole fifth byte
				data[toplace] = into;
				toplace++;
			} else {
				break;
			}
		}
		return data;
	}

	/**
	 * Convert a 16bit unsigned into a 16bit signed value
	 */
	public static int shortUnsignedToSigned(int unsigned) {
		// Two's complement of 16 bits: 65535 becomes -1 and 32768 becomes -32768, while 0 to 32767
		// pass unchanged.
		if (unsigned >= 32768) {
			return unsigned - 65536;
		}
		return unsigned;
	}
}
