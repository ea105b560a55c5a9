package sound;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the sample's audio stream on its own thread; clearing the thread field is the stop signal,
 * checked once per loop pass in run().
 */
public class Playback implements Runnable
{
	SourceDataLine line;
	volatile Thread thread;

	CapturePlayback cap;
	AudioSample audioSample;
	TopButtons topB;

	public Playback (CapturePlayback cap, AudioSample audioSample, TopButtons topB )
	{
		this.topB = topB;
		this.cap = cap;
		this.audioSample = audioSample;
	}

	public void start ()
	{
		cap.samplingGraph.errStr = null;

		thread = new Thread( this );
		thread.setName( "Playback" );
		thread.start();
	}

	public void stop ()
	{
		// run() sees the null on its next pass and leaves the loop, then skips drain so buffered
		// audio is not played out.
		thread = null;
	}

	private void shutDown ( String message )
	{
		// A null message keeps a shown error (start() clears it) but still resets the buttons below.
		if (message != null)
		{
			cap.samplingGraph.errStr = message;
			System.err.println( cap.samplingGraph.errStr );
			cap.samplingGraph.repaint();
		}
		// Guards the button reset so it happens once, even if stop() already cleared the thread.
		if (thread != null)
		{
			thread = null;
			cap.samplingGraph.stop();
			topB.pausB.setEnabled( false );
			topB.playB.setText( "Play" );
		}
	}

	final int bufSize = 16384;

	public void run ()
	{
		// make sure we have something to play
		AudioInputStream audioInputStream = audioSample.getAudioInputStream();
		if ( audioInputStream == null )
		{
			shutDown( "No loaded audio to play back" );
			return;
		}

		DataLine.Info info = new DataLine.Info( SourceDataLine.class, audioSample.format );
		if ( !AudioSystem.isLineSupported( info ) )
		{
			shutDown( "Line matching " + info + " not supported." );
			return;
		}

		// get and open the source data line for playback.

		try
		{
			line = (SourceDataLine) AudioSystem.getLine( info );
			line.open( audioSample.format, bufSize );
		}
		catch (LineUnavailableException ex)
		{
			shutDown( "Unable to open the line: " + ex );
			return;
		}

		// play back the captured audio data
		int frameSize = audioSample.format.getFrameSize();
		// Uses the buffer size the line actually granted, which can differ from bufSize. With
		// 16384 bytes and 4-byte frames this is 16384/8*4 = 8192 bytes per read.
		byte[] data = new byte[(line.getBufferSize()/8) * frameSize];
		int numBytesRead = 0;
		int numBytesWritten = 0;

		// start the source data line
		int offset = 0;
		line.start();

		while (thread != null)
		{
			try
			{
				if ((numBytesRead = audioInputStream.read( data )) == -1)
					break;
					
				numBytesWritten = numBytesRead;
				// A paused line takes part of the data; the rest follows from where it stopped.
				for (offset = 0; numBytesWritten > 0; offset = numBytesRead - numBytesWritten)
					numBytesWritten -= line.write( data, offset, numBytesWritten );
			}
			catch (Exception e)
			{
				shutDown( "Error during playback: " + e );
				break;
			}
		}
		// we reached the end of the stream.
		// let the data play out, then
		// close and exit the thread
		if (thread != null)
		{
			// Drain runs when playback reached the end of the stream, not when stop() ended it.
			line.drain();
		}
		line.stop();
		line.close();
		line = null;
		shutDown( null );
	}

}
