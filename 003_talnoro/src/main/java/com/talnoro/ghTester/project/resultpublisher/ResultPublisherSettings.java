/*
 * Holds the settings shared by every result publisher: name, enabled flag and optional default
 * report settings, with type-specific values left to subclass hooks. saveToConfig and restoreState
 * write and read these under fixed keys, and the default report settings are nested in a child
 * Config named "default". The static helpers save and restore a list of report settings under a
 * "publishers" child, one "publisher" child per entry. Each entry is passed to
 * ResultPublisherReportSettings for its own fields.
 */
package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ResultPublisherSettings {
	public abstract ResultPublisherFactory.ResultPublisherType getType();

    protected abstract void restore( Config config );

    protected abstract void save( Config config );
	
	protected abstract void copyValuesTo( ResultPublisherSettings that );
	
	protected abstract String getNameToDisplay();
	
	private static final String CONFIG_PUBLISHERS = "publishers";
	private static final String CONFIG_PUBLISHER = "publisher";
	/**
	 * Public, so code that reads configs elsewhere can look up a publisher's type before creating
	 * its settings.
	 */
	public static final String TYPE_NAME = "type";
    private static final String NAME_NAME = "name";
    private static final String ENABLED_NAME = "enabled";
    private static final String DEFAULT_NAME = "default";
	
    public String m_name;
    /**
     * Defaults to true, matching the default used when the enabled key is absent on restore.
     */
    public boolean m_isEnabled = true;

	private ResultPublisherReportSettings m_defaultReportSettings = null;
	
	
	public void saveToConfig( Config config ) {
		config.set( TYPE_NAME, getType().name() );
        config.set( NAME_NAME, m_name );
        config.set( ENABLED_NAME, m_isEnabled );

        if (m_defaultReportSettings != null) {
            // The default report settings are written into their own child, so their keys cannot
            // clash with this publisher's keys.
            Config defConfig = config.createNew(DEFAULT_NAME);
            m_defaultReportSettings.saveToConfig(defConfig);
            config.addChild(defConfig);
        }
		// Subclass values are written last into the same Config.
		save( config );	
	}

	/**
	 * The definition is needed to create report settings of the matching subclass. If no default
	 * child exists, any current default report settings are kept, and a missing name becomes null.
	 */
	public void restoreState( ResultPublisherDefinition definition, Config config ) {
		m_name = config.getString( NAME_NAME, null );
		m_isEnabled = config.getBoolean( ENABLED_NAME, true );
		
		Config defConfig = config.getChild(DEFAULT_NAME);
		if (defConfig != null) {
	        ResultPublisherReportSettings reportSettings = definition.createReportSettings();
	        reportSettings.restoreState(defConfig);
	        // The definition is set after restoreState, because restoreState leaves the definition
	        // untouched.
	        reportSettings.setResultPublisherDefinition( definition );
	        m_defaultReportSettings = reportSettings;
		}

		restore( config );
	}

    /**
     * @return the name
     */
    public String getName() {
        return m_name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return m_isEnabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        m_isEnabled = enabled;
    }
	
	public void setDefaultReportSettings( ResultPublisherReportSettings defaultReportSettings ) {
		m_defaultReportSettings = defaultReportSettings;
	} 
	
	public ResultPublisherReportSettings getDefaultReportSettings() {
		return m_defaultReportSettings;
	}

	/**
	 * The default report settings are deep-cloned so the target never shares them, and a null
	 * source clears the target's. Subclass values are copied last.
	 */
	public void copyTo( ResultPublisherSettings that ) {
		if ( getDefaultReportSettings() != null ) {
			that.setDefaultReportSettings( getDefaultReportSettings().deepClone() );
		}
		else {
			that.setDefaultReportSettings(null);
		}
		that.setEnabled( isEnabled() );
		that.setName( getName() );

		copyValuesTo( that );
	}
    
    public String getDisplayName() {
    	// For example, "Nightly - SOMETYPE [detail]", with the subclass name in brackets.
    	return String.format("%s - %s [%s]", getName(), getType().name(), getNameToDisplay()); //$NON-NLS-1$
    }
    
    /**
     * Returns null both when there is no publishers child and when every entry is dropped, so
     * callers never get an empty list. Entries with no stored publisher name are skipped, because
     * createFromConfig returns null for them.
     */
    public static List<ResultPublisherReportSettings> restoreResultPublishersReportSettings( Project project, Config config ) {
    	Config publishersConfig = config.getChild( CONFIG_PUBLISHERS );
    	if(publishersConfig != null)
    	{
    		List<ResultPublisherReportSettings> resultPublisherReportSettings = new ArrayList<ResultPublisherReportSettings>();    		
    		Iterator<Config> iterator = publishersConfig.getChildrenCalled( CONFIG_PUBLISHER ).iterator();
        	while (iterator.hasNext()) {
        		Config c = iterator.next();
        		
        		ResultPublisherReportSettings reportSettings = ResultPublisherReportSettings.createFromConfig( project, c );
        		
        		if ( reportSettings != null) {
        			resultPublisherReportSettings.add( reportSettings );
        		}
        	}    		

        	return resultPublisherReportSettings.size() > 0 ? resultPublisherReportSettings : null;
    	}
        
    	return null;		
    }
    
    public static void saveResultPublisherReportSettingsState( Config config, List< ResultPublisherReportSettings > resultPublisherReportSettings ) {
    	// A null or empty list writes nothing, which matches restore returning null when the
    	// publishers child is absent.
    	if ( resultPublisherReportSettings != null && resultPublisherReportSettings.size() > 0 ) {

			Config publishersConfig = config.createNew( CONFIG_PUBLISHERS );
			Iterator<ResultPublisherReportSettings> iterator = resultPublisherReportSettings.iterator();
        	while (iterator.hasNext()) {
        		ResultPublisherReportSettings c = iterator.next();
        		Config child = publishersConfig.createNew( CONFIG_PUBLISHER );
        		c.saveToConfig( child );
        		publishersConfig.addChild( child );
        	}

        	// The parent child is added only after all entries are written into it.
        	config.addChild( publishersConfig );
    	}
    }

}
