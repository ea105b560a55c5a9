package sound;

import cern.jet.random.engine.DRand;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import utilities.Search;
import utilities.WavRoutines;

/*
 * REGION
 * Defines a region of the sample and probability distribution of other regions
 * one can transition to and the probability distribution of segment one can
 * transition to WITHIN this region
 */

public class Region extends JPanel {
    /**
     * Segment indices into the whole-file segmentation; the region covers segmentA up to but not
     * including segmentB.
     */
    int segmentA, segmentB;

    JFrame f;

    int regionNumber;

    // list of region JSliders
    Vector otherRegions = new Vector();

    // scratch variable to store temp values
    double[] scratch = new double[10];

    int defaultOtherRegion = 50;

    JPanel otherRegionsPanel = new JPanel();

    // WEIGHTS
    float startWeight = 1f, middleWeight = 1f, endWeight = 1f, startJointWeight = 5f;

    float ampWeight = 1f, lengthWeight = 1f;

    JTextField startWeightField, middleWeightField, endWeightField, startJointWeightField,
            ampWeightField, lengthWeightField;

    Segment[] segment;

    ByteChannel byteChannel;

    volatile boolean keepGoing = false;

    DRand drand;

    // TODO set to a realistic segment size
    double segmentBuffer[] = new double[100000];

    byte[] segmentByteBuffer;

    byte[] oldSegmentByteBuffer;

    static final boolean DEBUG = false;

    public void initFrame(int number) {
        f = new JFrame("Region Number " + number);
        f.getContentPane().add("Center", this);
        f.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int w = 425;
        int h = 400;
        // Centres the frame on screen: on a 1280-wide screen x = 640 - 212 = 428.
        f.setLocation(screenSize.width / 2 - w / 2, screenSize.height / 2 - h / 2);
        f.setSize(w, h);
    }
	
	/**
	 * Picks the next region at random, weighted by the slider values. Sliders 50, 50, 100 give sum
	 * 200 and running totals 0.25, 0.5, 1.0. If every slider is 0, sum is 0 and the totals are
	 * NaN. scratch has 10 slots, so this relies on at most 10 sliders.
	 */
	public int nextRegion() {
		double sum = 0, dd;
		for (int i = 0; i < otherRegions.size(); i++) {
			sum += ((JSlider) otherRegions.get(i)).getValue();
		}
		//integrate its probabilities
		scratch[0] = ((JSlider)otherRegions.get(0)).getValue()/sum;
		for (int i=1;i<otherRegions.size();i++) {
			scratch[i] = ((JSlider)otherRegions.get(i)).getValue()/sum+scratch[i-1];
		}
		dd = drand.nextDouble();
		System.out.println("dd: "+dd);
		int nextRegion=Search.binarySearch(scratch, otherRegions.size(),dd);
		System.out.println("next region: "+nextRegion);
		return nextRegion;
	}
	public void setOtherRegions(int numOtherRegions) {
		buildOtherRegionsPanel(numOtherRegions);
	}
    // get the segment number to be played
    // given a number from 0 to number of segments in the region
    // this is necessary because the region defn links to segments in the
    // WindowedSegmentation for the whole soundfile and hence 
    // arbitrary segments from that set
    private int getSegmentToBePlayed(int segmentNumber) {
        // Maps a region-local index to a whole-file segment index; an index past the region's end
        // yields segment 0.
        if (segmentNumber < segmentB - segmentA)
            return segmentA + segmentNumber;
        return 0;
    }

    //ToDo?: more general mechanism
    // perhaps create a class of WeightedTransitions
    public void setWeights() {
        // A field that does not parse as a float keeps its weight, and the fields after it too.
        try {
            startWeight = new Float(startWeightField.getText().trim()).floatValue();
            middleWeight = new Float(middleWeightField.getText().trim()).floatValue();
            endWeight = new Float(endWeightField.getText().trim()).floatValue();
            startJointWeight = new Float(startJointWeightField.getText().trim()).floatValue();
            lengthWeight = new Float(lengthWeightField.getText().trim()).floatValue();
            ampWeight = new Float(ampWeightField.getText().trim()).floatValue();
        } catch (NumberFormatException e) {
            System.out.println("weights must be numbers: " + e.getMessage());
        }
    }
    
    // for a given segment number in the entire sample
    // & a given transition number (an index of a segment from a bank of segments)
    // find the corresponding bytes of data in the sample
    // and store them in segmentByteBuffer
    public void processSegment(int segmentNumber, int transitionNumber) {
        // Each transition row holds a start and a length in bytes of the sample.
        int tbegin = byteChannel.m_transList[transitionNumber][0];
        int tduration = byteChannel.m_transList[transitionNumber][1];
        int numSamples = WavRoutines.getDoubleData(byteChannel.audioSample.audioBytes, tbegin,
                tbegin + tduration, segmentBuffer, byteChannel.audioSample.format);
        // Sized to the chosen transition's byte length, so each call allocates a fresh buffer.
        segmentByteBuffer = new byte[tduration];
        WavRoutines.getByteData(segmentBuffer, numSamples, segmentByteBuffer,
                byteChannel.audioSample.format);
    }
    
    /**
     * Plays the region segment by segment, replacing each with a chosen transition. Another thread
     * can clear keepGoing to stop after the current segment.
     */
    public void play(ByteChannel bc, Segment[] segment) {
        keepGoing = true;
        this.byteChannel = bc;
        this.segment = segment;
        int segmentNumber = getSegmentToBePlayed(0);
        int numSegments = segmentB - segmentA;
        int transitionNumber = 0;
        System.out.println("numSegments in Region " + regionNumber + ": " + numSegments);
        
        // read the weights from the text fields
        setWeights();
        System.out.println("segment index: " + segment[segmentNumber].m_Index);
        
        // The first choice uses the channel's noise and no joint transitions, since there is no
        // previous choice.
        segment[segmentNumber].computeTransitions(byteChannel.noise, startWeight, middleWeight,
                endWeight, null, 0, lengthWeight, ampWeight);
        transitionNumber = segment[segmentNumber].getIndex();
        System.out.println("1. replacing segment " + segmentNumber + " with " + transitionNumber);
        processSegment(segmentNumber, transitionNumber);
        // The first segment is played alone; later ones go out paired with the previous buffer.
        byteChannel.playOneSegment(segmentByteBuffer);
        oldSegmentByteBuffer = segmentByteBuffer;
        System.out.println("keepGoing: " + keepGoing);
        for (int i = 1; i < numSegments && keepGoing; i++) {
            //TODO Get rid of segmentbuffer stuff 
            double[] jointTransitions = segment[transitionNumber].getJointTransitions();
            segmentNumber = getSegmentToBePlayed(i);
            segment[segmentNumber].computeTransitions(0, startWeight, middleWeight, endWeight,
                    jointTransitions, startJointWeight, lengthWeight, ampWeight);
            transitionNumber = segment[segmentNumber].getIndex();
            processSegment(segmentNumber, transitionNumber);
            System.out.println("replacing segment " + segmentNumber + " with " + transitionNumber);
            byteChannel.playByteSegment(oldSegmentByteBuffer, segmentByteBuffer);
            oldSegmentByteBuffer = segmentByteBuffer;
        }
    }

    
    public JSlider createSlider(int min, int max, int val) {
        JSlider s = new JSlider(JSlider.HORIZONTAL, min, max, val);
        s.setMajorTickSpacing(50);
        s.setMinorTickSpacing(10);
        s.setPaintTicks(true);
        s.setPaintLabels(true);
        return s;
    }

    public void addOtherRegion() {
        int numPreviousRegions = otherRegions.size();
        // The label uses the previous size, so labels match slider indices.
        otherRegions.add(createSlider(0, 100, defaultOtherRegion));
        otherRegionsPanel.add(new JLabel("Region " + numPreviousRegions, JLabel.CENTER));
        otherRegionsPanel.add((JSlider) otherRegions.get(numPreviousRegions));
    }

    public void deleteOtherRegion(int region) {
        otherRegions.removeElementAt(region);
        // After the header, each region has a label and then its slider.
        otherRegionsPanel.remove(2 * region + 2);
        otherRegionsPanel.remove(2 * region + 1);
        // Later labels move down one, so labels keep matching slider indices.
        for (int i = region; i < otherRegions.size(); i++)
            ((JLabel) otherRegionsPanel.getComponent(2 * i + 1)).setText("Region " + i);
        // A region window already open drops the removed slider at once.
        otherRegionsPanel.revalidate();
        otherRegionsPanel.repaint();
    }

    private JPanel makeWeightPanel() {
        JPanel weightPanel = new JPanel();
        weightPanel.add(new JLabel("Weights"), BorderLayout.NORTH);
        JPanel cppanel = new JPanel();
        cppanel.setLayout(new GridLayout(0, 2));
        cppanel.add(new JLabel("start"));
        cppanel.add(startWeightField = new JTextField(Float.toString(startWeight)));
        startWeightField.setPreferredSize(new Dimension(40, 25));
        cppanel.add(new JLabel("middle"));
        cppanel.add(middleWeightField = new JTextField(Float.toString(middleWeight)));
        middleWeightField.setPreferredSize(new Dimension(40, 25));
        cppanel.add(new JLabel("end"));
        cppanel.add(endWeightField = new JTextField(Float.toString(endWeight)));
        endWeightField.setPreferredSize(new Dimension(40, 25));
        cppanel.add(new JLabel("joint"));
        cppanel.add(startJointWeightField = new JTextField(Float.toString(startJointWeight)));
        startJointWeightField.setPreferredSize(new Dimension(40, 25));
        cppanel.add(new JLabel("amp"));
        cppanel.add(ampWeightField = new JTextField(Float.toString(ampWeight)));
        ampWeightField.setPreferredSize(new Dimension(40, 25));
        cppanel.add(new JLabel("length"));
        cppanel.add(lengthWeightField = new JTextField(Float.toString(lengthWeight)));
        lengthWeightField.setPreferredSize(new Dimension(40, 25));
        weightPanel.add(cppanel, BorderLayout.CENTER);
        return weightPanel;
    }

    private void buildOtherRegionsPanel(int numOtherRegions) {
        // Rebuilding clears every slider, so earlier settings are lost and all return to the
        // default.
        otherRegions.removeAllElements();
        otherRegionsPanel.removeAll();
        otherRegionsPanel.add(new JLabel("---Region Transitions---", JLabel.CENTER));
        for (int i = 0; i < numOtherRegions; i++) {
            // Equal default values give every region the same transition probability.
            otherRegions.add(createSlider(0, 100, defaultOtherRegion));
            otherRegionsPanel.add(new JLabel("Region " + i, JLabel.CENTER));
            otherRegionsPanel.add((JSlider) otherRegions.get(i));
        }
    }

    /**
     * The frame is built here but not shown; RegionList.showRegion shows it.
     */
    public Region(int number, int segmentA, int segmentB) {
        this.segmentA = segmentA;
        this.segmentB = segmentB;
        System.out.println("adding region: " + segmentA + "," + segmentB);
        drand = new DRand(new Date());
        setLayout(new BorderLayout());
        EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);
        SoftBevelBorder sbb = new SoftBevelBorder(BevelBorder.LOWERED);
        setBorder(eb);
        regionNumber = number;
        // probabilities
        JPanel p1 = new JPanel();
        p1.setBorder(sbb);
        add(p1, "Center");

        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
        otherRegionsPanel.setLayout(new BoxLayout(otherRegionsPanel, BoxLayout.Y_AXIS));
        add(otherRegionsPanel, "East");
        add(makeWeightPanel());
        initFrame(number);
    }

}
