/*
 * Empty utility class with only a no-argument constructor.
 */
package utilities;

public class ButtonStuff
{
	
	public ButtonStuff()
	{
	
	}

}
