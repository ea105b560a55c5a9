package wavelet;

import dataStructures.BinaryTreeNode;
import dataStructures.Hedge;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

// JumblePacket allows for variable windows in the wavelet decomposed
// (i.e. reconstructive) packet decomposition (according to the Coifman 
// and Wickerhauser best basis algorithm)

/**
 * Splits the signal into fixed windows and finds a best-basis packet tree for each.
 */
class JumblePacket {
    int windowSize;
    double[] inData;
    int depthEach;
    WaveletFilter wfltr;
    int numWindows;
    int[][] packetMap;
    double[] transArray;
    
    public JumblePacket(int _windowSize, File soundFile, Integer wavletType){
        packetMap = new int[numWindows][];
        AudioInputStream stream = null;
	try {
	    stream = AudioSystem.getAudioInputStream(soundFile);
	}
	catch (Exception ex )
	{ 
    	    ex.printStackTrace();
	    System.exit(1);
	}
	Wavelet tree = new Wavelet(stream);
        // for any type, chooseFilter can provide the correct filter
        wfltr = Wavelet.chooseFilter(wavletType);
        inData = tree.getDoubleData();
        windowSize = _windowSize;
        // Every window uses ten levels fewer than the whole-signal depth, whatever windowSize is.
        depthEach = tree.depthT - 10 ;
        // Integer division drops any trailing partial window. With 5000 samples and 1024-sample
        // windows, that is 4 windows and 904 samples left out.
        numWindows = tree.inSignalCutoff / windowSize;
        System.out.println("Number of windows: " + numWindows);
    }
    public void shake(){
        Packet[] packets = new Packet[numWindows];
        Hedge[] bestTree = new Hedge[numWindows];
        packetsToHedges(packets, bestTree);
        
    }
    
    /**
     * Returns 1 whatever bestTree holds.
     */
    public double chooseThreshold(Hedge[] bestTree){
        double threshold = 1;
        return threshold;
    }
    /**
     * For each window: packet transform of that window's samples, then cost tree over the
     * packet's own tree, then best basis stored in a Hedge.
     */
    public void packetsToHedges(Packet[] packets, Hedge[] bestTree){
        BinaryTreeNode[] tree = new BinaryTreeNode[numWindows];
        
        // get the best tree for each packet
        for(int i = 0; i < numWindows; i++){
            
            packets[i] = new Packet(wfltr);
            packets[i].dwpap2abt(inData, i * windowSize, windowSize, depthEach);
            tree[i] = BestBasis.abt2costs(packets[i].data, 0, 
                            windowSize, depthEach);
            // get the cost of the best basis
            bestTree[i] = new Hedge(inData.length/4);
            double cost = BestBasis.costs2bbasis(bestTree[i], tree[i], 0);
            System.out.println("total cost:" + cost);
        }
    }
    public static void main(String args[]){

    	// Exactly two arguments are accepted.
    	if(args.length!=2){
    	    System.out.println("JumblePacket: usage:");
    	    System.out.println("\tjava JumblePacket <soundfile> <wavletFilter #> [");
            System.exit(1);
    	}	

        int windowSize = 1024;
	String fName = args[0];
	File soundFile = new File(fName);
	Integer wavletType = new Integer(args[1]);
    	
    	JumblePacket jPacket = new JumblePacket(windowSize, soundFile, wavletType);
        jPacket.shake();
    }
}
