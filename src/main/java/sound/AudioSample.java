package sound;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import utilities.WavRoutines;

/**
 * 
 * A container class for an audio sample. Instances of this class
 * can be created from a WAV file or a URL.
 *  
 * 
 */
public class AudioSample {
	
	/** The class to read the audio bytes */
	AudioInputStream inputStream;
	
	/** Format of the audio sample. */
	public AudioFormat format;
	
	/** The audio samples in raw bytes form */
	byte[] audioBytes;
	
	/** Set TRUE when running in debug mode */
	static final boolean DEBUG = false;
		
	/**	Truncated length of the sample, in samples (not frames, not bytes) */
    int signalCutoff = 0;
    
    /** The duration of the sample in seconds */
	double duration;
	
    /** The audio samples in int form (native PC) */
	int[] displayData = null;

	/** window size and increment */
	int windowSize; int winIncrement;

	private File file;

	private URL url;
    
    /**
     * Creates a new AudioSample from the given URL.
     * 
     * @param url
     * @throws Exception
     */
    public AudioSample(URL url) throws Exception
    {    	
    	inputStream = AudioSystem.getAudioInputStream(url);
		format = inputStream.getFormat();
		signalCutoff = WavRoutines.maxLengthInSamples(inputStream, format); 
		// A fresh stream is opened so that makeAudioBytes starts at the first byte, whatever the
		// length measurement read.
		inputStream = AudioSystem.getAudioInputStream(url);
		this.url = url;
    }
    
    public AudioSample(File file) throws Exception
    {    	
    	this.file = file;
    	inputStream = AudioSystem.getAudioInputStream(file);
		format = inputStream.getFormat();
		signalCutoff = WavRoutines.maxLengthInSamples(inputStream, format); 
		inputStream = AudioSystem.getAudioInputStream(file);
    }

	/**
	 * @return The length of the sample (in samples)
	 */
	public int getSignalSizeInSamples()
	{
		return signalCutoff;
	}
	
	
	/**
	 * Fetches a new AudioInputStream for this sample.
	 * 
	 * @return A new AudioInputStream to access the samples.
	 */
	public AudioInputStream getAudioInputStream()
	{
		AudioInputStream ais;
		try {
			// Each constructor sets only one of file or url, so one branch applies; null means the
			// stream could not be opened.
			if(file != null) ais = AudioSystem.getAudioInputStream(file);
			else if(url != null) ais = AudioSystem.getAudioInputStream(url); 
			else return null;
		} catch(Exception e){ e.printStackTrace(); return null; }
		return ais;
	}

	public String getFileName()
	{
		if(file != null) return file.getAbsolutePath();
		else if(url != null) return url.getFile();
		else return null;
	}
	


	/**
	 * Sets the length of the signal to a multiple of the divisor
	 * @param divisor	The divisor (basically the window size)
	 */
	public void setSignalCutoff(int divisor)
	{
		// Integer division rounds down, e.g. 1000 samples with divisor 256 gives 768. A divisor of
		// zero throws ArithmeticException.
		signalCutoff = (signalCutoff / divisor) * divisor;
	}
	
	/**
	 * Sets the windows increment in samples.
	 * 
	 * @param windowInc		The number of samples to increment by.
	 */
	public void setWindowIncrement(int windowInc)
	{
		this.winIncrement = windowInc;
	}
	
	/**
	 * Sets the window size in samples.
	 * 
	 * @param windowSize		The number of samples in a window.
	 */
	public void setWindowSize(int windowSize)
	{
		this.windowSize = windowSize;
	}	
	
	/**
	 * 
	 * @return	The windows increment in bytes (increment times frame size).
	 */
	public int getFrameIncrement()
	{
		// For example, an increment of 512 with 4-byte frames (16-bit stereo) gives 2048 bytes.
		return winIncrement * format.getFrameSize();
	}

	
	
	/**
	 * Returns the samples in native PC format (ints, little-endian)
	 * 
	 * @return The samples as native ints (PC little-endian order)
	 */
	public int[] getDisplayFormat()
	{
		// The result is cached, so a later setSignalCutoff does not change what is returned.
		if(displayData != null) return displayData;

		// The bytes are read from inputStream only once, and that stream is never reopened here.
		if(audioBytes == null) makeAudioBytes();
		
		
		convertToDisplayFormat();
		
		return displayData;
	}
	
	/**
	 * Reads the entire signal and stores it in a byte[].
	 */
	private void makeAudioBytes()
	{
		// Sized by bytes per sample, not per frame, e.g. 1000 samples at 16 bits gives 2000 bytes.
		int totalSize = signalCutoff * getSizeInBytes();
		try
		{
			audioBytes = new byte[totalSize];
			int readPosition = 0;
			//read the bytes
			//------------------------
			while(readPosition < totalSize)
			{
				int count = inputStream.read(audioBytes, readPosition, (totalSize - readPosition));
				// stop at the end of the stream
				if(count < 0) break;
				readPosition += count;
			}
		}	
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Returns the sample as a byte[] in its natural format. For example, if the source
	 * is a 16-bit WAV, the word values are two bytes per word in the given order.
	 * 
	 * @return	The audio samples as a byte[] in orginal form.
	 */
	public byte[] getAudioBytes()
	{
		return audioBytes;
	}
	
	public int getSizeInBytes()
	{
		// For example, 16 bits gives 2 bytes and 24 bits gives 3.
		return format.getSampleSizeInBits() / 8;
	}
	/**
	 * Returns the number of bytes per second as a floating point number.
	 * 
	 */
	public float getBytesPerSecond()
	{
		//gets the number of bytes per frame (bytes per sample * number of channels) * the number of frames per second.
		return format.getFrameRate() * format.getFrameSize();
	}
	
	
	private void convertToDisplayFormat()
	{
		// For sample sizes other than 8 or 16 bits, every value stays zero.
		displayData = new int[signalCutoff];
		
		if(format.getSampleSizeInBits() == 16)
		{
			if(format.isBigEndian())
			{
				for(int i = 0; i < signalCutoff; i++)
				{
					 byte xl = audioBytes[2*i];
					 byte xr = audioBytes[2*i+1];
					 // The high byte keeps its sign and the low byte is masked, e.g. 0xFF then
					 // 0x38 gives -200.
					 displayData[i] = ((xl << 8) | (0xff & xr));
				}
			}
			else
			{
				for(int i = 0; i < signalCutoff; i++)
				{
					 byte xl = audioBytes[2*i];
					 byte xr = audioBytes[2*i+1];
					 // In little-endian order the second byte is the high one.
					 displayData[i] = ((xr << 8) | (0xff & xl));
				}
			}
		}
		
		else if(format.getSampleSizeInBits() == 8)
		{
			if(format.getEncoding().toString().startsWith("PCM_SIGN"))
			{
				for(int i = 0; i < signalCutoff; i++)
				{
					 byte xl = audioBytes[i];
					 displayData[i] = xl;
				}				
			}
			else
			{
				for(int i = 0; i < signalCutoff; i++)
				{
					 byte xl = audioBytes[i];
					 displayData[i] = ((0xff & xl) - 128);
				}								
			}
		}
	}
    
}
