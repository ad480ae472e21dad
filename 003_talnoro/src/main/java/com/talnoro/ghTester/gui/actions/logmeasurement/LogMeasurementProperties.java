/*
 * Plain holder of the log measurement panel's settings: counter and attribute lists, sampling flag
 * and period text, and the timestamp choice. Lists are stored and returned by reference, so
 * callers share them with whoever set them, and both stay null until set. By default the current
 * time is used and no user-defined time is set.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import java.util.List;

public class LogMeasurementProperties 
{
	private boolean	m_useSampling;
	private	String m_samplePeriod;
	
	private List<CounterEntry>	m_counterEntryList;
	private List<Entry>		m_attributeEntryList;
	private boolean			m_useCurrentTime	= true;
	/**
	 * The panel stores a tag here wrapped as %%name%%.
	 */
	private String			m_userDefinedTime	= "";
	
	public List<Entry> getAttributeEntryList()
	{
		return m_attributeEntryList;
	}
	public void setAttributeEntryList(List<Entry> entryList)
	{
		m_attributeEntryList = entryList;
	}
	public List<CounterEntry> getCounterEntryList()
	{
		return m_counterEntryList;
	}
	public void setCounterEntryList(List<CounterEntry> entryList)
	{
		m_counterEntryList = entryList;
	}
	public boolean isUseCurrentTime()
	{
		return m_useCurrentTime;
	}
	public void setUseCurrentTime(boolean useCurrentTime)
	{
		m_useCurrentTime = useCurrentTime;
	}
	public String getUserDefinedTime()
	{
		return m_userDefinedTime;
	}
	public void setUserDefinedTime(String userDefinedTime)
	{
		m_userDefinedTime = userDefinedTime;
	}
	public boolean isUseSampling() {
		return m_useSampling;
	}
	public void setUseSampling(boolean useSampling) {
		m_useSampling = useSampling;
	}
	public String getSamplePeriod() {
		return m_samplePeriod;
	}
	public void setSamplePeriod(String samplePeriod) {
		m_samplePeriod = samplePeriod;
	}
}
