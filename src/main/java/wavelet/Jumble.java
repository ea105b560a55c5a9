/*
 * Builds a randomly reshuffled version of a sound's wavelet coefficient tree and plays it. main
 * decomposes the file into a Mallat tree (mtree), and the constructor derives a cutoff level from
 * the sound's length. jumbleTree picks a similarity threshold and, through construct and
 * candidateSet, records for each node down to that level which same-level nodes have close enough
 * ancestor and sister coefficients. buildTree then picks among those candidates at random and
 * copies whole subtrees below the cutoff. The calls must run in that order, because jumbleTree
 * allocates the arrays that buildTree and fillIn read.
 */
package wavelet;

import cern.colt.Arrays;
import cern.colt.list.DoubleArrayList;

import dataStructures.BinTree;

import hep.aida.bin.QuantileBin1D;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import utilities.Utils;

public class Jumble {

    
    /**
     * Indexed by level, then by a node's position within that level (2^level slots); each entry
     * lists the mtree node indices whose children may stand in for that node's children, and row 0
     * stays unset.
     */
    private int[][][] lastSetChildren;
    // last level of tree
    public int lastLevel;
    // wavelet tree
    public double[] mtree;
    // tree of trees
    
    // choice of trees for 
    // different regions of wav file
    private int[] lastLevelSet;
    /**
     * One output tree per requested variant, each as long as mtree; only indices 0 to 2 are copied
     * up front, and buildTree writes the rest.
     */
    public double[][] vtree;
    
    Wavelet wvTree;// this is needed for inverseTree call
    /**
     * Static, so every Jumble shares one filter, each constructor call replaces it, and inverseJ
     * uses whichever was set last.
     */
    static WaveletFilter waveletFilter;
    AudioFormat audioFormat;
    private Clip m_clip;

    

    /**
     * Expects the sound file, the fraction handed to thresholdSelect and a filter number for
     * Wavelet.chooseFilter; exits with status 1 on a wrong argument count or any audio error.
     */
    public static void main(String args[]){

    	if(args.length!=3){
    	    System.out.println("Jumble: usage:");
    	    System.out.println("\tjava Jumble <soundfile> <perc> <wavletFilter #>");
            System.exit(1);
    	}	

	AudioInputStream  stream= null;
	String path = args[0];
	File soundFile = new File(path);
	float perc = (new Float(args[1])).floatValue();
	Integer wavletType = new Integer(args[2]);
	

    	try {	
    	    stream = AudioSystem.getAudioInputStream(soundFile);
	}
	catch (Exception ex )
	{ 
    	    ex.printStackTrace();
	    System.exit(1);
	} 
	
	AudioFormat format = stream.getFormat();
	
	// build the wavelet tree
	Wavelet mainTree = new Wavelet(stream);
	
	// select a filter
	waveletFilter = Wavelet.chooseFilter(wavletType);
	
	double[] mtree = mainTree.mallatTree(waveletFilter);
	
	Jumble jumble = new Jumble(mtree, mainTree, waveletFilter, format);
        
         // build the tree of trees
        jumble.wvTree = mainTree;
	jumble.jumbleTree(mainTree.depthT, perc, 1);
	jumble.buildTree(0, jumble.vtree);
        byte[] byteData = mainTree.getByteData(jumble.inverseJ(jumble.vtree[0]));
	
	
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

	try {
	    // write blocks until every byte is queued, and drain waits for playback to end, so the
	    // exit below does not cut the sound short.
	    line.write(byteData, 0, byteData.length);
	    line.drain();
	    line.close();
	}
	catch (Exception ex )
	{
	    ex.printStackTrace();
	    System.exit(1);
	}

	
	System.exit(0);

    }
    
  
    public double[] inverseJ(double[] theTree){
        return wvTree.inverseMallatTree(waveletFilter, theTree);
    }
    
    public Jumble(double[] mtree, Wavelet wvTree, WaveletFilter wfltr, AudioFormat audioFormat) {
	this.mtree = mtree;
	this.audioFormat  = audioFormat;
	Jumble.waveletFilter = wfltr;
	this.wvTree = wvTree;
        // Needs audioFormat already set, since the sample rate is read through wavTime.
        lastLevel = determineCutoffLevel(wvTree);
    }

    
    //// cutoff level ////
    /** length of the sound in seconds
     **/
    public double wavTime(Wavelet w) {
	// Divides the sample count by the rate: 441000 samples at 44100 Hz give 10.0 seconds.
	float sRate = audioFormat.getSampleRate();
	return (double) w.inSignalCutoff / sRate;
    }
    
    public int determineCutoffLevel(Wavelet w) {
        double msTime = 0.025; 
        double soundTime = wavTime(w);
        System.out.println("soundTime: " + soundTime);
        System.out.println("depthT: " + w.depthT);
        //msLevels accounts for 25ms increments of time in our sound file
        int msLevel = (int)(Math.log(soundTime/msTime)/Math.log(2));
        System.out.println("msLevel: " + msLevel);
        return msLevel;
    }
    
    // the perc intended on being removed from the jumbled tree
    // level is a wavelet cutoff
    public void jumbleTree(int level, float perc, int numTrees) {
    	float threshold = thresholdSelect(perc);
    	System.out.println("threshold " + threshold);
        System.out.println("perc: " + perc);
    	vtree = new double[numTrees][];
    	for(int i = 0; i < numTrees; i++){
    	    vtree[i] = new double[mtree.length];
    	}
        for(int i = 0; i < numTrees; i++){
    	    // The root and both level-1 coefficients are kept; jumbling starts with the children
    	    // of the level-1 nodes.
    	    vtree[i][0] = mtree[0];
            vtree[i][1] = mtree[1];
            vtree[i][2] = mtree[2];
    	}
	// construct the tree candidate magic structure
	lastSetChildren = new int[lastLevel + 1][][];
	for(int i = 1; i <= lastLevel; i++)
            lastSetChildren[i] = new int[(int) Math.pow(2.0, i)][];
	// this should accommodate all possible last level trees
	lastLevelSet = new int[(int) Math.pow(2.0, lastLevel + 1)];
	construct(threshold);
    }
    
    // populates all the sets that possibly determine the last level tree
    // that is mixed together
    private void construct(double threshold) {
        int[] lastNodeSet;
        int rightChild, leftChild;
        leftChild = 1;
        rightChild = 2;
        int[] one,two;
        int firstNode, lastNode;
        int level;
        one = new int[1];
        two = new int[1];
        one[0] = leftChild;
        two[0] = rightChild;
        lastSetChildren[1][0] = one;
        lastSetChildren[1][1] = two;
        // Level L spans nodes 2^L−1 to 2^(L+1)−2, so level 2 is 3–6 and the update at the end of
        // the loop gives 7–14 for level 3.
        firstNode = 3;
        lastNode = 6;
        for(level = 2; level <= lastLevel;level++){
            System.out.println("Level " + level);
            System.out.println("first/lastNode: " + firstNode + " " + lastNode);
            for(int i = firstNode; i <= lastNode; i++){
                // Each candidate in the parent's slot contributes its two children, so the set
                // doubles before filtering.
                lastNodeSet = new int[lastSetChildren[level - 1][BinTree.parent(i - firstNode + 1)].length * 2];
                for(int j = 0; j < (lastNodeSet.length / 2); j++){
                    lastNodeSet[j * 2] = BinTree.lchild(lastSetChildren[level - 1][BinTree.parent(
                                        (i - firstNode + 1))][j]);
                    lastNodeSet[(j * 2) + 1] = BinTree.rchild(lastSetChildren[level - 1][
                                        BinTree.parent( (i - firstNode + 1))][j]);
                }
                // The same array is input and output: candidateSet compacts the survivors to the
                // front and returns their count, and the copy trims the array to it.
                int ndx = candidateSet(i, threshold, lastNodeSet, lastNodeSet);
                // now dump shortened set in
                lastSetChildren[level][(i - firstNode)] = new int [ndx];
                System.arraycopy(lastNodeSet, 0, 
                    lastSetChildren[level][(i - firstNode)], 0, ndx);
            }
            firstNode = lastNode + 1;
            lastNode = firstNode + (int)Math.pow(2.0, (level + 1)) - 1;
            for(int i = 0; i < lastSetChildren[level].length; i++)
            {
                System.out.println("lastSetChildren[" + level + "][" + i + "]: " + 
                        Arrays.toString(lastSetChildren[level][i]));
            }
        }
    
    }
    
    public void buildTree(int component, double[][] tree) {
        // builds a jumbled tree in tree[component] by randomly choosing
        // among the candidate subtrees of each level
        int choice;
        
        System.out.println("build Tree");
        int firstNode;
        int lastNode;
        firstNode = 1;
        lastNode = 2;
        for(int level = 1; level <= lastLevel; level++){
            for(int i = firstNode, j = 0; i <= lastNode; i++, j++)
            {
                // Uniform pick among the slot's candidates; a slot holding only the node itself
                // reproduces its original children.
                choice = (int)(lastSetChildren[level][j].length * Math.random());
                if(level == lastLevel)
                {
                    // At the cutoff level the chosen candidate's children are recorded, because
                    // fillIn later copies their whole subtrees.
                    lastLevelSet[j * 2] = BinTree.lchild(
                        lastSetChildren[level][j][choice]
                        );
                    lastLevelSet[(j * 2) + 1] = BinTree.rchild(
                        lastSetChildren[level][j][choice]
                        );
                }
                // random selection
                tree[component][BinTree.lchild(i)] = 
                    mtree[BinTree.lchild(lastSetChildren[level][j][choice])];
                // Node i's two children take the values of the chosen candidate's two children.
                tree[component][BinTree.rchild(i)] = 
                    mtree[BinTree.rchild(lastSetChildren[level][j][choice])];
            }
            // Always true here; after the last pass firstNode and lastNode span the level below
            // the cutoff, the range fillIn walks.
            if (level <= lastLevel) 
            {
                firstNode = lastNode + 1;
                lastNode = firstNode + (int)Math.pow(2.0, (level + 1)) - 1;
            }
        }
        System.out.println("lastLevelSet: " + Arrays.toString(lastLevelSet));
        System.out.println("firstNode: " + firstNode + " " + lastNode);
        fillIn(tree[component], firstNode, lastNode);
    }
    
    private void fillIn(double[] tree, int firstNode, int lastNode){
        int j = 0;
        // Each node i below the cutoff gets, under its two children, the subtrees found under the
        // two children of lastLevelSet[j], its recorded source.
        for(int i = firstNode; i <= lastNode; i++, j++){
            inOrderTreeFill(BinTree.lchild(lastLevelSet[j]), tree, BinTree.lchild(i));
            inOrderTreeFill(BinTree.rchild(lastLevelSet[j]), tree, BinTree.rchild(i));
        }

    }
    
    /**
     * Copies the subtree at source i into the subtree at choice, left, node, then right, taking
     * the right target as one past the left one; recursion stops once a source index reaches
     * mtree.length − 1.
     */
    private void inOrderTreeFill(int i, double[] tree, int choice){
    
        if(i < (mtree.length - 1))
        {
            int leftChoice = BinTree.lchild(choice);
            
            // it is recursive up here 
            inOrderTreeFill(BinTree.lchild(i), tree, leftChoice);
            
            tree[choice] = mtree[i];
            
            inOrderTreeFill(BinTree.rchild(i), tree, leftChoice + 1);
        }
        
    }
    
    // private constructor helper function
    private int candidateSet(int node, double threshold, int[] candidates, int[] retSet){
        // return Y(node) to a given threshold
        int[] ancestors, _ancestors;
        int match, sisterMatch, siblingNode, j, set;
        _ancestors = BinTree.ancestors(node);
        int[] candidateMatch = new int[candidates.length];
        int[] sisterIterator = new int[candidates.length];
        // the index range of the sisters
        int sisters[];
        double localDifference;

        // Walks the node's and the candidate's ancestor chains in step, keeping a running mean of
        // absolute differences and counting steps while it stays under threshold: with threshold
        // 0.5 and differences 0.2, 0.4, 1.5, the means are 0.2, 0.3, 0.7, so the count is 2.
        for(int i = 0; i < candidates.length; i++){
            // now put together set for that candidate

            ancestors = BinTree.ancestors(candidates[i]);
            
            candidateMatch[i] = 0;
            localDifference = 0;
            for(j = _ancestors.length - 1; j >= 0; j--)
            {
                localDifference += Math.abs(mtree[_ancestors[j]] - mtree[ancestors[j]]);
                if((localDifference / ((_ancestors.length) - j)) < threshold)
                    candidateMatch[i]++;
                else
                    break;
            }

        }

        // Only candidates with the longest ancestor match go further; if none matched even one
        // step, the node stands alone.
        match = Utils.maxElement(candidateMatch);
        if(match == 0){
            // this node always matches
            retSet[0] = node;
            return 1;
        }
        // there is an absolute match, down at least the last set of leaves
        // we now want candidate set to have also matched on its sibling
        // start at the bottom
        sisters = BinTree.sisters(node);
        for(int i = 0; i < candidates.length; i++){
            sisterIterator[i] = 0;
            if(candidateMatch[i] == match){
                siblingNode = candidates[i];
                // same thing as above, start with last level (leaves)
                int[] nodeSister = BinTree.sisters(siblingNode);
                // Compares the two sister ranges position by position from sisters[0] upward,
                // stopping at the first difference of threshold or more; sisters[1] itself is not
                // compared.
                for(j = sisters[1] - sisters[0]; 
                    (j > 0) && (Math.abs(mtree[sisters[1] - j] - mtree[nodeSister[1] - j]) < 
                        threshold); j--){
                    sisterIterator[i]++;
                }
            }
        }
        
        sisterMatch = Utils.maxElement(sisterIterator);
        if(sisterMatch == 0)
        {
            // always one match, itself
            retSet[0] = node;
            return 1;
        }
        else {
            // set comprised of nodes that have at least that match
            // and is true up the line
            set = 0;
            // Keeps the candidates that reach both maxima; compacting in the shared array works
            // because set never passes i, so no unread candidate is overwritten.
            for(int i = 0; i < candidates.length; i++)
                if((sisterIterator[i] == sisterMatch) && (candidateMatch[i] == match)){
                    retSet[set] = candidates[i];
                    set++;
                }
            return set;
        }
    
    }
    
    public float thresholdSelect(float perc){
        double above, below;
        // it is the sum of the iterated leaves
        int count;
        float threshold;
        // perc widens the band around the median: 0.5 gives the 0.75 and 0.25 quantiles, and 0
        // gives the median twice.
        above = .5 + (perc/ 2.0F);
        below = .5 - (perc/ 2.0F);
        count = 0;
        // Sums to 2^lastLevel − 1, the number of nodes above the cutoff level, e.g. 255 for
        // lastLevel 8.
        for(int i = 0; i < lastLevel; i++)
            count += (int)Math.pow(2.0, i);
        QuantileBin1D acc = new QuantileBin1D(true, count, .001, .0001, 2, null);
        DoubleArrayList origList = new DoubleArrayList(mtree);
        acc.addAllOfFromTo(origList, 0, count);
        double lowerValue = acc.quantile(above);
        double upperValue = acc.quantile(below);
        // The sum of both quantile magnitudes: quantiles 3.0 and −1.0 give 4.0.
        threshold = (float)(Math.abs(lowerValue) + Math.abs(upperValue));
        System.out.println("Original size: " + origList.size());
        return threshold;   
    }
}
