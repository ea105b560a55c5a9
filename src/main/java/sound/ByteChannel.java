package sound;

import cern.jet.random.Normal;
import cern.jet.random.engine.DRand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import utilities.WavRoutines;

import wavelet.WindowedSegmentation;

/**
 * This class is a byte-based model of the Channel class.  It maintains a
 * references to the SourceDataLine, does the playing, cross-fading, pan and gain 
 * shifts.
 */

public class ByteChannel implements LineListener, Runnable {
       
    private Thread soundThread;

    private static final boolean DEBUG = false;


    public SourceDataLine m_line;

     // list of transitions for each window
    public int m_transList[][];

    public volatile boolean keepGoing = false;

    private int bytesPerWindow;

    AudioSample audioSample;
    WindowedSegmentation winSeg;
    
    boolean outToFile=false;
    FileOutputStream outputFile;
    ByteArrayOutputStream byteArray;

    Segment[] segment;
    boolean invNeedsUpdate;
     
    double noise=0.2;// noise chance for Segment.computeTransitions

    public float xFadeWins;   // cross fade length in windows
    int xFadeBytes;       // cross fade length in bytes 

    double mixIn1[];
    double mixIn2[];
    double mixOut[];
    byte bMixOut[];


    float chunkTimeSoFar;// length of time sounding since last getting new segment
    float bytesPerSecond;
    double chunkTime; // when chunkTimeSoFar > chunkTime get new segment
    double chunkVar;
    double period=0;// time period between successive segs
    double periodVar=0;
    
    Normal randPeriod;
    Normal randChunk;
    DRand randEl;// random element
    
    // pan and gain shift start/middle/end values
    float gainS=0;
    float gainM=0;
    float gainE=0;
    float panS=0;
    float panM=0;
    float panE=0;
    
    MyShift panShift; // pan shift controller
    MyShift gainShift; // gain shift controller
    boolean doWalk=false;// use random walk or middle and end times
    RandomWalk randWalk; // random walk controller
    boolean nowPlaying=false;

    int rand; // random segment number
 
    int nBytesWritten;
    int tailStart=0;
    int bodyStart=0;
    
    double inter[];// interpolation
   
    public void setPan(float start, float middle, float end){
	// Maps 0..1 onto the pan range -1..1, so 0.5 is centre.
	panS=start*2-1;
	panM=middle*2-1;
	panE=end*2-1;
    }
 
    public void setGain(float start, float middle, float end){
	
	float offset=0;
	if(gainShift!=null){
	    // Maps 0..1 linearly onto the gain control's minimum..maximum. An offset of 0 leaves the
	    // mapping unchanged.
	    gainS=start*((gainShift.getMaximum()-gainShift.getMinimum())-offset)+gainShift.getMinimum()+offset;
	    gainM=middle*((gainShift.getMaximum()-gainShift.getMinimum())-offset)+gainShift.getMinimum()+offset;
	    gainE=end*((gainShift.getMaximum()-gainShift.getMinimum())-offset)+gainShift.getMinimum()+offset;
	}
	else {// didn't find gain control for some reason scale to values I've found
	    // Maps 0 to -66.1 dB and 1 to 13.9 dB.
	    gainS=start*80-66.1f;
	    gainM=middle*80-66.1f;
	    gainE=end*80-66.1f;
	}
    }
    

   public void init(WindowedSegmentation s, AudioSample a, float newXfadeWins){
  
    Mixer mixer= AudioSystem.getMixer(null);
    audioSample=a;
    winSeg=s;
    m_transList=winSeg.createTransList();
    invNeedsUpdate=true;
    xFadeWins=newXfadeWins;
    bytesPerWindow=audioSample.getSizeInBytes()*WindowedSegmentation.WINDOW;
    bytesPerSecond=audioSample.getBytesPerSecond();
    
    randEl= new DRand(new Date());
    randPeriod= new  Normal(period,periodVar,randEl);
    randChunk= new Normal(chunkTime,chunkVar,randEl);
    
    // One window is 1024 samples, so with 2-byte samples and xFadeWins 0.5, bytesPerWindow is 2048
    // and xFadeBytes is 1024.
    xFadeBytes=(int)(xFadeWins*bytesPerWindow);

    try{
	m_line=(SourceDataLine) mixer.getLine(new DataLine.Info(SourceDataLine.class,audioSample.format));
	// SourceDataLine.write blocks while this buffer is full, which paces the sound thread to
	// playback.
	m_line.open(audioSample.format,m_line.getBufferSize());
    } catch (Exception e){e.printStackTrace();}
    

    panShift=new MyShift(m_line, FloatControl.Type.PAN);
    gainShift=new MyShift(m_line, FloatControl.Type.MASTER_GAIN);

    // The mix buffers hold 1024*xFadeWins samples, so bMixOut's length matches xFadeBytes up to
    // rounding (512 doubles, 1024 bytes in the example above).
    mixOut= new double[(int)(WindowedSegmentation.WINDOW*xFadeWins)];
    mixIn1= new double[(int)(WindowedSegmentation.WINDOW*xFadeWins)];
    mixIn2= new double[(int)(WindowedSegmentation.WINDOW*xFadeWins)];
    bMixOut= new byte[mixOut.length*a.getSizeInBytes()];
    
    m_line.addLineListener(this);
    m_line.start();

    randWalk= new RandomWalk();

  }

  // constructor with default chunk time and period
 public ByteChannel(WindowedSegmentation s, AudioSample a, float newXfadeWins){

    chunkTime=1;
    chunkVar=0;
    period=1;
    periodVar=0;
    
    init(s,a,newXfadeWins);
 }


  // constructor which accepts parameters for control shifts
   public ByteChannel(WindowedSegmentation s, AudioSample a, float newXfadeWins, float newPeriod, float newPeriodVar, float newChunkTime, float newChunkVar){

    chunkTime=newChunkTime;
    chunkVar=newChunkVar;
    period=newPeriod;
    periodVar=newPeriodVar;

    init(s,a,newXfadeWins);
   }



public void initializeFile(String newfilename){
	
	try{
	    // Output is collected in byteArray and written only in endOfSoundFile, where the total
	    // length sets the frame count.
	    outputFile=new FileOutputStream(newfilename+".wav");
	    byteArray=new ByteArrayOutputStream();
	}catch(Exception e){
	    e.printStackTrace();
	}
	
    }
    
    public float calcChunkTime(int b0, int b1){

	// For example, 88200 bytes at 44100 bytes per second gives 2.0 seconds.
	return (float) (b1-b0)/bytesPerSecond;
    }

    public void updateChunkTime(int b0, int b1){
	chunkTimeSoFar+=calcChunkTime(b0,b1);
    }

    public void setChunkTime(float time, float var){
	chunkTime=time; chunkVar=var;
	randChunk.setState(chunkTime,chunkVar);
    }

    public void setPeriod(float time, float var){
	period=time; periodVar=var;
	randPeriod.setState(period,periodVar);
    }

    public void getFirstSeg(int rand){
	try {
	    // The first window is written without a fade-in, up to the start of its tail.
	    tailStart=m_transList[rand][0]+m_transList[rand][1]-xFadeBytes;
	    
	    nBytesWritten=m_line.write(audioSample.audioBytes,m_transList[rand][0],m_transList[rand][1]-xFadeBytes);
	    chunkTimeSoFar=calcChunkTime(m_transList[rand][0],tailStart);
	    chunkTime=Math.abs(this.randChunk.nextDouble());
	    period=Math.abs(this.randPeriod.nextDouble());
	}catch(Exception e){e.printStackTrace();}
	
    }
    

    private void writeXBytes(byte[] b, int off, int len){
	try {
	    nBytesWritten=m_line.write(b,off,len);
		    
	}catch(Exception e){e.printStackTrace();}
    }

    public void playByteSegment(byte[] segment1, byte[] segment2){

	// The first and last xFadeBytes of segment2 are not written as plain data. The head goes into
	// the fade and the tail is kept for the next one.
	int seg2Len=segment2.length-xFadeBytes;
	int seg2Start=xFadeBytes;

	int seg1Start=segment1.length-xFadeBytes;

	try {
	    
	    mixBytes(segment1,seg1Start,xFadeBytes,segment2,seg2Start,xFadeBytes);
		    
	    writeXBytes(bMixOut,0,bMixOut.length); 

	    // Writes length-2*xFadeBytes bytes. For example, length 10000 and xFadeBytes 1000 writes
	    // bytes 1000..8999.
	    nBytesWritten=m_line.write(segment2,seg2Start,seg2Len-seg2Start);
		    
	}catch(Exception e){e.printStackTrace();}

	if(outToFile){
	    try{
		byteArray.write(bMixOut,0,bMixOut.length);
		byteArray.write(segment2,seg2Start,seg2Len-seg2Start);
	    }catch(Exception e){e.printStackTrace();}}

    }

    public void playOneSegment(int oldWin,int newWin){

	int start=m_transList[newWin][0];
	int end=m_transList[newWin][0]+m_transList[newWin][1]-xFadeBytes;
	int oldEnd=m_transList[oldWin][0]+m_transList[oldWin][1]-xFadeBytes;

	

	
	// Adjacent windows continue contiguously, so no cross-fade is mixed.
	if(newWin==oldWin+1){
	    
	    try{
		nBytesWritten=m_line.write(audioSample.audioBytes,start-xFadeBytes,end-start+xFadeBytes);
		}catch(Exception e){e.printStackTrace();}

		if(outToFile){
		    try{
			byteArray.write(audioSample.audioBytes,start-xFadeBytes,end-start+xFadeBytes);
		    }catch(Exception e){e.printStackTrace();}}


	      }
	

	else {

	    try {
		
		mixBytes(audioSample.audioBytes,oldEnd,xFadeBytes,audioSample.audioBytes,start,xFadeBytes);
		
		writeXBytes(bMixOut,0,bMixOut.length); 

		nBytesWritten=m_line.write(audioSample.audioBytes,start+xFadeBytes,end-start-xFadeBytes);
		
	    }catch(Exception e){e.printStackTrace();}

	    if(outToFile){
		try{
		    byteArray.write(bMixOut,0,bMixOut.length);
		    byteArray.write(audioSample.audioBytes,start+xFadeBytes,end-start-xFadeBytes);
		}catch(Exception e){e.printStackTrace();}}

	}


    } 


       public void playOneSegment(byte[] sig){

	   // All but the last xFadeBytes are written, leaving the tail for a later fade.
	   int len=sig.length-xFadeBytes;

	   try{
	       nBytesWritten=m_line.write(sig,0,len);
	   }catch(Exception e){e.printStackTrace();}
	   
	   if(outToFile){
	       try{
		   byteArray.write(sig,0,len);
	       }catch(Exception e){e.printStackTrace();}}
    } 


    public void endOfSoundFile(){
	try{
	    System.out.println("close file");
	    System.out.println("There are "+byteArray.size()+" bytes in byteArray");
	    int len=byteArray.size();
	    
	  
	    ByteArrayInputStream bais=new ByteArrayInputStream(byteArray.toByteArray());
	    
	    
	    System.out.println("There are "+bais.available()+" bytes in bais");

	     // convert ByteArrayInputStream to AudioInputStream for writing
	    AudioInputStream inStream=new AudioInputStream(bais,audioSample.format, len/audioSample.format.getFrameSize());
	    System.out.println("There are "+inStream.available()+" bytes in this Audioinputstream");

	    try{
	    nBytesWritten=AudioSystem.write(inStream,AudioFileFormat.Type.WAVE,outputFile);
	    }finally{
	    outputFile.close();
	    }
	}catch(IOException e){
	    e.printStackTrace();
	}
    }
   



       // runs on the sound thread created in startSound(); keeps picking the next
       // segment and cross-fading into it until keepGoing is cleared

    public void run(){
	
	// One Segment is built per entry except the last.
	int length= winSeg.segments.size()-1;

	if(invNeedsUpdate){
	    System.out.println( "creating "+length+" segments");
	    segment = new Segment[length];
	    for(int i=0;i<length; i++){
		 segment[i] = new Segment( i, winSeg);
		 segment[i].computeTransitions(noise);
	    }
	    
	    invNeedsUpdate=false;
	}
	// Rounding gives the first and last index half the chance of the others.
	rand=(int)Math.rint(Math.random()*(m_transList.length-1));
	getFirstSeg(rand);
	
	int listLen;


	while(keepGoing){

	    try {// so it won't quit if list size changes during execution

		listLen=winSeg.segments.size()-1;

		    // invNeedsUpdate is set by updateTransList. The old index may no longer be valid, so a
		    // new random start is picked.
		    if(invNeedsUpdate){
			
			segment = new Segment[listLen];
			for(int i=0;i<listLen; i++){
			    segment[i] = new Segment( i, winSeg);
			    segment[i].computeTransitions(noise);
			}
			invNeedsUpdate=false;
			rand=(int)Math.rint(Math.random()*(m_transList.length-1));
		    }


		    else {rand=segment[rand].getIndex();}
		    
		    // Fades the held-back tail of the previous window into the head of the new window.
		    mixBytes(audioSample.audioBytes,tailStart,xFadeBytes,
			     audioSample.audioBytes,m_transList[rand][0],xFadeBytes);
		    bodyStart=m_transList[rand][0]+xFadeBytes;
		    writeXBytes(bMixOut,0,bMixOut.length);
		    
		    // The last xFadeBytes of this window are held back for the next cross-fade.
		    tailStart=m_transList[rand][0]+m_transList[rand][1]-xFadeBytes;
			
		    
		    // A window shorter than two fades has no body, so nothing more is written and
		    // chunkTimeSoFar does not advance.
		    if(bodyStart<tailStart){
			try{
			    updateChunkTime(bodyStart,tailStart);
			    nBytesWritten=m_line.write(audioSample.audioBytes,bodyStart,tailStart-bodyStart);
			}catch(Exception e){e.printStackTrace();break;}
			
			if(outToFile){
			    try{
				byteArray.write(bMixOut,0,bMixOut.length);
				byteArray.write(audioSample.audioBytes,bodyStart,tailStart-bodyStart);
			    }catch(Exception e){e.printStackTrace();}}
		    }
			
		    if(chunkTimeSoFar>=chunkTime){
			
			try{
			    // Writing pauses only for the part of the period not already spent sounding. For
			    // example, period 1.5 and chunkTimeSoFar 1.0 give a 500 ms sleep.
			    if(period>chunkTimeSoFar)
				Thread.sleep((long)((period-chunkTimeSoFar)*1000));
			}catch(InterruptedException e){e.printStackTrace();}
			
			chunkTimeSoFar=0.0f;
			// A Normal draw can be negative, so its magnitude is used. With variance 0 every draw
			// equals the mean.
			chunkTime=Math.abs(this.randChunk.nextDouble());
			period=Math.abs(this.randPeriod.nextDouble());
			
			// Equal start, middle and end values set the control once instead of running a shift.
			if(gainS==gainM && gainM==gainE)
			    gainShift.setControl(gainE);			    		    
			else
			    gainShift.shiftControl(gainS,gainM,gainE,(float)chunkTime);
			
			if(doWalk){
			    System.out.println("do walk");
			    panShift.setControl(randWalk.next(chunkTime));
			}
			else{
			    
			    if((panS==panM)&&(panM==panE)){
				panShift.setControl(panE);
			    }
			    else{
				panShift.shiftControl(panS,panM,panE,(float)chunkTime);}
			}
			
		    }
			
		    
	    }
	    catch(ArrayIndexOutOfBoundsException e){
	    }
	    }// end while(keepGoing)
	if(outToFile)
	    endOfSoundFile();

    }

public void updateTransList(){
	   m_transList=winSeg.createTransList();
	   // Makes run rebuild the segments on its next pass.
	   invNeedsUpdate=true;
     }


    /**
     * The fade length is fixed by the buffer sizes, and the result always fills all of bMixOut.
     */
    void mixBytes(byte[] a, int aOff, int aLen,
     byte[] b, int bOff, int bLen){
 	 // decode both byte ranges to doubles
	WavRoutines.getDoubleData(a,aOff,aOff+aLen,mixIn1,audioSample.format);
	WavRoutines.getDoubleData(b,bOff,bOff+bLen,mixIn2,audioSample.format);

	mix(mixIn1,0,mixIn1.length,mixIn2,0,mixIn2.length,mixOut);

        WavRoutines.getByteData(mixOut,mixOut.length,bMixOut,audioSample.format);


    }

    public void mix(double[] in1, int off1, int len1,
		    double[] in2, int off2, int len2, double[] out){

	double accum; 

	// Linear cross-fade. With out.length 4, in2 gets weights 0, 0.25, 0.5 and 0.75, so in2 never
	// reaches full weight inside the fade.
	double dt=1.0/out.length;
	accum=0.0;//init interpolation fraction
	// The loop runs out.length times, so in1 and in2 need at least that many values past their
	// offsets.
	for (int i=0;i<out.length; i++){
	    
	    out[i]=(1-accum)*in1[off1+i]+accum*in2[off2+i];
	    accum+=dt;
	}

    }


    /**
       Listener to implement for objects that need to
       be informed of changes in a line.  The only event
       this interface can indicate is a state change
       in the line.
       @see Line
    */
    public void update(LineEvent event){

    }

    public void startChannel(){

	m_line.start();
    }
    
    public void startSound(){
		
	soundThread= new Thread(this,"soundThread");
	// Daemon, so the running sound thread does not keep the JVM alive.
	soundThread.setDaemon(true);
	soundThread.setPriority(Thread.MAX_PRIORITY-1);
	
	keepGoing=true;
	panShift.cancelAll=false;
	gainShift.cancelAll=false;
	// The flags are set before the thread starts, so its first pass sees them.
	soundThread.start();
	    
    }

    
    public void stopSound(){
	System.out.println("bc.stop sound");
	soundThread=null;
	// The loop ends only after its current pass. cancelAll stops any running pan and gain shifts;
	// their timers are also ended here, as a timer with no shift ticking never reads cancelAll.
	keepGoing=false;
	panShift.cancelAll=true;
	gainShift.cancelAll=true;
	panShift.timer.cancel();
	gainShift.timer.cancel();
    }

}
