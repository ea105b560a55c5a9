package wavelet;

import java.io.Serializable;

public class Transitions implements Serializable {
	public double trans[];
	//for storing the energy of each subband in each frame
	double[][] energies;
	//for holding the average energy per frame
	double[] avgEnergies;
	//for holding the average amplitude per frame
	double[] avgAmp;

	//for holding the minimum and maximum transition values for later use in graphing and scaling
	public double min = 100;
	public double max = 0;

	//make the trans and energies arrays null
	public void blank(){
		trans = null;
		// The averages are kept, so getAvgEnergy and getAvgAmp still work after blank.
		energies = null;
	}
  
    /** 
     * returns the average energy in a frame
     */
	public double getAvgEnergy(int frame){
		return avgEnergies[frame];
	}
	/**
	 * returns the average amplitude in a frame
	 * @param frame
	 */
	public double getAvgAmp(int frame){
		return avgAmp[frame];
	}
	
	public Transitions(int windows,int numSubbands) {
		// There is one transition per boundary between consecutive windows. windows must be at
		// least 1, because 0 gives a negative array size.
		trans = new double[windows-1];
		energies = new double[windows][numSubbands];

		//also initialize the averages array
		avgEnergies= new double[windows];
		avgAmp = new double[windows];
	}
	public int length(){
		// Returns 0 after blank instead of throwing.
		if( trans != null)
			return trans.length;
		return 0;
	}

}
