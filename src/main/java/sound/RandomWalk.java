/*
 * Builds a bounded random walk: a table of 100 random steps in [-1, 1) is cycled through, and each
 * step, scaled by a time value, is added to the last position.
 */
package sound;

import cern.jet.random.engine.DRand;

import java.util.Date;

public class RandomWalk {
	int walkSize = 100;
	float [] randWalk = new float[walkSize];
	int randPlace;
	float yn, yn1;
	
	public RandomWalk() {
		DRand randAll = new DRand(new Date());
		
		for (int i=0;i<walkSize; i++)
			randWalk[i] = randAll.nextFloat()*2-1;
		
		randPlace = (int) (walkSize*randAll.nextFloat());
		yn = randWalk[randPlace];
	}
	/*
	 * x' = randWalk * time + x
	 * mod 1 to keep in bound
	 */
	public float next(double time) {
		System.out.println("time: "+time);
		randPlace = ++randPlace%walkSize;
		yn1 = yn + (float)time * randWalk[randPlace];
		
		System.out.println("Setting pan to: "+yn1);
		if( yn1 > 1.0f || yn1 < -1.0f)
		{
			System.out.println("mod: "+yn1);
			// Java's remainder keeps the sign, so 1.3 becomes 0.3 and -1.3 becomes -0.3; exactly 1
			// or -1 is kept.
			yn1 = (float)(yn1%1.0);		
		}
		
		yn = yn1; 
		
		return yn1;
	}

	public static void main(String[] args) {
		new RandomWalk();

	}

}
