package utilities;

public class InfoCost {

	/**
	 * This notes the number of values in x 
	 * that exceed a threshold epsilon in absolute value
	 * @param x the vector
	 * @param l the first index to consider
	 * @param h the last index to consider
	 * @param epsilon the threshold
	 */
	public static int thresh(double[] x, int l, int h, double epsilon){
		if(epsilon<0){
			System.out.println("epsilon should be > 0");
			return 0;
		}
		
		int count=0;
		// Both bounds are inclusive. A negative epsilon returns 0, and zero is accepted.
		for(int i=l; i<=h; i++){
			if(Math.abs(x[i])>epsilon)
				count++;
		}
		return count;
	}
	
	/**
	 * This computes the L1 norm of a vector
	 * @param x the vector
	 * @param l the first index to consider
	 * @param h the last index to consider
	 * @return the L1 norm of the vector
	 */
	
	public static double l1norm(double[] x, int l, int h){		
		double sum=0;
		for(int i=l; i<=h; i++)
			sum+=Math.abs(x[i]);
		
		return sum;
	}
	
	/**
	 * This computes the Lp norm to the power p
	 * @param x the vector
	 * @param l the first index to consider
	 * @param h the last index to consider
	 * @param p the power
	 * @return the Lp norm^p
	 */
	public static double lpnormp(double[] x, int l, int h, double p){
		double sum=0;
		for(int i=l; i<=h; i++){
			double a=Math.abs(x[i]);
			// exp(p*log a) equals a^p, so a=2, p=3 gives 8. Zeros are skipped because log 0 is
			// negative infinity.
			if(a>0)	sum+=Math.exp(p*Math.log(a));
		}
		return sum;
	}
	
	/**
	 * This computes the entropy related function of x^2 log x^2
	 * @param x the vector
	 * @param l the first index to consider
	 * @param h the last index to consider
	 * @return the ml2logl2
	 */
	
	public static double ml2logl2(double[] x, int l, int h){
		double sum=0.0;
		double a;
		for(int i=l; i<=h; i++){
			a=x[i]*x[i];
			// Zero entries are skipped, since 0*log 0 would be NaN.
			if(a>0) sum-=a*Math.log(a);
		}
		return sum;
	}
	
	/**
	 * This computes the entropy related function of log x^2
	 * @param x the vector
	 * @param l the first index to consider
	 * @param h the last index to consider
	 * @return log l2
	 */
	
	public static double logl2(double[] x, int l, int h){
		double sum=0.0;
		double a;
		for(int i=l; i<=h; i++){
			a = x[i]*x[i];
			// Zero entries are not skipped, so any zero makes the sum negative infinity.
			sum+=Math.log(a);
		}
		return sum;		
	}
	
	/**
	 * This computes the energy of x scaled by the exponential
	 * of the normalized entropy of x^2
	 * @param x the vector
	 * @param l the first index to consider
	 * @param h the last index to consider
	 * @return the scaled exponential entropy, or 0 if x has no energy
	 */
	
	public static double tdim(double[] x, int l, int h){
		double sum=0.0;
		
		double sumtotal=0.0;
		
		double a;
		for(int i=l; i<=h; i++){
			a=x[i]*x[i];
			
			if(a>0){
				sum-=a*Math.log(a);
				sumtotal+=a;
			}
		}
		// Energy times the exponential of normalized entropy: [0.5,0.5] has energy 0.5 and
		// exp(1.386)=4, giving 2.
		if(sumtotal>0)	return sumtotal*Math.exp(sum/sumtotal);
		else return 0.0;		
	}
}
