/*
 * Plays a short stretch of each of two sound files, one after the other, and logs which played
 * first. The constructor opens both files and reads each whole into a byte array. It also opens
 * and starts one SourceDataLine per file on the default mixer, so playABit and finish can be
 * called right away. playABit picks a random, frame-aligned four-second window in each clip and
 * logs the order. It writes one window, waits, then writes the other. finish lets both lines play
 * out and closes lines and streams.
 */
package sound;

import cern.jet.random.engine.DRand;

import java.io.File;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays a bit of each of two sound files one after the other and logs the order.
 */

public class PlayTwo  {

	
	private static boolean DEBUG = true;
	
	/**
	 * The pause between the two clips, in milliseconds. It begins when the first write returns,
	 * which is once its bytes are in the line's buffer.
	 */
	int m_waitTime = 5000;
	
	/**
	 * The window length in bytes is duration times bytes per second. For example, 16-bit stereo at
	 * 44100 Hz is 4 * 44100 = 176400 bytes per second, giving 705600 bytes.
	 */
	private static float duration = 4.0f;// in seconds.

	public SourceDataLine m_line1;
	public SourceDataLine m_line2;


	File audioFile,audioFile2;
	AudioInputStream audioInputStream = null;
	AudioInputStream audioInputStream2 = null;	
	AudioFormat audioFormat,audioFormat2;
	float bytesPerSecond, bytesPerSecond2;
	int total_duration_bytes1,total_duration_bytes2, duration_bytes, duration_bytes2;
	DRand drand = new DRand(new Date());
	Archiver ar;
	byte [] clip1,clip2;

	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("PlayTwo: usage:");
			System.out.println("\tjava PlayTwo <logname> <soundfile1> <soundfile2> ");
			System.exit(1);
		}
		Archiver ar = new Archiver(args[0]);
		PlayTwo pt = new PlayTwo(ar,args[1], args[2]);
		pt.ar.writeInto("Testing\n");
		pt.playABit(true);
		pt.ar.writeResult();
		pt.finish();
		ar.finish();
		return;	
	}
	
	// chops off avalue which isn't an even multiple of the number supplied
	public int  chop(int num, int chopBy) {
		System.out.println("got: "+num+" round to: "+Math.floor(num/chopBy)*chopBy);
		return (int)Math.floor(num/chopBy)*chopBy;		
	}
	
	public PlayTwo(Archiver ar,String fileName, String fileName2) {
		this.ar = ar;//set up a copy of the archiver.
		setupAudioStream(fileName, fileName2);
	}
	
	// plays a randomly placed bit of each of the two samples,
	// in the given order, with a pause between them
	public void playABit(boolean playInOrder) {
		System.out.println("duration bytes: "+duration_bytes);
		float f = drand.nextFloat();   
		System.out.println("start: "+f);
		// The start is a uniform fraction of the room left after the window, then aligned to a
		// whole frame so no sample is split. For example, 1000000 total bytes, a 705600-byte
		// window, f = 0.5 and 4-byte frames give 147200.
		int startByte1 = 
			chop((int)(f*(total_duration_bytes1-duration_bytes)),
					audioFormat.getFrameSize());
		float f2 = drand.nextFloat();
		int startByte2 = 
			chop((int)(f2*(total_duration_bytes2-duration_bytes2)), 
					audioFormat2.getFrameSize());
		// The order is logged before anything plays.
		ar.writeOrder(playInOrder);
		if (playInOrder) {
			System.out.println("play inorder");
			// play sample1
			writeClipToLine
			(clip1,startByte1,duration_bytes,m_line1);
			try {
				Thread.sleep(m_waitTime);
			} catch (InterruptedException ie) {
			}
			// play sample2
			writeClipToLine
			(clip2,startByte2,duration_bytes2,m_line2);
		}
		else {
			System.out.println("play out order");
			// play sample2
			writeClipToLine
			(clip2,startByte2,duration_bytes2,m_line2);
			try {
				Thread.sleep(m_waitTime);
			} catch (InterruptedException ie) {
			}
			// play sample1
			writeClipToLine
			(clip1,startByte1,duration_bytes,m_line1);
		}
		
		return;

	}
	
	private void setupAudioStream(String fileName, String fileName2) {			
		audioFile = new File(fileName);
		audioFile2 = new File(fileName2);
		if (DEBUG) 
			System.out.println("Trying to open streams: "+fileName+" and "+fileName2);
		try {
			audioInputStream = AudioSystem.getAudioInputStream(audioFile);
			audioInputStream2 = AudioSystem.getAudioInputStream(audioFile2);
		
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		audioFormat = audioInputStream.getFormat();
		audioFormat2 = audioInputStream2.getFormat();
		
		if (audioInputStream != null && audioInputStream2!= null) {
			// record how long the file data is
			bytesPerSecond =
				audioFormat.getFrameSize()*audioFormat.getFrameRate();
			bytesPerSecond2 =
				audioFormat2.getFrameSize()*audioFormat2.getFrameRate();
			// The file length in bytes is its frame count times the frame size, cast to int.
			total_duration_bytes1 = (int)
					(audioInputStream.getFrameLength()*audioFormat.getFrameSize());
						total_duration_bytes2 = (int)
					(audioInputStream2.getFrameLength()*audioFormat2.getFrameSize());
			duration_bytes = (int)(duration*bytesPerSecond);
			duration_bytes2 = (int)(duration*bytesPerSecond2);
			ar.writeInto("duration of total sample: "+total_duration_bytes1/bytesPerSecond+" and "+total_duration_bytes2/bytesPerSecond2+"\n");
			System.out.println("duration of total sample: "+total_duration_bytes1/bytesPerSecond+" and "+total_duration_bytes2/bytesPerSecond2+"\n");
			System.out.println("bytesPerSecond: "+bytesPerSecond);
			// Passing null asks AudioSystem for the default mixer.
			Mixer mixer = AudioSystem.getMixer(null);
			
			try {
				m_line1 = (SourceDataLine)
				mixer.getLine(new DataLine.Info(SourceDataLine.class, audioFormat));
				// Each line is opened with its own current buffer size and started at once, so
				// later writes are heard as soon as they are queued.
				m_line1.open(audioFormat, m_line1.getBufferSize());
				m_line1.start();
				m_line2 = (SourceDataLine)
				mixer.getLine(new DataLine.Info(SourceDataLine.class, audioFormat2));
				m_line2.open(audioFormat2, m_line2.getBufferSize());
				m_line2.start();
				
			}
			catch (Exception ex) { ex.printStackTrace(); System.exit(1); }
			// pull both samples in, so that we later get to them.
			
			clip1 = new byte[total_duration_bytes1];
			clip2 = new byte[total_duration_bytes2];

			try {// this is where I pull them in
				// Reads each file whole; the returned count is only logged.
				int cnt = audioInputStream.readNBytes(clip1,0,total_duration_bytes1);
				System.out.println("read "+cnt+" into clip1");
				cnt = audioInputStream2.readNBytes(clip2,0,total_duration_bytes2);
				System.out.println("read "+cnt+" into clip2");
			}
			catch (Exception ex) {
				ex.printStackTrace();
				System.exit(1);
			}
		}	
		else System.out.println("Warning: Can't open soundfiles");
	
		return ;
	}
	
	/**
	 * Lets both lines play out, then closes them and the streams.
	 */
	public void finish() {
		if (DEBUG)
			System.out.println("PlayTwo.main(): before close");
		// drain waits until the queued audio has played, so closing does not cut off the last
		// clip.
		m_line1.drain();
		m_line1.close();
		m_line2.drain();
		m_line2.close();
		try {
			audioInputStream.close();
			audioInputStream2.close();
		} catch (Exception ex) { ex.printStackTrace(); }

		return;
	}
	
	
	
	/**
	 * A single write is made, and nWritten is still 0 when it is used, so the full duration is
	 * requested. Because SourceDataLine.write blocks until its bytes are taken, one call covers
	 * the window. If the write throws, for instance when the start is negative because a file is
	 * shorter than the window, the log gets " not played".
	 */
	private void writeClipToLine(byte [] clip, int start, int duration, SourceDataLine m_line) {
		int nBytesWritten = 0, nWritten = 0;
		try {
			System.out.println("write "+" start "+start+" duration "+(duration-nWritten));
			nWritten = (m_line.write(clip, start, duration-nWritten));
			nBytesWritten += nWritten;
		} catch (Exception ex) { ex.printStackTrace(); ar.writeInto(" not played "); }

		if (DEBUG)
			System.out.println("PlayTwo.writeClipToLine(): written to SourceDataLine (bytes): " + nBytesWritten);
		
		return;
	}

}
