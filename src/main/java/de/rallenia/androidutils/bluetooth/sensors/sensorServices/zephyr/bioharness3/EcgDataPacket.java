/*
 * Parses one ECG packet from raw bytes at fixed offsets and carries it between Android components
 * as a Parcelable. The byte constructor reads a 9-byte header of sequence and timestamp parts,
 * then 63 packed samples. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains 63 ADC samples of the raw ECG waveform
 */
public class EcgDataPacket implements Parcelable {

	private int sequence = 0;
	private int timestampYear = 0;
	private int timestampMonth = 0;
	private int timestampDay = 0;
	private int timestampTime = 0;
	private int[] samples = null;

	public static final Parcelable.Creator<EcgDataPacket> CREATOR = new Parcelable.Creator<EcgDataPacket>() {

		@Override
		public EcgDataPacket[] newArray(int size) {
			return new EcgDataPacket[size];
		}

		@Override
		public EcgDataPacket createFromParcel(Parcel source) {
			return new EcgDataPacket(source);
		}
	};

	/**
	 * Reading order must match writeToParcel; swapping any two reads would shift every later
	 * value.
	 */
	private EcgDataPacket(Parcel source) {
		sequence = source.readInt();
		timestampYear = source.readInt();
		timestampMonth = source.readInt();
		timestampDay = source.readInt();
		timestampTime = source.readInt();
		samples = source.createIntArray();
	}

	protected EcgDataPacket(byte[] stream) {
		sequence = StreamReader.read1Byte(stream, 0);
		timestampYear = StreamReader.read2Bytes(stream, 1);
		timestampMonth = StreamReader.read1Byte(stream, 3);
		timestampDay = StreamReader.read1Byte(stream, 4);
		timestampTime = StreamReader.read4Bytes(stream, 5);
		// Samples begin at offset 9 because the header takes 1+2+1+1+4 = 9 bytes.
		samples = StreamReader.readPackedData(stream, 9, 63);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sequence);
		dest.writeInt(timestampYear);
		dest.writeInt(timestampMonth);
		dest.writeInt(timestampDay);
		dest.writeInt(timestampTime);
		dest.writeIntArray(samples);
	}

	public int getSequence() {
		return sequence;
	}

	public TimeStamp getTimeStamp() {
		// TimeStamp takes day first and year third, unlike the field order here.
		return new TimeStamp(timestampDay, timestampMonth, timestampYear, timestampTime);
	}

	/**
	 * Returns the stored array itself, so caller changes alter this packet.
	 */
	public int[] getSamples() {
		return samples;
	}

}
