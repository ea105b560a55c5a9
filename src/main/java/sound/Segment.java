package sound;

import cern.jet.random.engine.DRand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import utilities.Search;

import wavelet.WindowedSegmentation;

/**
 * Holds one segment's frame span, its transition scores to every segment, and a cumulative
 * distribution used to pick the next segment at random.
 */
public class Segment
{
  
  int startFrame;	// start and end frame # of the segment
  int endFrame;

  double m_MiddleTransitions[];
  double m_EndTransitions[];
  double m_StartTransitions[];
  double m_JointTransitions[];
  double m_normalizedTransitions[];
  double normalizedTransitions[];	
  double avgAmplitude;
  double ampDiffs[];
  double length;
  double lengthDiffs[];

  int m_Index; // index of this segment in the consecutive list of all segments
  
  double cdf[];
  double c;
  
  DRand drand;
  WindowedSegmentation separate;
  
  int keep = 10;
  int justPlayed[] = new int[keep];
  
  
  private static final boolean DEBUG = false;
  private static final int DEBUGLEVEL = -1;
  
  boolean graph = false;
  
  FileOutputStream outputStream;
  private File file;
  private String outputString[];
  
  double[] getMiddleTransitions() {
    return m_MiddleTransitions;
  }
  
  double[] getStartTransitions() {
    return m_StartTransitions;
  }

  double[] getEndTransitions() {
    return m_EndTransitions;
  }

  double[] getJointTransitions() {
    return m_JointTransitions;
  }
  
  public void setAmpDiffs (double[] _ampDiffs) {
  	this.ampDiffs = _ampDiffs;
  }
  
  public void setLengthDiffs (double[] _lengthDiffs) {
  	this.lengthDiffs = _lengthDiffs;
  }
  
  public Segment(int _index, WindowedSegmentation _separate) {
  	// set up output file for graphing
	if (graph) {
  		try {
  		  file = new File("normalize");
  		  outputStream = new FileOutputStream(file);
  		}
  		catch(Exception e) {
  		  e.printStackTrace();
  		}
  	}
  	// end graphing stuff
  	// Seeded apart, so segments made within one millisecond draw independently.
  	drand = new DRand (new Random().nextInt());
	m_Index = _index;
  	Arrays.fill(justPlayed, -1); // no segment played yet
  	separate  = _separate;
  	// get and set start and end of this segment
  	endFrame = ((Integer)separate.segments.get(m_Index+1)).intValue();
  	startFrame = ((Integer)separate.segments.get(m_Index)).intValue();
  	
  	// get length
  	int fps = separate.audioSample.signalCutoff/separate.audioSample.winIncrement;
  	int numFrames = endFrame - startFrame;
  	length = (double)numFrames/fps;
  	
  	// get amplitude
  	avgAmplitude = getAvgAmplitude();
  	// getAvgAmplitude returns a total; the division here makes it a per-frame average, and an
  	// empty segment gives NaN.
  	avgAmplitude /= numFrames; // take average amplitude for entire segment to compare to other segments
  	m_StartTransitions = separate.doCompatAtStart(m_Index);
  	m_MiddleTransitions = separate.doCompatAtMiddle(m_Index);	
  	m_EndTransitions = separate.doCompatAtEnd(m_Index);
  	m_JointTransitions = separate.doCompatAtJoints(m_Index);
  	m_normalizedTransitions = new double[m_JointTransitions.length];
  	normalizedTransitions = new double[m_JointTransitions.length];
  	
  	// Sized from the start transitions but filled over the joint-transitions length, so both
  	// arrays must be the same length.
  	cdf = new double[m_StartTransitions.length];
  }
    
  private double getAvgAmplitude () {
    double totalEnergy = 0;
    for (int i = startFrame; i < this.endFrame; i++) {
      totalEnergy += separate.transitions.getAvgEnergy(i);
    }
    
    return totalEnergy;
  }
  /**
   * ampDiffs and lengthDiffs must be set first and be at least as long as the transition arrays.
   */
  public void computeTransitions(double _c,float start, float middle, float end, double[] joints,
  							float jointWeight, float lengthWeight, float ampWeight) {
  	c = _c;
  	// get total weight for normalizing
  	int weight = 0;
  	if (start != 0) {
  		weight++;
  	}
  	if (middle != 0) {
  		weight++;
  	}
  	if (end != 0) {
  		weight++;
  	}
  	if (jointWeight != 0) {
  		weight++;
  	}
  	if (lengthWeight != 0) {
  		weight++;
  	}
  	if (ampWeight != 0) {
  		weight++;
  	}
  	// All factors zero would otherwise divide by zero.
  	if (weight == 0) {
  		weight = 1;
  	} 
	// A zero joint weight skips joint scores entirely; a null joints array uses this segment's own
	// joint scores.
	if (jointWeight == 0) {
  		// do the sum over starts, middles & ends
		for (int i = 0; i < this.normalizedTransitions.length; i++)
	 	{  			
			this.normalizedTransitions[i] = 
				(start*this.m_StartTransitions[i] + middle*this.m_MiddleTransitions[i] + end*this.m_EndTransitions[i])
				+ lengthWeight*lengthDiffs[i] + ampWeight*ampDiffs[i];
  			this.normalizedTransitions[i] /= weight;
 		}
 	}
  	else if (joints == null) {  		
  	
  	
		for (int i = 0; i < this.normalizedTransitions.length; i++)
 		{
  			
			this.normalizedTransitions[i] = 
				(start*this.m_StartTransitions[i] + middle*this.m_MiddleTransitions[i] + end*this.m_EndTransitions[i]
				 + jointWeight*this.m_JointTransitions[i]) + lengthWeight*lengthDiffs[i] + ampWeight*ampDiffs[i];
 			this.normalizedTransitions[i] /= weight;
  		}
	}
 	else { 
		for (int i = 0; i < this.normalizedTransitions.length; i++)
  		{
			this.normalizedTransitions[i] = 
			(start*this.m_StartTransitions[i] + middle*this.m_MiddleTransitions[i] + end*this.m_EndTransitions[i]
  			+ jointWeight*joints[i]) + lengthWeight*lengthDiffs[i] + ampWeight*ampDiffs[i];
  			this.normalizedTransitions[i] /= weight;
  		}
  	}
  	this.normalize(this.normalizedTransitions);
  }
  
  public void computeTransitions(double _c) {
  	c = _c;
	// use the joint transitions only
	for (int i = 0; i < this.normalizedTransitions.length; i++)
	{  			
		this.normalizedTransitions[i] = this.m_JointTransitions[i];
  		
 	}
  	// normalize the samples
  	this.normalize(this.normalizedTransitions);
  }
  
  void normalize(double[] data)
  {
  	 double normalize = 0f;
  	// compute normalizing constant using entropy type formula from the data
		for (int i = 0; i < data.length; i++)  
		{
	  		// Low scores become high weights, and c lifts every weight. A score of 0 gives an
	  		// infinite weight, and scores between -1 and 0 give negative ones.
	  		m_normalizedTransitions[i] = 1f/Math.log(1+data[i])+c;
	  		normalize += m_normalizedTransitions[i]; 
  		}
	  	
		// normalize the data
		double cdfTotal = 0;
		for (int i = 0; i < data.length; i++)	
  		{
  			m_normalizedTransitions[i] /= normalize;
  			cdfTotal += m_normalizedTransitions[i];
  			// Running sum, so the last entry is about 1 and getIndex can pick a segment with a
  			// single uniform draw.
  			cdf[i] = cdfTotal;
  		}
  		
  		// write to text file for graphin'
  		
   		if (graph && m_Index == 40) {
  			String ft = new String();
  			try {
  				double [] tempDist = new double[this.m_normalizedTransitions.length];
  				System.arraycopy(this.m_normalizedTransitions,0,tempDist,0,tempDist.length);
  				Arrays.sort(tempDist);									
				for (int j = 0; j < tempDist.length; j++) {			
		  			ft = tempDist[j] + "\n";
		  			outputStream.write(ft.getBytes());
		  		}				
				
		  		// The stream is closed after one dump, so only the first normalization of segment
		  		// 40 is written.
		  		outputStream.close();
		  		
		  	}
		  	catch(Exception e) {
		  		e.printStackTrace();
		  	}
	  	}
	  	
	  	
  }
  
  // Place <index> in the last spot of the array; shift the entries from position 2 on down by one
  void insertPlayed(int index) {
  	// Slots 0 and 1 are never used; slot keep-1 holds the most recent pick.
  	for (int i = 2; i < keep-1; i++) 
  		justPlayed[i] = justPlayed[i+1];
  	justPlayed[this.keep-1] = index;
  	
  }
  
  int checkPlayed(int index) {
  	// The slot number is the divisor, so the latest pick is divided by 9 and older picks by less.
  	for (int i = 2; i < this.keep; i++) 
  		if (this.justPlayed[i] == index) 
  			return i;
  	return 1; // not recently played: weight is left unchanged
  	
  }
  
  void reNormalize(int justPlayed) {
  	int count = 0;
  	double total = 0;
  	insertPlayed(justPlayed);
  	double normalize = 0f;
  	// compute normalizing constant using entropy type formula from the data
	for (int i = 0; i < this.normalizedTransitions.length; i++)  
	{
  		// Weights are rebuilt from the unpenalized scores each time, so only the current recent
  		// list lowers them.
  		this.m_normalizedTransitions[i] = 1f/Math.log(1+this.normalizedTransitions[i])+c;
  		this.m_normalizedTransitions[i] /= checkPlayed(i);
  		normalize += m_normalizedTransitions[i]; 
  	}
 	
	// normalize the data
	double cdfTotal = 0;
	for (int i = 0; i < this.normalizedTransitions.length; i++)	
	{
		this.m_normalizedTransitions[i] /= normalize;
		cdfTotal += this.m_normalizedTransitions[i];
		cdf[i] = cdfTotal;
	}
  }
  
    
  public int getIndex() {
  	// With fewer than two choices it returns 0 without drawing or updating the recent list.
  	if (this.normalizedTransitions.length < 2) {
  		return 0;
  	}
 
  	int index = 0;
  	
  	// don't play segments right after last played
				
  	// get best segment from those not recently used
  	double nextNum = this.drand.nextDouble();
  	index = Search.binarySearch(cdf,cdf.length,nextNum);
  	// adjust distribution to not include just-used segment in future calculations
 	this.reNormalize(index);
  	return index;
  }
  
}
