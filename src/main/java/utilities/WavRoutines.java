package utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
   Static helpers for converting, writing and playing sampled audio data.
*/
public class WavRoutines
{
    private final static boolean DEBUG = false;

    /**
     * Reads the largest power-of-two sample count that fits in available(), e.g. 10000 bytes of
     * 16-bit data is 5000 samples, giving 4096. Exits the VM on stream errors.
     */
    public static double[] getPowerOfTwoDoubleData(AudioInputStream ais,
                                                    AudioFormat format)
	{
	    		int available = 0; 
		try {
		     available = ais.available();
		} catch (Exception ex) {
		    ex.printStackTrace();
		    System.exit(1);
		}

		// bytes per SAMPLE
		int bps = format.getSampleSizeInBits()/8;
		int nSamples = (int)Math.pow(2, (int)Math.floor(Math.log(available/bps)/Math.log(2)));

		byte[] buffer = new byte[nSamples * bps];
		try {
		    ais.readNBytes(buffer, 0, nSamples * bps);
		} catch (Exception ex) {
		    ex.printStackTrace();
		    System.exit(1);
		}
		// assume PCM signed, 16-bit, 2 bytes per sample
		double[] dData = new double[nSamples];
		// 8-bit data is unsigned with 128 as zero, 16-bit data is signed; both scale to about
		// -1..1. Any other sample size leaves zeros.
		if (bps == 1) {
		    for (int i=0; i<nSamples; i++) {
			dData[i] = (buffer[i] & 0xff) - 128;
			dData[i] /= 128.0;
		    }
		} else if (bps == 2) {
		    for (int i=0; i<nSamples; i++)
		    {
			// Byte i*2 is the low byte; the short cast restores the sign, so bytes 00 80 give
			// -32768, then -1.0.
			dData[i] = (short)((buffer[i*2 + 1] & 0xff) << 8 | 
				    (buffer[i*2] & 0xff));
			dData[i] /= 32768.0;		    
		    }
		}
		return dData;
	}

    /**
     * Converts arr[i0..iEnd) into dData from index 0 on and returns the sample count, or 0 when
     * dData is too short.
     */
    public static int getDoubleData(byte[] arr, int i0, int iEnd, double[] dData,
									AudioFormat format)
	{
	    // Uses the same 8-bit and 16-bit decoding as getPowerOfTwoDoubleData.
	    int len = iEnd - i0;
		// # bytes per SAMPLE:
		int bytesPerSample = format.getSampleSizeInBits() / 8;

		int nSamples = len / bytesPerSample;
		if (nSamples > dData.length) {
		    System.out.println("WavRoutines.getDoubleData ERROR: dData not big enough! (nSamples = "+ nSamples +", dData = " +   dData.length);
		    return 0;
		}

		// assume PCM signed, 16-bit, 2 bytes per sample
		if (bytesPerSample == 1) {
		    // one byte/sample
		    for (int i=0; i<nSamples; i++) {
			dData[i] = (arr[i + i0] & 0xff) - 128;
			dData[i] /= 128.0;
		    }
		    return nSamples;
		} else if (bytesPerSample == 2) {
		    for (int i=0; i<nSamples; i++) {
			dData[i] = (short)((arr[i*2 + 1 + i0] & 0xff) << 8 | 
						(arr[i*2 + i0] & 0xff));
			dData[i] /= 32768.0;		    
		    }
	    return nSamples;
		}
	    return nSamples;
	}

    /** Return a double array: 
	Sample &amp; channel separation is not implemented!
       */
    public static double[] getDoubleData(byte[] data, AudioFormat format) {
	// # bytes per SAMPLE:
	int bytesPerSample = format.getSampleSizeInBits() / 8;
	int len = data.length;
	int nSamples = len / bytesPerSample;
	double[] dData = new double[nSamples];

	// 1 byte is probably unsigned, 16-bit, signed
	if (bytesPerSample == 1) {
	    for (int i=0; i<nSamples; i++) {
		dData[i] = (data[i] & 0xff) - 128;
		dData[i] /= 128.0;
	    }
	    return dData;
	}

	// assume two byte samples: LSB first
	if (bytesPerSample == 2) {
	    for (int i=0; i<nSamples; i++) {
		dData[i] = (short)((data[i*2 + 1] & 0xff) << 8 | 
			    (data[i*2] & 0xff));
		dData[i] /= 32768.0;		    
	    }
	}
	return dData;
    }

    /**
     * Only the first len bytes of data are converted.
     */
    public static double[] getDoubleData(byte[] data, int len,
										 AudioFormat format)
	{
	// # bytes per SAMPLE:
	int bytesPerSample = format.getSampleSizeInBits() / 8;

	int nSamples = len / bytesPerSample;
	double[] dData = new double[nSamples];

	// 1 byte is probably unsigned, 16-bit, signed
	if (bytesPerSample == 1) {
	    for (int i=0; i<nSamples; i++) {
			dData[i] = (data[i] & 0xff) - 128;
			dData[i] /= 128.0;
	    }
	}

	// assume two byte samples: LSB first
	if (bytesPerSample == 2) {
	    for (int i=0; i<nSamples; i++) {
		dData[i] = (short)((data[i*2 + 1] & 0xff) << 8 | 
			    (data[i*2] & 0xff));
		dData[i] /= 32768.0;		    
	    }
	}
	return dData;
    }
	
    /**
     * Writes 8-bit unsigned samples for an 8-bit format, else 16-bit little-endian ones, and returns
     * nsamples times the format's bytes per sample. The size check only prints; the loop still writes
     * nsamples samples.
     */
    public static int getByteData(double[] dData, int nsamples,
								  byte[] data, AudioFormat format)
	{
	// # bytes needed for nsamples samples
	int bytes = nsamples *  (format.getSampleSizeInBits() / 8);
	
	if (data.length < bytes) {
		System.out.println("WavRoutines.getByteData ERROR: need to process " + bytes + " but only have " + data.length + " space ");
	}
	
	for (int i=0; i<nsamples; i++) {
		// Input is expected in -1..1, e.g. 0.5 becomes 16384; 1.0 is kept at 32767.
		short s = (short)Math.min(dData[i] * 32768.0, 32767.0);
		// 8-bit data is unsigned with 128 as zero, as getDoubleData reads it
		if (format.getSampleSizeInBits() == 8) {
			data[i] = (byte)((s >> 8) + 128);
			continue;
		}
		// assuming LSB first
		byte b = (byte)(s & 0xff); 
		data[i*2] = b;
		data[i*2 + 1] = (byte)((s>>8) & 0xff); 
	}

	return bytes;
    }

    /**
     * Frames times bits per frame over bits per sample: 100 frames of 4-byte stereo 16-bit audio
     * give 200 samples.
     */
    public static int maxLengthInSamples(AudioInputStream ais, AudioFormat format) {
	return (int)(ais.getFrameLength() * format.getFrameSize() * 8
			/ format.getSampleSizeInBits());
    }

    /**
     * Exits the VM if the file cannot be opened or read as audio.
     */
    public static AudioInputStream getAudioInputStream(String fileName) {
	File wavFile = new File(fileName);
	AudioInputStream wavAIS = null;
	try {
	    wavAIS = AudioSystem.getAudioInputStream(wavFile);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    System.exit(1);
	}
	return wavAIS;
    }

	/**
	 * Scales so the largest magnitude becomes 1.0. An all-zero array gives scale Infinity, and the
	 * samples become NaN.
	 */
	public static void normalize(double[] data) {
		double max = 0;
		for (int i=0; i<data.length; i++)
			if (Math.abs(data[i]) > max)
				max = Math.abs(data[i]);
		double scale = 1.0 / max;
		for (int i=0; i<data.length; i++) {
			data[i] *= scale;
		}
	}

	public static void normalizeTo(double[] data, int stuffLen, float gain) {
		// a gain above 1.0 is limited so that the peak does not exceed 1.0
		double max = 0;
		if (gain > 1.0) {
			for (int i=0; i<stuffLen; i++)
				if (Math.abs(data[i]) > max)
					max = Math.abs(data[i]);
			// Gains at or below 1 skip this and are applied as given, e.g. peak 0.25 with gain 8
			// gives gain 4.
			float sm = (1.0f/(float)max);
			if (sm < gain) gain = sm;
		}
		// multiply by gain
		for (int i=0; i<stuffLen; i++) {
			data[i] *= gain;
		}
	}

    /**
     * Writes to out.wav in the working directory; write errors are only printed.
     */
    public static void fileDoubles(double[] data, AudioFormat format) {

	// get bytes
	byte[] bytes = 
	    new byte[(format.getSampleSizeInBits()
					/8) * data.length];
	WavRoutines.getByteData(data, data.length, bytes, format);
	ByteArrayInputStream bais = 
	    new ByteArrayInputStream(bytes);
	// The length is in frames, so the byte count is divided by the frame size.
	AudioInputStream ais = 
	    new AudioInputStream(bais, format, bytes.length/format.getFrameSize());

	try {
	    AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File("out.wav"));
	} catch (IOException ex) {
	    ex.printStackTrace();
	}	
    }

    /**
     * Plays on the default mixer and returns once the line has played all bytes and is closed.
     */
    public static void playDoubles(double[] data, AudioFormat format) {
	Mixer out = AudioSystem.getMixer(null);
	byte[] bytes = 
	    new byte[(format.getSampleSizeInBits()/8) * data.length];
	WavRoutines.getByteData(data, data.length, bytes, format);
	SourceDataLine pipe = null;
	try {
		    pipe=(SourceDataLine)out.getLine(
		    new DataLine.Info(SourceDataLine.class, format));
	    pipe.open(format, pipe.getBufferSize());
	    pipe.start();
	    pipe.write(bytes, 0, bytes.length);
	    pipe.drain();
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (pipe != null) pipe.close();
	}
    }
	

}
