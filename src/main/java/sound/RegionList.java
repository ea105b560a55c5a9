/*
 * Keeps the sound's regions and the buttons that add, delete and select them, and plays regions on
 * a background thread. initialize() must run first: it builds one Segment per pair of neighbouring
 * boundaries and gives each segment its amplitude and length differences to every segment.
 * setRegionBoundary() stores the segment range used by the next add(). play() starts a thread that
 * plays the selected region and then keeps choosing a next region by weighted draw until
 * stopSound() sets done. playOne() plays only the selected region.
 */
package sound;

import cern.jet.random.engine.DRand;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import wavelet.WindowedSegmentation;

/**
 * The RegionList keeps a list of all the regions defined in the current sample.
 * The active region is shown in the SamplingGraph
 */

public class RegionList extends JPanel implements ActionListener, Runnable
{

	int maxRegions = 10;
	int numRegions = 0;
	JButton[] regionBs;

	/**
	 * A region's position here is also the index of its button in regionBs and of its slider in
	 * each region's transition list.
	 */
	Vector regions = new Vector();

	Segment[] segment;
	
	//points from last segmentation
	int separationA,separationB;

	//pointer to the samplinggraph (for waveform and graphics)
	SamplingGraph sg;
	int currentSelectedRegion = 0;
	boolean initialized = false;

	Thread thread;

	ByteChannel bc;
	JButton addRegionB, deleteRegionB;
	TopButtons topB;
	/**
	 * Written by the UI thread in play() and stopSound() and polled by the playing thread between
	 * regions.
	 */
	private volatile boolean done = true;
	boolean justPlayOne = false;
	
	DRand rand;

	/**
	 * The region stores boundary indices, so the sample position is looked up in the
	 * segmentation's boundary list.
	 */
	public int getCurrentlySelectedRegionStart() {
		Region current = (Region)regions.get(currentSelectedRegion);
		System.out.println("current.segmentA: "+current.segmentB);
		return ((Integer)sg.separate.segments.get(current.segmentA)).intValue();
	}
	
	public int getCurrentlySelectedRegionEnd() {
		Region current = (Region)regions.get(currentSelectedRegion);
		System.out.println("current.segmentB: "+current.segmentB);
		return ((Integer)sg.separate.segments.get(current.segmentB)).intValue();
	}

	public void setSg(SamplingGraph sg)
	{
		this.sg = sg;
	}

	public void turnOnRegionButtons()
	{
		for (int i = 0; i < maxRegions; i++)
			regionBs[i].setEnabled(true);
	}
	/**
	 * Setting done ends the run loop after the current region, and clearing keepGoing ends that
	 * region's segment loop. Nulling thread makes run() skip its button reset. A file output is
	 * finished before the channel stops.
	 */
	public void stopSound()
	{
		System.out.println("regionlist.stopSound");
		done = true;
		((Region) regions.get( currentSelectedRegion )).keepGoing = false;
		thread = null;
		if (bc.outToFile) {
			bc.endOfSoundFile();
		}
		bc.stopSound();
	}
	public void turnOffRegionButtons()
	{
		for (int i = 0; i < maxRegions; i++)
			regionBs[i].setEnabled(false);
	}
	//initialize buttons, other gui elements, initialize region structures
	public void initialize(double noise, WindowedSegmentation separate, TopButtons topB)
	{
		rand = new DRand(new Date());
		System.out.println("creating " + (separate.segments.size() - 1) + " segments");
		// A list of N boundaries gives N - 1 segments; for example, 5 boundaries give 4 segments.
		segment = new Segment[separate.segments.size() - 1];
		for (int i = 0; i < separate.segments.size() - 1; i++)
		{
			segment[i] = new Segment(i, separate);
		}
		
		for (int i = 0; i < segment.length; i++) {
			// Each segment gets one entry per segment, and its entry for itself is 0.
			segment[i].setAmpDiffs(compareSegmentAmps(i));
			segment[i].setLengthDiffs(compareSegmentLengths(i));
		}
		separate.calcAmplitudes();
		this.topB = topB;
		initialized = true;
	}
	private double[] compareSegmentLengths(int i) {
		double [] lengthDiffs = new double[segment.length];
		for (int j=0;j<segment.length;j++) {
			// dont think we need to retain sign of diff, just magnitude [!0,0]
			lengthDiffs[j] = Math.abs(segment[i].length-segment[j].length);
		}
		return lengthDiffs;
	}
	private double[] compareSegmentAmps(int i) {
		double [] ampDiffs = new double[segment.length];
		for (int j=0;j<segment.length;j++) {
			ampDiffs[j] = Math.abs(segment[i].avgAmplitude-segment[j].avgAmplitude);
		}
		return ampDiffs;
	}
	//should be an event instead
	public void setRegionBoundary(int segmentA, int segmentB)
	{
		System.out.println("last region set: " + segmentA + "," + segmentB);
		this.separationA = segmentA;
		this.separationB = segmentB;
	}

	public void activateNewRegionButton()
	{
		this.addRegionB.setEnabled(true);
	}
	public void deactivateNewRegionButton()
	{
		this.addRegionB.setEnabled(false);
	}
	public void activateDeleteRegionButton()
	{
		this.deleteRegionB.setEnabled(true);
	}
	public void deactivateDeleteRegionButton()
	{
		this.deleteRegionB.setEnabled(false);
	}

	public RegionList(int maxRegions)
	{
		this.maxRegions = maxRegions;
		regionBs = new JButton[this.maxRegions];
		addRegionB = addButton("new region", this, false);
		deleteRegionB = addButton("delete region", this, false);

		for (int i = 0; i < this.maxRegions; i++)
			regionBs[i] = addButton(Integer.toString(i), this, false);
	}

	public void add()
	{
		// The limit is one below maxRegions: with 10, at most 9 regions can exist.
		if (regions.size() < maxRegions - 1)
		{
			System.out.println("adding region: " + separationA + "," + separationB);
			Region newRegion = new Region(regions.size(), separationA, separationB);
			regions.add(newRegion);
			// The new region gets one slider per region, its own included, and each earlier region
			// gains one slider below, so every region has a slider for every region.
			newRegion.setOtherRegions( regions.size() );

			for (int i = 0; i < regions.size() - 1; i++)
				((Region) regions.get( i )).addOtherRegion();

			//if at least one region then activate delete button
			activateDeleteRegionButton();
			// The new region's button is the one at its index.
			regionBs[regions.size() - 1].setEnabled(true);
		}
		else
			System.out.println("sorry, already max number of regions");
	}
	/**
	 * Removes the selected region and its slider from each remaining region. With 3 regions and
	 * region 2 selected, 2 remain, the selection moves to 1 and button 2 is turned off.
	 */
	public void delete()
	{
		System.out.println("deleting region: " + currentSelectedRegion);
		if (regions.size() > currentSelectedRegion)
			regions.removeElementAt(currentSelectedRegion);

		for (int i = 0; i < regions.size(); i++)
			((Region) regions.get( i )).deleteOtherRegion( currentSelectedRegion );
		// The last region was deleted: the one before it becomes the selected one.
		if (currentSelectedRegion > 0 && currentSelectedRegion >= regions.size())
			currentSelectedRegion = regions.size() - 1;

		// Buttons are positional, so the first button past the remaining regions is the one that
		// no longer has a region.
		regionBs[regions.size()].setEnabled(false);	
		// don't highlight anything
		regionBs[regions.size()].setBackground(null);	
	}

	private JButton addButton(String name, JPanel p, boolean state)
	{
		JButton b = new JButton(name);
		b.addActionListener(this);
		b.setEnabled(state);
		p.add(b);
		return b;
	}
	//Note: the colors are reset in showRegions
	public void resetColors()
	{
		for (int i = 0; i < regions.size(); i++)
			regionBs[i].setBackground(null);
	}
	/**
	 * Button clicks pass setError as true, which also opens the region's own window; the playing
	 * thread passes false to only highlight and draw.
	 */
	public void showRegion(int regionNumber, boolean setError)
	{
		currentSelectedRegion = regionNumber;
		resetColors();
	    regionBs[regionNumber].setBackground(Color.blue);
		Region regionToBeShown = (Region)regions.get(regionNumber);
		sg.showRegion(regionToBeShown.segmentA,regionToBeShown.segmentB);
		if (setError) regionToBeShown.f.show();
	}
	
	public void play(ByteChannel bc)
	{
		this.bc = bc;
		justPlayOne = false;
		done = false;
		if (regions.size() > 0) {
			thread = new Thread(this);
			thread.setName("Region");
			thread.setDaemon(true);
			// NORM_PRIORITY is 5, so this thread runs at priority 9.
			thread.setPriority(Thread.NORM_PRIORITY + 4);
			thread.start();
		}
		else
		{
			// With no regions nothing plays, and the top buttons are reset at once.
			System.out.println("Please Define a region first");
			topB.scrambleRegionB.setText("Scramble Region");
			topB.playB.setEnabled(true);
			topB.playRegionB.setEnabled(true);
			topB.randSecB.setEnabled(true);
		}
	}
	public void playOne(ByteChannel bc) {
		this.bc = bc;
		System.out.println("playOne");
		justPlayOne = true;
		// make sure there is a valid region
		if (regions.size() > 0) {
			thread = new Thread(this);
			thread.setName("Region");
			thread.start();
		} else {
			System.out.println("Please Define a region first");
			topB.oneRegionB.setText(">");
		}
		// These are enabled right away, whether or not a thread was started.
		topB.playB.setEnabled(true);
		topB.playRegionB.setEnabled(true);
		topB.randSecB.setEnabled(true);
	}

	/**
	 * Plays the selected region and then, unless only one region was asked for, moves on region
	 * after region. done is only checked after a region finishes. The top buttons are reset only
	 * when the thread ended on its own, as stopSound() nulls thread.
	 */
	public void run()
	{
		Region currentRegion = (Region) regions.get(currentSelectedRegion);
		if (!initialized)
			System.out.println("RegionList not initialized yet! ");

		// give access to segment array (for random transitions)	
		bc.segment=segment;
		
		currentRegion.play(bc, segment);
		
		if (!justPlayOne)
			while (!done) {
				// nextRegion() draws an index from the current region's sliders, weighted by their
				// values.
				int next = currentRegion.nextRegion();
				currentRegion = (Region)regions.get(next);
				showRegion(next,false);
				currentRegion.play(bc, segment);
				System.out.println("Done!:  "+done);
			} 

		System.out.println("finished regionList thread");
		
		if (thread != null)
		{
			topB.oneRegionB.setText(">");
			topB.scrambleRegionB.setText("Scramble Region");
			topB.playB.setEnabled(true);
			topB.playRegionB.setEnabled(true);
			topB.randSecB.setEnabled(true);

			shutDown( null );
		}
	}
	
	/**
	 * Only logs; the message is not used.
	 */
	private void shutDown (String message)
	{

		System.out.println("finished playing");
	}

	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		// FIX: need better case construction
		if (obj.equals(addRegionB))
		{
			// add() checks its own limit against the number of regions.
			if (numRegions < maxRegions)
				add();
		}
		else if (obj.equals(deleteRegionB))
			delete();
		else if (obj.equals(regionBs[0]))
			showRegion(0,true);
		else if (obj.equals(regionBs[1]))
			showRegion(1,true);
		else if (obj.equals(regionBs[2]))
			showRegion(2,true);
		else if (obj.equals(regionBs[3]))
			showRegion(3,true);
		else if (obj.equals(regionBs[4]))
			showRegion(4,true);
		else if (obj.equals(regionBs[5]))
			showRegion(5,true);
		else if (obj.equals(regionBs[6]))
			showRegion(6,true);
		else if (obj.equals(regionBs[7]))
			showRegion(7,true);
		else if (obj.equals(regionBs[8]))
			showRegion(8,true);
		else if (obj.equals(regionBs[9]))
			showRegion(9,true);
	}
}
