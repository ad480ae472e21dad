/*
 * Stores a port number as the first line of a text file and reads it back. getPortFromFile returns
 * null when the file is absent or its first line is empty or not an integer.
 */
package com.talnoro.ghTester.socket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public final class PortFileUtilities
{
	public static Integer getPortFromFile(File existingPortFileLocation) throws IOException
	{
		Integer port	= null;
		if (existingPortFileLocation.exists() == false)
		{
			return null;
		}
		
		FileReader fr 		= null;
		BufferedReader br	= null;
		try
		{
			fr = new FileReader(existingPortFileLocation);
			br = new BufferedReader(fr);
			// An empty file gives null here, and "".equals(null) is false, so null reaches
			// parseInt, which throws NumberFormatException and leaves port null.
			String portString = br.readLine();
			
			// null or empty string
			if(!"".equals(portString)){
				try
				{
					port = Integer.parseInt(portString);
				}
				catch(NumberFormatException ex)
				{
					// NOOP...we just won't return the port
				}
			}
		}
		catch(FileNotFoundException ex)
		{
			return null;
		}
		finally
		{
			if (	br != null	) br.close();
			if (	fr != null	) fr.close();
		}
		
		return port;
	}

	public static void writePortToFile(File	existingPortFileLocation, int port)
			throws FileNotFoundException
	{
		// Write out the port file
		PrintWriter pw = new PrintWriter(existingPortFileLocation);
		pw.println(port);
		pw.flush();
		pw.close();
	}
}
