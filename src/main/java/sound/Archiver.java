/*
 * Records a listening test in a text file. The constructor opens the named file for writing and
 * wraps standard input. writeOrder and writeInto append text, and writeResult appends the user's
 * typed answer. Typing q at either prompt calls finish and exits; otherwise finish must be called
 * to close the writers and flush the file.
 */
package sound;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public class Archiver {

	File file;
	PrintWriter printWriter;
	Writer writer;
	Reader reader;
	

	public Archiver(String aName)
	{
		file = new File(aName);
		// Any failure opening the file prints the trace and ends the program with status 1.
		try {
			writer = new FileWriter(file);
			printWriter = new PrintWriter(writer);
			reader = new InputStreamReader(System.in);
		} catch(Exception e) { e.printStackTrace(); System.exit(1); };
		
		
	}
	
	/**
	 * Forces the user to enter a key before carrying on.
	 */
	public void pauseUntilKeyPress()
	{
		char[] buf = new char[2];
		System.out.print("Pres any Key: ");
		try {
			// Reads up to two characters, and only the first decides whether to quit.
			reader.read(buf, 0, 2);
			System.out.println(buf);
			if (buf[0] == 'q')
			{
				finish();
				System.exit(0);
			}
		} catch (Exception e) { e.printStackTrace(); };
		
	}
	
	/**
	 * 
	 * @param aFirst	If true, signal A present first; if false signal B present first
	 */
	public void writeOrder(boolean aFirst)
	{
		if(aFirst) printWriter.print(" a b ");
		else printWriter.print(" b a ");
	}
	
	public void writeResult()
	{
		char[] buf = new char[2];
		System.out.print("1/2?: ");
		try {
			reader.read(buf, 0, 2);
			
			if(buf[0] == 'q')
			{
				finish();
				System.exit(0);
			}
			// The whole two-character buffer is written, including a trailing line break if one
			// was read.
			printWriter.print(buf);
		} catch (Exception e) { e.printStackTrace(); };
	}
	
	public void writeInto(String aS)
	{
		printWriter.print(aS);
	}
	
	public void finish()
	{
		try { 
			printWriter.close();
			writer.close();
		} catch(Exception e) { e.printStackTrace(); };
	}
	
	public static void main(String[] args)
	{
		Archiver a = new Archiver("results.txt");
		for(int i = 0; i < 5; i++) a.writeResult();
		a.finish();
	}

}
