/*
 * Holds the mutable settings of a logging action: message text, severity role, output file name,
 * and append and flush flags. Defaults are empty strings, INFO_ROLE, and true for both flags. The
 * int overload of setRole turns a stored integer code back into a Role.
 */
package com.talnoro.ghTester.gui;

public class LoggingActionProperties
{
	public enum Role
	{
		/**
		 * The codes 0, 1 and 2 are what setRole(int) matches against; here they equal the
		 * constants' declaration order.
		 */
		INFO_ROLE(0), WARNING_ROLE(1), ERROR_ROLE(2);
		
		public int integer;
		Role(int integer) {this.integer = integer;}
	}
	
	private String m_outputMessage = "";			//$NON-NLS-1$
	private Role m_role = Role.INFO_ROLE;
	private String m_outputFilename ="";			//$NON-NLS-1$
	private boolean m_appendToFile = true;
	private boolean m_flush = true;
	
	public LoggingActionProperties(Role role)
	{
		m_role = role;
	}
	
	public LoggingActionProperties()
	{
	}
	
	public String getOutputMessage()
	{
		return m_outputMessage;
	}
	
	public void setOutputMessage(String outputMessage)
	{
		m_outputMessage = outputMessage;
	}

	public boolean isAppendToFile()
	{
		return m_appendToFile;
	}

	public void setAppendToFile(boolean appendToFile)
	{
		m_appendToFile = appendToFile;
	}

	public boolean isFlush()
	{
		return m_flush;
	}

	public void setFlush(boolean flush)
	{
		m_flush = flush;
	}

	public String getOutputFilename()
	{
		return m_outputFilename;
	}

	public void setOutputFilename(String outputFilename)
	{
		m_outputFilename = outputFilename;
	}
	
	public Role getRole() {
		return m_role;
	}

	/**
	 * Searches the constants for a matching code, so 2 gives ERROR_ROLE. An unknown code such as 3
	 * throws IllegalArgumentException and leaves the current role unchanged.
	 */
	public void setRole(int role){
		for (Role r : Role.values()) {
			if (r.integer == role) {
				m_role = r;
				return;
			}
		}
		throw new IllegalArgumentException(role + " does not map to a Role"); //$NON-NLS-1$
	}

	public void setRole(Role role) {
		this.m_role = role;
	}
	
}
