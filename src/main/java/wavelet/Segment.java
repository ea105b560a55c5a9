package wavelet;

import dataStructures.TwoDim;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents a segment of an audio file.  It holds the start and end time that the segment
 * cuts out of the whole audio file, as well as methods for storing and returning a the segments in
 * a speaker's audio that overlap with the current one and segments which are close matches for the 
 * current segment.
 */
public class Segment {
	
	/**
	 * a list of segments from other utterances that match closeley with this segment.  Stores start
	 * and end time in a TwoDim, just like startWin and endWin
	 */
	public List otherSegs;
	/**
	 * An array of TwoDim that is used in order to make a List of TwoDim with primative input arguments
	 */
	public TwoDim[] oSeg;
	
	int startSample;
	int endSample;
	//the number of samples per window, set during construction
	static int samplesPerWindow;
	//the number of bytes per sample, set during construction so that conversions can be made easily
	static int bytesPerSample;
	/**the start window of the start time of the segment (if the file is mono)*/
	public int startWin;
	/**the end window of the end of the segment (if the file is mono)*/
	public int endWin;
	
	/**
	 * Constructor, give the bounding time values along with information on samples per window and bytes per sample
	 * @param startWin
	 * @param endWin
	 * @param spw samples per window, stored in this class
	 * @param bps bytes per sample, stored in this class
	 */
	public Segment(int startWin , int endWin, int spw, int bps ) {
		this.startWin = startWin;
		this.endWin = endWin;
		// These fields are static, so every new Segment replaces samplesPerWindow and
		// bytesPerSample for all existing segments.
		this.samplesPerWindow = spw;
		this.bytesPerSample = bps;
	}
	/**
	 * Initializes the oSeg array and the otherSegs List
	 */
	public void setOtherSegs(int size){
		oSeg = new TwoDim[size];
		for( int i = 0; i< size; i++){
			oSeg[i] = new TwoDim();
		}
		// Arrays.asList gives a fixed-size list backed by oSeg. Changes through either one show in
		// both, and add or remove throws UnsupportedOperationException.
		otherSegs = Arrays.asList(oSeg);
	}
	/** @return the start byte via the window number
	 */
	public int startByte(){
		// Example: startWin 3, 512 samples per window and 2 bytes per sample give byte 3072.
		return startWin * samplesPerWindow * bytesPerSample;
	}
	/** @return the last used byte by the segment via the window number
	 * 
	 */
	public int endByte(){
		// Same scaling as startByte, so this points at the first byte of window endWin.
		return endWin * samplesPerWindow * bytesPerSample;
	}
	/**
	 * @return start sample
	 */
	public int startSample(){
		return startWin * samplesPerWindow;
	}
	/**
	 * @return the end sample 
	 */
	public int endSample(){
		return endWin * samplesPerWindow;
	}
		
}
