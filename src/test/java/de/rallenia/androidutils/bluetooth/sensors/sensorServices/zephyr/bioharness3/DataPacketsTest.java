/*
 * Tests the decoding of payload byte arrays into general and ECG data packets. They cover field
 * values, a round trip through a Parcel, the bit packing of ECG samples, signed fields and the
 * markers that stand for missing values.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPacketsTest {

	/** Payload of a General Data Packet: 2015-06-01 10:00, HR 72, respiration 15.2, skin 34.5 °C, worn, 85 %. */
	static final String GENERAL_DATA = "07 DF 07 06 01 00 51 25 02 48 00 98 00 59 01 05 00 0C 00 14 00 AC 0F"
			+ " 2C 01 DC 05 64 00 E7 FF 1E 00 F6 FF 0A 00 FB FF 05 00 00 00 D2 04 00 00 00 00 A1 00 55 80";

	/**
	 * Expects two-digit hex values separated by single spaces. The byte cast keeps the low 8 bits,
	 * so FF becomes -1.
	 */
	static byte[] bytes(String hex) {
		String[] parts = hex.split(" ");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}

	/**
	 * Writes a 16-bit value low byte first and returns the same array so calls can be chained. For
	 * example, -15 yields F1 at offset and FF at offset + 1.
	 */
	private static byte[] with(byte[] payload, int offset, int littleEndian16) {
		payload[offset] = (byte) littleEndian16;
		payload[offset + 1] = (byte) (littleEndian16 >> 8);
		return payload;
	}

	/**
	 * Writes, rewinds to position 0 and reads back, so the returned packet holds only what went
	 * through the parcel.
	 */
	private static <T extends Parcelable> T parcelled(T packet, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		packet.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	/**
	 * Shared by the decoded packet and its parcelled copy, so both must yield the same values.
	 */
	private static void assertGeneralData(GeneralDataPacket packet) {
		assertEquals(7, packet.getSequence());
		TimeStamp time = packet.getTimeStamp();
		// The fourth value is milliseconds since midnight: 36000000 is 10 times 3600000.
		assertArrayEquals(new int[] { 1, 6, 2015, 36000000 },
				new int[] { time.getDay(), time.getMonth(), time.getYear(), time.getTime() });
		assertEquals(72, packet.getHeartRate());
		assertEquals(15.2f, packet.getRespirationRate(), 0.001f);
		assertEquals(34.5f, packet.getSkinTemperature(), 0.001f);
		assertEquals(5, packet.getPosture());
		assertEquals(0.12f, packet.getActivity(), 0.0001f);
		assertEquals(4.012f, packet.getBatteryVoltage(), 0.0001f);
		assertEquals(0.0015f, packet.getEcgAmplitude(), 0.000001f);
		assertEquals(-0.25f, packet.getVAccelerationMin(), 0.0001f);
		assertEquals(-0.05f, packet.getSAccelerationMin(), 0.0001f);
		assertEquals(1234, packet.getGsr());
		assertEquals(GeneralDataPacket.RogStatus.GREEN, packet.getRogStatus());
		assertEquals(20, packet.getRogTime());
		assertTrue(packet.isWorn());
		assertFalse(packet.isButtonPressed());
		assertTrue(packet.isHeartRateSignalAcceptable());
		assertEquals(85, packet.getBatteryLevel());
	}

	@Test
	public void packetsDecodeThePayloadAndKeepTheirValuesThroughAParcel() {
		GeneralDataPacket generalData = new GeneralDataPacket(bytes(GENERAL_DATA));
		assertGeneralData(generalData);
		assertGeneralData(parcelled(generalData, GeneralDataPacket.CREATOR));

		// 63 ten-bit samples need 630 bits, which is 79 bytes from offset 9 with two bits spare,
		// so the packet ends at byte 87. The first 9 bytes are borrowed from the general payload,
		// as the sequence and time assertions below show.
		byte[] payload = new byte[88];
		System.arraycopy(bytes(GENERAL_DATA), 0, payload, 0, 9);
		payload[9] = 0x2A;
		EcgDataPacket ecg = parcelled(new EcgDataPacket(payload), EcgDataPacket.CREATOR);
		assertEquals(7, ecg.getSequence());
		assertEquals(36000000, ecg.getTimeStamp().getTime());
		assertEquals(63, ecg.getSamples().length);
		assertEquals(42, ecg.getSamples()[0]);
	}

	@Test
	public void ecgSamplesAreTenBitsEachPackedLeastSignificantBitFirst() {
		byte[] payload = new byte[88];
		System.arraycopy(bytes("FF 03 F0 7F 55"), 0, payload, 9, 5);
		payload[86] = 0x30; // the last sample, 62, is the upper half of byte 86 and six bits of byte 87
		payload[87] = (byte) 0xEA;
		int[] samples = new EcgDataPacket(payload).getSamples();
		assertArrayEquals(new int[] { 1023, 0, 1023, 341, 0 }, java.util.Arrays.copyOf(samples, 5));
		assertEquals(63, samples.length);
		// Sample 61 shares byte 86 with sample 62; reading 0 shows that the bits set for the last
		// sample do not leak into it.
		assertEquals(0, samples[61]);
		assertEquals(0x2A3, samples[62]);
	}

	@Test
	public void signedFieldsGoBelowZeroAndMarkersReadAsInvalid() {
		byte[] payload = bytes(GENERAL_DATA);
		// The three writes pair with the assertions below: -15 reads as -1.5, -20 as posture -20
		// and -125 as -1.25.
		with(with(with(payload, 13, -15), 15, -20), 39, -125);
		GeneralDataPacket signed = new GeneralDataPacket(payload);
		assertEquals(-1.5f, signed.getSkinTemperature(), 0.001f);
		assertEquals(-20, signed.getPosture());
		assertEquals(-1.25f, signed.getSAccelerationPeak(), 0.0001f);

		// The same mutated array is reused; unsigned fields get all ones and signed fields get
		// 0x8000, the most negative 16-bit value, as missing-value markers.
		with(with(with(payload, 9, 0xFFFF), 11, 0xFFFF), 21, 0xFFFF);
		with(with(with(payload, 13, 0x8000), 15, 0x8000), 29, 0x8000);
		payload[49] = 0b100;
		GeneralDataPacket missing = new GeneralDataPacket(payload);
		// The float getters must return the same constant converted to float, exactly, hence the
		// delta of 0.
		float invalid = GeneralDataPacket.INVALID;
		assertEquals(GeneralDataPacket.INVALID, missing.getHeartRate());
		assertEquals(invalid, missing.getRespirationRate(), 0);
		assertEquals(invalid, missing.getBatteryVoltage(), 0);
		assertEquals(invalid, missing.getSkinTemperature(), 0);
		assertEquals(GeneralDataPacket.INVALID, missing.getPosture());
		assertEquals(invalid, missing.getVAccelerationMin(), 0);
		assertEquals(GeneralDataPacket.RogStatus.INVALID, missing.getRogStatus());
	}
}
