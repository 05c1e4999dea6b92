package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains general information from the BioHarness 3.
 */
public class GeneralDataPacket implements Parcelable {

    /**
     * Integer.MIN_VALUE is -2^31, which a float holds exactly, so results of the float getters can
     * be compared with INVALID using ==.
     */
    public static int INVALID = Integer.MIN_VALUE;

    /**
     * Sentinel for fields read as unsigned; 0x8000 below is the sentinel for fields interpreted as
     * signed, and it is checked on the raw value before sign conversion.
     */
    private static int BIOHARNESS_INVALID_2BYTES = 0xFFFF;
    private static int BIOHARNESS_INVALID_2BYTES_SIGNED = 0x8000;

    private int sequence = 0;
    private int timestampYear = 0;
    private int timestampMonth = 0;
    private int timestampDay = 0;
    private int timestampTime = 0;
    private int heartRate = 0;
    private int respirationRate = 0;
    private int skinTemperature = 0;
    private int posture = 0;
    private int vmu = 0;
    private int peakAcceleration = 0;
    private int batteryVoltage = 0;
    private int breathingWaveAmplitude = 0;
    private int ecgAmplitude = 0;
    private int ecgNoise = 0;
    private int vAccelerationMin = 0;
    private int vAccelerationPeak = 0;
    private int lAccelerationMin = 0;
    private int lAccelerationPeak = 0;
    private int sAccelerationMin = 0;
    private int sAccelerationPeak = 0;
    private int gsr = 0;
    private int rog = 0;
    private int buttonWorn = 0;

    public static final Parcelable.Creator<GeneralDataPacket> CREATOR = new Parcelable.Creator<GeneralDataPacket>() {

        @Override
        public GeneralDataPacket[] newArray(int size) {
            return new GeneralDataPacket[size];
        }

        @Override
        public GeneralDataPacket createFromParcel(Parcel source) {
            return new GeneralDataPacket(source);
        }

    };

    /**
     * Must read in exactly the order writeToParcel writes; adding a field means changing both.
     * Only raw values travel, so the getters' scaling and invalid checks still apply after
     * unparceling.
     */
    private GeneralDataPacket(Parcel source) {
        sequence = source.readInt();
        timestampYear = source.readInt();
        timestampMonth = source.readInt();
        timestampDay = source.readInt();
        timestampTime = source.readInt();
        heartRate = source.readInt();
        respirationRate = source.readInt();
        skinTemperature = source.readInt();
        posture = source.readInt();
        vmu = source.readInt();
        peakAcceleration = source.readInt();
        batteryVoltage = source.readInt();
        breathingWaveAmplitude = source.readInt();
        ecgAmplitude = source.readInt();
        ecgNoise = source.readInt();
        vAccelerationMin = source.readInt();
        vAccelerationPeak = source.readInt();
        lAccelerationMin = source.readInt();
        lAccelerationPeak = source.readInt();
        sAccelerationMin = source.readInt();
        sAccelerationPeak = source.readInt();
        gsr = source.readInt();
        rog = source.readInt();
        buttonWorn = source.readInt();
    }

    /**
     * Fields keep the raw device values and all scaling and invalid handling happens in the
     * getters. Bytes 41-42 and 45-48 are not read, so gsr and rog sit after gaps in the offsets.
     */
    protected GeneralDataPacket(byte[] stream) {
        sequence = StreamReader.read1Byte(stream, 0);
        timestampYear = StreamReader.read2Bytes(stream, 1);
        timestampMonth = StreamReader.read1Byte(stream, 3);
        timestampDay = StreamReader.read1Byte(stream, 4);
        timestampTime = StreamReader.read4Bytes(stream, 5);
        heartRate = StreamReader.read2Bytes(stream, 9);
        respirationRate = StreamReader.read2Bytes(stream, 11);
        skinTemperature = StreamReader.read2Bytes(stream, 13);
        posture = StreamReader.read2Bytes(stream, 15);
        vmu = StreamReader.read2Bytes(stream, 17);
        peakAcceleration = StreamReader.read2Bytes(stream, 19);
        batteryVoltage = StreamReader.read2Bytes(stream, 21);
        breathingWaveAmplitude = StreamReader.read2Bytes(stream, 23);
        ecgAmplitude = StreamReader.read2Bytes(stream, 25);
        ecgNoise = StreamReader.read2Bytes(stream, 27);
        vAccelerationMin = StreamReader.read2Bytes(stream, 29);
        vAccelerationPeak = StreamReader.read2Bytes(stream, 31);
        lAccelerationMin = StreamReader.read2Bytes(stream, 33);
        lAccelerationPeak = StreamReader.read2Bytes(stream, 35);
        sAccelerationMin = StreamReader.read2Bytes(stream, 37);
        sAccelerationPeak = StreamReader.read2Bytes(stream, 39);
        gsr = StreamReader.read2Bytes(stream, 43);
        rog = StreamReader.read2Bytes(stream, 49);
        buttonWorn = StreamReader.read2Bytes(stream, 51);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return sequence number. increases by 1 for every new packet. increases back to 0 after 255 packets
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * @return timestamp as received from the BioHarness 3
     */
    public TimeStamp getTimeStamp() {
        return new TimeStamp(timestampDay, timestampMonth, timestampYear, timestampTime);
    }

    /**
     * @return the current heart rate in beats per minute. {@link GeneralDataPacket#INVALID} if invalid
     */
    public int getHeartRate() {
        // No scaling here; only the 0xFFFF sentinel is mapped to INVALID.
        return heartRate == BIOHARNESS_INVALID_2BYTES ? INVALID : heartRate;
    }

    /**
     * @return the current respiration rate in breaths per minute. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getRespirationRate() {
        // Stored in tenths: raw 152 gives 15.2 breaths per minute.
        return respirationRate == BIOHARNESS_INVALID_2BYTES ? INVALID : respirationRate / 10f;
    }

    /**
     * @return the current skin temperature in degree celsius. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getSkinTemperature() {
        // Compared before sign conversion, because the sentinel is defined on the raw unsigned
        // value.
        if (skinTemperature == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedSkinTemperature = StreamReader.shortUnsignedToSigned(skinTemperature);
        return signedSkinTemperature / 10f;
    }

    /**
     * @return the posture as a signed value.
     * {@link GeneralDataPacket#INVALID} if invalid
     */
    public int getPosture() {
        if (posture == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        return StreamReader.shortUnsignedToSigned(posture);
    }

    /**
     * @return the current vector magnitude unit. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getActivity() {
        // Stored in hundredths: raw 125 gives 1.25.
        return vmu == BIOHARNESS_INVALID_2BYTES ? INVALID : vmu / 100f;
    }

    /**
     * @return the peak acceleration. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getPeakAcceleration() {
        return peakAcceleration == BIOHARNESS_INVALID_2BYTES ? INVALID : peakAcceleration / 100f;
    }

    /**
     * @return the current battery voltage in Volt. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getBatteryVoltage() {
        // Stored in millivolts: raw 4012 gives 4.012 V.
        return batteryVoltage == BIOHARNESS_INVALID_2BYTES ? INVALID : batteryVoltage / 1000f;
    }

    /**
     * @return breathing wave (Z) amplitude. {@link GeneralDataPacket#INVALID} if invalid
     */
    public int getBreathingWaveAmplitude() {
        return breathingWaveAmplitude == BIOHARNESS_INVALID_2BYTES ? INVALID : breathingWaveAmplitude;
    }

    /**
     * @return the peak-to-peak ECG amplitude. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getEcgAmplitude() {
        // Raw value is divided by one million: raw 1500 gives 0.0015.
        return ecgAmplitude == BIOHARNESS_INVALID_2BYTES ? INVALID : ecgAmplitude / 1000000f;
    }

    /**
     * @return the ECG noise level. {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getEcgNoise() {
        return ecgNoise == BIOHARNESS_INVALID_2BYTES ? INVALID : ecgNoise / 1000000f;
    }

    /**
     * @return the minimum acceleration along the vertical axis in g
     * (with 0.01 g/LSB resolution). {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getVAccelerationMin() {
        if (vAccelerationMin == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedVertical = StreamReader.shortUnsignedToSigned(vAccelerationMin);
        // Hundredths of g: a signed value of -25 gives -0.25 g.
        return signedVertical / 100f;
    }

    /**
     * @return the peak acceleration along the vertical axis in g
     * (with 0.01 g/LSB resolution). {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getVAccelerationPeak() {
        if (vAccelerationPeak == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedVertical = StreamReader.shortUnsignedToSigned(vAccelerationPeak);
        return signedVertical / 100f;
    }

    /**
     * @return the minimum acceleration along the sagittal axis in g
     * (with 0.01 g/LSB resolution). {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getSAccelerationMin() {
        if (sAccelerationMin == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedSagittal = StreamReader.shortUnsignedToSigned(sAccelerationMin);
        return signedSagittal / 100f;
    }

    /**
     * @return the peak acceleration along the sagittal axis in g
     * (with 0.01 g/LSB resolution). {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getSAccelerationPeak() {
        if (sAccelerationPeak == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedSagittal = StreamReader.shortUnsignedToSigned(sAccelerationPeak);
        return signedSagittal / 100f;
    }

    /**
     * @return the minimum acceleration along the lateral axis in g
     * (with .01 g/LSB resolution). {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getLAccelerationMin() {
        if (lAccelerationMin == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedLateral = StreamReader.shortUnsignedToSigned(lAccelerationMin);
        return signedLateral / 100f;
    }

    /**
     * @return the peak acceleration along the lateral axis in g
     * (with .01 g/LSB resolution). {@link GeneralDataPacket#INVALID} if invalid
     */
    public float getLAccelerationPeak() {
        if (lAccelerationPeak == BIOHARNESS_INVALID_2BYTES_SIGNED) {
            return INVALID;
        }
        int signedLateral = StreamReader.shortUnsignedToSigned(lAccelerationPeak);
        return signedLateral / 100f;
    }

    /**
     * @return the Galvanic Skin Response. {@link GeneralDataPacket#INVALID} if invalid
     */
    public int getGsr() {
        return gsr == BIOHARNESS_INVALID_2BYTES ? INVALID : gsr;
    }

    /**
     * @return the RoG status: GREEN, ORANGE, RED or INVALID
     */
    public RogStatus getRogStatus() {
        int lightRed = rog & 0b001;
        int lightOrange = rog & 0b010;
        int lightGreen = rog & 0b100;
        if (lightRed == 0b001 && lightOrange == 0 && lightGreen == 0) {
            return RogStatus.GREEN;
        } else if (lightRed == 0 && lightOrange == 0b010 && lightGreen == 0) {
            return RogStatus.ORANGE;
        } else if (lightRed == 0b001 && lightOrange == 0b010 && lightGreen == 0) {
            return RogStatus.RED;
        } else {
            return RogStatus.INVALID;
        }
    }

    /**
     * @return the RoG time, stored above the three status bits
     */
    public int getRogTime() {
        // The status uses the low three bits; shifting them out leaves the time count.
        return rog >> 3;
    }

    /**
     * @return true if the belt is worn, false otherwise
     */
    public boolean isWorn() {
        // buttonWorn packs flags in its high bits (0x8000 worn, 0x4000 button, 0x2000 heart rate
        // signal, 0x1000 external sensors) and the battery level in its low seven bits.
        return (buttonWorn & 0x8000) != 0;
    }

    /**
     * @return true if the button is pressed, false otherwise
     */
    public boolean isButtonPressed() {
        return (buttonWorn & 0x4000) != 0;
    }

    /**
     * @return true if the heart rate signal is acceptable, false otherwise.
     */
    public boolean isHeartRateSignalAcceptable() {
        // Inverted: a set 0x2000 bit means the signal is not acceptable.
        return (buttonWorn & 0x2000) == 0;
    }

    /**
     * @return true if the external sensors are connected, false otherwise
     */
    public boolean areExternalSensorsConnected() {
        return (buttonWorn & 0x1000) != 0;
    }

    /**
     * @return the battery level in percent
     */
    public int getBatteryLevel() {
        // Seven bits allow 0 to 127; nothing here limits the result to 100.
        return buttonWorn & 0x7f;
    }

    /**
     * Order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sequence);
        dest.writeInt(timestampYear);
        dest.writeInt(timestampMonth);
        dest.writeInt(timestampDay);
        dest.writeInt(timestampTime);
        dest.writeInt(heartRate);
        dest.writeInt(respirationRate);
        dest.writeInt(skinTemperature);
        dest.writeInt(posture);
        dest.writeInt(vmu);
        dest.writeInt(peakAcceleration);
        dest.writeInt(batteryVoltage);
        dest.writeInt(breathingWaveAmplitude);
        dest.writeInt(ecgAmplitude);
        dest.writeInt(ecgNoise);
        dest.writeInt(vAccelerationMin);
        dest.writeInt(vAccelerationPeak);
        dest.writeInt(lAccelerationMin);
        dest.writeInt(lAccelerationPeak);
        dest.writeInt(sAccelerationMin);
        dest.writeInt(sAccelerationPeak);
        dest.writeInt(gsr);
        dest.writeInt(rog);
        dest.writeInt(buttonWorn);
    }

    public enum RogStatus {
        INVALID, GREEN, ORANGE, RED
    }

}
