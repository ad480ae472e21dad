/*
 * Name/value entry extended with a data type and a flag asking for min and max to be recorded;
 * CounterEntryTable compares the type with equals against REAL_TYPE and STRING_TYPE.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

public class CounterEntry extends Entry {
	
	public static String REAL_TYPE = ("REAL");
	public static String STRING_TYPE = ("STRING");

	private String m_type;
	private boolean m_minAndMax;
	
    public CounterEntry(String name, String value, String type) {
		super(name, value);

		m_type = type;
	}

	public void setType(String type) {
		m_type = type;
	}
	
	public String getType() {
		return m_type;
	}

    public boolean isMinAndMax() {
        return m_minAndMax;
    }

    public void setMinAndMax(boolean minAndMax) {
        m_minAndMax = minAndMax;
    }

}
