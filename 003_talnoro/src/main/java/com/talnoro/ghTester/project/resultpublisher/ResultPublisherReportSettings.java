/*
 * Holds one report-publishing entry: the publisher definition, when to publish (always, on pass,
 * on fail), whether to publish live or historical results, an optional historical execution id and
 * a custom report id. saveToConfig and applyConfig write and read these common fields under fixed
 * keys, then call the subclass save and restore hooks on the same Config. createFromConfig looks
 * up the publisher by its stored name in the project. If that name is not found, it builds a
 * placeholder definition of type DELETED, so the entry still loads and can be shown. deepClone and
 * equals handle the common fields and hand the rest to the subclass through copyValuesTo and
 * definitionMatches.
 */
package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.customreports.CustomReportsRegistry;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisher;
import com.talnoro.tags.TagDataStore;

import java.text.MessageFormat;

public abstract class ResultPublisherReportSettings {
	/**
	 * Subclass hooks: restore and save run after the common fields on the same Config, and
	 * copyValuesTo runs last in deepClone.
	 */
	protected abstract void restore( Config config );

	protected abstract void save( Config config );
	
	protected abstract void copyValuesTo( ResultPublisherReportSettings that );
	
	protected abstract String getNameToDisplay();
		
	public abstract boolean requiresReport();
	
	/**
	 * Keys shared by saveToConfig and applyConfig; both must use the same names for a saved entry
	 * to restore.
	 */
	private static final String PUBLISHER_NAME = "publisher";
	private static final String WHEN_NAME = "when";
	private static final String REPORT = "report";
	private static final String WHAT_NAME = "what";
	private static final String HISTORICAL_ID = "historical-id";

	private WhenToPublish m_whenToPublish;	
	private ResultPublisherDefinition m_definition;
	private String m_reportId;
	private WhatToPublish m_whatToPublish;
	/**
	 * Null means no historical execution is chosen.
	 */
	private Long m_historicalExecutionId;

	
	public enum WhenToPublish {
		Always,
		OnPass,
		OnFail
	}
	
	public enum WhatToPublish {
		Live,
		Historical
	}
	
	public WhenToPublish getWhenToPublish() {
		return m_whenToPublish;
	}
	
	public void setWhenToPublish( WhenToPublish whenToPublish ) {
		m_whenToPublish = whenToPublish;
	}
	
	public WhatToPublish getWhatToPublish() {
		return m_whatToPublish;
	}
	
	public void setWhatToPublish( WhatToPublish whatToPublish ) {
		m_whatToPublish = whatToPublish;
	}
	
	public Long getHistoricalExecutionId() {
		return m_historicalExecutionId;
	}
	
	public void setHistoricalExecutionId( Long id ) {
		m_historicalExecutionId = id;
	}	
	
	public String getReportId() {
		return m_reportId;
	}
	
	public void setReportId( String id ) {
		m_reportId = id;
	}	
	
	public ResultPublisherDefinition getResultPublisherDefinition() {
		return m_definition;
	}

	public void setResultPublisherDefinition( ResultPublisherDefinition resultPublisherDefinition ) {
		m_definition = resultPublisherDefinition;
	}

	/**
	 * The definition and both enums must be set, because their names are written without a null
	 * check.
	 */
	public void saveToConfig( Config config ) {
		config.set(PUBLISHER_NAME, getResultPublisherDefinition().getSettings().getName() );
		config.set( WHEN_NAME, getWhenToPublish().name() );
		config.set(WHAT_NAME, getWhatToPublish().name() );
		// Written only when set; on read a missing key yields -1, which leaves the id unset.
		if ( m_historicalExecutionId != null ) {
			config.set( HISTORICAL_ID, m_historicalExecutionId.longValue() );
		}
		config.set( REPORT, m_reportId );
		// Subclass values go into the same Config after the common keys.
		save( config );	
	}

	/**
	 * Reads values into this instance; the publisher definition is left as it is.
	 */
	public void restoreState( Config config ) {
		applyConfig( config, this );
	}

	/**
	 * Asking the definition for the new instance gives the same concrete subclass. The definition
	 * reference itself is shared, not cloned.
	 */
	public ResultPublisherReportSettings deepClone() {
		ResultPublisherReportSettings reportSettings = m_definition.createReportSettings();
		reportSettings.setResultPublisherDefinition( getResultPublisherDefinition() );
		reportSettings.setWhenToPublish( getWhenToPublish() );
		reportSettings.setWhatToPublish( getWhatToPublish() );
		reportSettings.setHistoricalExecutionId(getHistoricalExecutionId());
		reportSettings.setReportId( getReportId() );
		copyValuesTo( reportSettings );
		return reportSettings;
	}

	/**
	 * Returns null only when no publisher name is stored; an unknown name still yields settings
	 * backed by a placeholder definition.
	 */
	public static ResultPublisherReportSettings createFromConfig( Project project, Config config ) {
		ResultPublisherDefinition definition = getResultPublisherFromConfig( project, config );
		if ( definition != null ) {
			ResultPublisherReportSettings reportSettings = definition.createReportSettings();
			reportSettings.setResultPublisherDefinition( definition );
			applyConfig( config, reportSettings );
			
			return reportSettings;
		}
		else {
			return null;
		}
	}

	/**
	 * A missing when key gives null, a missing what key gives Live, and a missing or negative
	 * historical id leaves the current value. An unknown enum name makes valueOf throw
	 * IllegalArgumentException.
	 */
	private static void applyConfig( Config config, ResultPublisherReportSettings reportSettings ) {
		String whenStr = config.getString( WHEN_NAME, null );
		if(whenStr != null){
			reportSettings.setWhenToPublish( WhenToPublish.valueOf(whenStr) );
		} else {
			reportSettings.setWhenToPublish(null);
		}

		String whatStr = config.getString( WHAT_NAME, null );
		if(whatStr != null){
			reportSettings.setWhatToPublish( WhatToPublish.valueOf(whatStr) );
		} else {
			reportSettings.setWhatToPublish( WhatToPublish.Live );
		}
		
		// For example, a stored 17 sets the id to 17, while a missing key reads as -1 and changes
		// nothing.
		long historical = config.getLong(HISTORICAL_ID, -1);
		if(historical > -1){
			reportSettings.setHistoricalExecutionId(historical);
		}
		
		reportSettings.setReportId( config.getString( REPORT, null));

		// The subclass restore runs last, after the common fields are set.
		reportSettings.restore( config );
	}

	private static ResultPublisherDefinition getResultPublisherFromConfig( Project project, Config config ) {
		String publisherName = config.getString( PUBLISHER_NAME, null );
		if ( publisherName != null ) {
			// If the project defines no publisher list, the name cannot be found and the
			// placeholder path below is taken.
			if ( project.getProjectDefinition().getResultPublishers() != null ) {
				ResultPublisherDefinition definition = project.getProjectDefinition().getResultPublishers().getResultPublisherByName( publisherName );
				if ( definition != null ) {
					return definition;
				}
			}
			
			// the result publisher has been deleted, but this is a valid report configuration
			// so create a dummy result publisher that can be displayed in the UI
			
			return createDummyDefinitionForDeletedPublisher( publisherName );
		}
		else {
			return null;
		}
	}

	/**
	 * The placeholder has type DELETED and the stored name, and it has no editors or runtime
	 * publisher. Its deepClone returns itself, and definitionMatches is always false. As a result,
	 * two distinct entries that both use a placeholder never compare equal in equals.
	 */
	private static ResultPublisherDefinition createDummyDefinitionForDeletedPublisher(
			final String publisherName) {
		return new ResultPublisherDefinition() {
			@Override
			public String getDescription() {
				return null;
			}
			
			@Override
			public ResultPublisherSettings getSettings() {
				// Each call builds a new settings object. Because getName returns the stored name,
				// saving the entry writes the same publisher name back.
				return new ResultPublisherSettings() {

					@Override
					public ResultPublisherFactory.ResultPublisherType getType() {
						return ResultPublisherFactory.ResultPublisherType.DELETED;
					}

					@Override
					protected void restore(Config config) {						
					}

					@Override
					protected void save(Config config) {						
					}

					@Override
					protected void copyValuesTo(
							ResultPublisherSettings definitionParam) {						
					}

					@Override
					protected String getNameToDisplay() {
						return publisherName;
					}

					@Override
					public String getName() {
						return publisherName;
					}
				};
			}
			
			@Override
			public ResultPublisherReportSettings createReportSettings() {
				// Report settings with no fields of their own and no report requirement.
				return new ResultPublisherReportSettings() {
					@Override
					protected void restore(Config config) {						
					}

					@Override
					protected void save(Config config) {						
					}

					@Override
					protected void copyValuesTo(ResultPublisherReportSettings reportSettingsParam) {						
					}

					@Override
					protected String getNameToDisplay() {
						return null;
					}

					@Override
					public boolean requiresReport() {
						return false;
					}
				};
			}
			
			@Override
			public ResultPublisherEditor getSettingsEditor(Project project) {
				return null;
			}
			
			@Override
			public ResultPublisherReportSettingsEditor getReportSettingsEditor(
					ResultPublisherDefinition resultPublisher,
					Project project, EditableResource resource, TagDataStore tagDataStore) {
				return null;
			}
			
			@Override
			public ResultPublisherDefinition deepClone() {
				return this;
			}
			
			@Override
			public ResultPublisher getResultPublisher() {
				return null;
			}
			
			@Override
			public boolean definitionMatches(ResultPublisherDefinition rhs) {
				return false;
			}
		};
	}

	/**
	 * Arguments in order: publisher name, publisher type, when, report name (or "None" when the id
	 * is not in the registry), the what text, and the subclass name. When must be non-null.
	 */
	public String getDisplayName() {
		CustomReportSettings report = CustomReportsRegistry.getInstance().getReportById(m_reportId);
		
		return MessageFormat.format( GHMessages.ResultPublisherReportSettings_whenReportWhat, 
				getResultPublisherDefinition().getSettings().getName(),
				getResultPublisherDefinition().getSettings().getType().name(),
				m_whenToPublish.name(),
				report == null ? "None" : report.getName(),
				getWhatDisplayName(),
				getNameToDisplay());
	}
	
	/**
	 * Live gives "Live". Historical with id 42 gives "Historical (42)", and with no id it gives
	 * "Historical (-1)".
	 */
	private Object getWhatDisplayName() {
		Object uiName = m_whatToPublish.name();
		switch (m_whatToPublish) {
		case Historical:
			uiName=String.format("%s (%s)", m_whatToPublish.name(),this.m_historicalExecutionId==null?-1L:this.m_historicalExecutionId.longValue());
			break;
		}
		return uiName;
	}

	/**
	 * The message uses the custom report's name and this publisher's name.
	 */
	public String getConsoleText( EditableResource resource , CustomReportSettings crs) {
		return MessageFormat.format( GHMessages.ResultPublisherReportSettings_publishingCustomerReport, 
				crs.getName(),
				getResultPublisherDefinition().getSettings().getName());
	}

	/**
	 * Both objects must have the same concrete class. Only the common fields are compared here,
	 * and definitions are compared through definitionMatches, not equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResultPublisherReportSettings other = (ResultPublisherReportSettings) obj;
		if (m_historicalExecutionId == null) {
			if (other.m_historicalExecutionId != null)
				return false;
		} else if (!m_historicalExecutionId.equals(other.m_historicalExecutionId))
			return false;
		if (m_reportId == null) {
			if (other.m_reportId != null)
				return false;
		} else if (!m_reportId.equals(other.m_reportId))
			return false;
		if (m_whatToPublish != other.m_whatToPublish)
			return false;
		if (m_whenToPublish != other.m_whenToPublish)
			return false;
		if ( m_definition == null) {
			if (other.m_definition != null) {
				return false;
			}
		} else if (!m_definition.definitionMatches(other.m_definition)) {
			return false;
		}
		return true;
	}
}
