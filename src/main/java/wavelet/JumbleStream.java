/*
 * Plays a sound repeatedly re-jumbled, alternating between two byte buffers. main builds the
 * Mallat tree with the Coiflet 6 filter, prepares two jumbled trees and fills buffer 0 itself. It
 * then starts a JumbleThread that regenerates whichever buffer bfm reports empty. main plays the
 * buffers in turn, zeroing and releasing each one it no longer needs, with both threads
 * coordinating through bfm's empty, full and played state.
 */
package wavelet;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

// does the Jumble "in real time"
public class JumbleStream {
    
    /**
     * Compile-time switch for the short trace prints in the playback loop.
     */
    static final boolean DEBUG = true;
    
    Wavelet wTree;
    /**
     * Two playback buffers, filled by JumbleThread and read by main.
     */
    byte[][] byteArray = new byte[2][];
    BufferManagement bfm = new BufferManagement();
    
    public static void main(String args[])
    {
        JumbleStream jStream = new JumbleStream();
        
        int mainIndx = 0;
        
        

    	if(args.length < 2){
    	    System.out.println("JumbleStream: usage:");
    	    System.out.println("\tjava JumbleStream <soundfile> <percent Error>");
            System.exit(1);
    	}	

	AudioInputStream  stream= null;
	String path = args[0];
	File soundFile = new File(path);
	float perc = (new Float(args[1])).floatValue();
	System.out.println("perc: " + perc);

    	try {	
    	    stream = AudioSystem.getAudioInputStream(soundFile);
	}
	catch (Exception ex )
	{ 
    	    ex.printStackTrace();
	    System.exit(1);
	} 
	
	AudioFormat  format = stream.getFormat();
        
        
	// build the wavelet tree
	Wavelet mainTree = new Wavelet(stream);
        // create the mallat tree (an array)
        double[] mtree = mainTree.mallatTree(WaveletFilter.wfltrCoiflet_6);
        Jumble jumble = new Jumble(mtree, mainTree, WaveletFilter.wfltrCoiflet_6, format);
        // Two trees, so each buffer has its own vtree row for the thread to rebuild.
        jumble.jumbleTree(mainTree.depthT, perc,2);
        

        jumble.buildTree(0, jumble.vtree);
        double[] inverse = mainTree.inverseMallatTree(WaveletFilter.wfltrCoiflet_6, jumble.vtree[0]);
        jStream.byteArray[0] = mainTree.getByteData(inverse);
        // Same length as buffer 0, since the thread writes into this array in place instead of
        // replacing it.
        jStream.byteArray[1] = new byte[jStream.byteArray[0].length];
        
	
        
        // Buffer 1 is handed to the thread first, and bufPlayed 0 makes the first loop pass play
        // buffer 1; wTree is set before the thread starts because the thread converts samples
        // through it.
        jStream.bfm.setBufEmpty(1);
        jStream.bfm.bufPlayed = 0;
        jStream.wTree = mainTree;
        
        JumbleThread jThread = new JumbleThread(jumble, jStream);
        // Daemon, so the endless refill loop does not keep the JVM alive after main returns.
        jThread.setDaemon(true);
        jThread.start();

        
    	SourceDataLine line = null;
    	DataLine.Info info = new DataLine.Info(SourceDataLine.class,format);
		try {
		    line = (SourceDataLine) AudioSystem.getLine(info);
	            line.open(format, line.getBufferSize());
	        }
	        catch (LineUnavailableException ex)
	        {
		    ex.printStackTrace();
		    System.exit(1);
		}
		catch (Exception ex )
		{
		    ex.printStackTrace();
		    System.exit(1);
		}

		line.start();
                
                // write to the stream
		    try {
                        // Written without drain, so the loop can move on to buffer 1 once this one
                        // is queued.
                        int len = line.write(jStream.byteArray[0], 0, jStream.byteArray[0].length);
                        System.out.println("wrote " + len + "bytes");
                        if (len != jStream.byteArray[0].length) System.out.println("buffer write doesn't match!");
                        
		    }
		    catch (Exception ex )
		    {
			ex.printStackTrace();
			System.exit(1);
		    }
	
	// now to the checking code
        while(mainIndx < 10){
        // Each pass plays one buffer and flips bufPlayed, so passes alternate between the two; ten
        // passes follow the first write.
        if(jStream.bfm.bufPlayed == 1){
            if(DEBUG)System.out.println("bfm.played = 1");
            // clear out the other buffer
            for(int i = 0; i < jStream.byteArray[1].length; i++)jStream.byteArray[1][i] = 0;
                try {
                        // Write sound to driver
                        if(DEBUG)System.out.println("1");

                        // Takes read access to buffer 0 from bfm before sending it to the line.
                        jStream.bfm.obtainReadBuffer(0);
                        
                        if(DEBUG)System.out.println("2");
                        if(DEBUG)System.out.println("4");
                        int len = line.write(jStream.byteArray[0], 0, jStream.byteArray[0].length);
                        System.out.println("wrote " + len + "bytes");
                        // drain waits until this buffer has finished playing before the other is
                        // released.
                        line.drain();
                        if(DEBUG)System.out.println("5");
                        // A short write ends the program with status 0.
                        if (len != jStream.byteArray[0].length){
                            System.out.println("buffer write doesn't match!");
                            System.exit(0);
                        }
                        // Releases buffer 1, zeroed above, for regeneration, then flips bufPlayed
                        // so the next pass plays the other buffer.
                        jStream.bfm.setBufEmpty(1);
                        System.out.println("setbufempty 1");
                        jStream.bfm.setBufPlayed(0);
                } catch (Exception ex) {
                        ex.printStackTrace();
                        System.exit(1);
                }
                mainIndx++;
          } else
          if(jStream.bfm.bufPlayed == 0){
                if(DEBUG)System.out.println("bfm.played = 0");
                // clear out buffer 0
                for(int i = 0; i < jStream.byteArray[0].length; i++)jStream.byteArray[0][i] = 0;
                try {
                    // Write sound to driver
                    jStream.bfm.obtainReadBuffer(1);
                    if(DEBUG)System.out.println("1b");
                    if(DEBUG)System.out.println("play 1");
                    int len = line.write(jStream.byteArray[1], 0, jStream.byteArray[1].length);
                    System.out.println("wrote " + len + "bytes");
                    line.drain();
                    if(DEBUG)System.out.println("2b");

                    if (len != jStream.byteArray[1].length){
                        System.out.println("buffer write doesn't match!");
                        System.exit(0);
                    }
                    jStream.bfm.setBufEmpty(0);
                    if(DEBUG)System.out.println("3b");
                    jStream.bfm.setBufPlayed(1);
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.exit(1);
                }
                mainIndx++;
            }
        }

	return;
    }
}
