package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;

/**
 * A key/value pair stored as a config element named "binding".
 */
public class Binding  {

    /** the key property. */
	public static final String KEY = "key"; //$NON-NLS-1$
	
    /** the value property. */
	public static final String VALUE = "value"; //$NON-NLS-1$
	
	public static final String BINDING = "binding";//$NON-NLS-1$

    private String m_key;
    private String m_value;

    public Binding( String key, String value ) {
    	setKey( key );
    	setValue( value );
    }
    
    /**
     * A key or value missing from the config is restored as an empty string.
     */
    public Binding (Config config) {
    	restoreState(config);
    }

    public Binding createClone() {
    	return new Binding(getKey(), getValue());
    }
    
    /** The key to bind to. */
    public String getKey() {
        return m_key;
    }

    /** The key to bind to. */
    public void setKey( String key ) {
    	m_key = key;
    }
    
    /** The value to bind to. */
    public String getValue() {
        return m_value;
    }

    /** The value to bind to. */
    public void setValue( String value ) {
    	m_value = value;
    }
    
	public void saveState(Config config) {
		// Renames the passed config, so callers may hand in a freshly created child.
		config.setName(BINDING);
		config.set( KEY, getKey() );
		config.set( VALUE, getValue() );
	}

	public void restoreState( Config config ) {
		setKey( config.getString( KEY, "" ));//$NON-NLS-1$
		setValue( config.getString( VALUE, "" )); //$NON-NLS-1$
	}

}
