/*
 * Holds one timed measurement, either a whole test or a named section within one, with its name,
 * optional parent name, result code, and start and end times in milliseconds. Times and result
 * start at -1 until set.
 */
package com.talnoro.ghviewer.plugins.testmetrics.execution;

public class TestDuration
{
	/**
	 * Type codes (0, 1) and result codes (1 success, 2 failure) form separate sets, so
	 * DURATION_TIMED_SECTION and TEST_SUCCESS share 1 without clashing.
	 */
	public static final int		DURATION_TEST = 0;
	public static final int 	DURATION_TIMED_SECTION = 1;
	public static final int 	TEST_FAILURE = 2;
	public static final int 	TEST_SUCCESS = 1;

	private String				m_name = null;
	private String				m_parent = null;
	private int					m_type;
	private int					m_result;
	private long				m_start = -1;
	private long				m_end = -1;

	public TestDuration( String name, int type )
	{
		m_name = name;
		m_type = type;
		m_result = -1;
	}

	public long getTestDuration()
	{
		return m_end - m_start;
	}

	public long getTestStart()
	{
		return m_start;
	}

	public long getTestEnd()
	{
		return m_end;
	}

	public int getType()
	{
		return m_type;
	}

	public void setParent( String parent )
	{
		m_parent = parent;
	}

	public String getParent()
	{
		return m_parent;
	}

	public void setResult( int res )
	{
		m_result = res;
	}

	public int getResult()
	{
		return m_result;
	}

	/**
	 * A start of zero or below is replaced by the current time.
	 */
	public void setTestStart( long start )
	{
		if( start > 0 )
			m_start = start;
		else
			m_start =  System.currentTimeMillis();
	}

	/**
	 * Takes end only when positive and not before the start, else uses now; start 1000 with end
	 * 900 records the current time instead.
	 */
	public void setTestEnd( long end )
	{
		if( end >= m_start && end > 0 )
			m_end = end;
		else
			m_end = System.currentTimeMillis();
	}

	public String getName()
	{
		return m_name;
	}
}
