package com.talnoro.ghTester.gui;

import com.talnoro.schema.LocationType;

/**
 * This object is used to help set the MapperActionPanel values.
 */
public class MapperActionProperties {
	
	/**	URL source location type.	 */
	public static final LocationType LOCATION_TYPE_URL = LocationType.URL;
	/**	Local file location type.	 */
	public static final LocationType LOCATION_TYPE_FILE = LocationType.FILE;
	/**	The default loction type	 */
	public static LocationType LOCATION_TYPE_DEFAULT = LOCATION_TYPE_FILE;
	
	/**
	 * No checks are made, so null tags, locations and base URI are all accepted as given.
	 */
	private String m_inputTagName = null;
	private String m_outputTagName = null;
	private boolean m_useBaseUri = false;
	private String m_baseUri = null;
	
	private String m_stylesheetLocation = null;
	/**
	 * Read and written through getStylesheetLocationType and setStylesheetLocationType.
	 */
	private LocationType m_locationType = null;
	
	/**
	 * The constructor.
	 * 
	 * @param inputTagName
	 * @param outputTagName
	 * @param stylesheetLocation
	 * @param sourceType
	 */
	public MapperActionProperties(final String  inputTagName,
								  final String outputTagName,
								  final String stylesheetLocation,
								  final LocationType sourceType,
								  final boolean  useResolveLocation,
								  final String   resolveLocation) {
		// The only constructor, and it overwrites every field, so the defaults above are never
		// seen from outside. useResolveLocation and resolveLocation become useBaseUri and baseUri.
		setInputTagName(inputTagName);
		setOutputTagName(outputTagName);
		setStylesheetLocation(stylesheetLocation);
		setStylesheetLocationType(sourceType);
		setUseBaseUri(useResolveLocation);
		setBaseUri(resolveLocation);
	}

	/**@return	the inputTagName	 */
	public String getInputTagName() {
		return m_inputTagName;
	}
	/**@param inputTagName	the inputTagName to set	 */
	public void setInputTagName(final String inputTagName) {
		m_inputTagName = inputTagName;
	}
	
	/**@return	the outputTagName	 */
	public String getOutputTagName() {
		return m_outputTagName;
	}
	/**@param outputTagName	the outputTagName to set	 */
	public void setOutputTagName(final String outputTagName) {
		m_outputTagName = outputTagName;
	}
	
	/**@return	the stylesheetLocation	 */
	public String getStylesheetLocation() {
		return m_stylesheetLocation;
	}
	/**@param stylesheetLocation	the stylesheetLocation to set	 */
	public void setStylesheetLocation(final String stylesheetLocation) {
		m_stylesheetLocation = stylesheetLocation;
	}
	
	/**@return	the locationType	 */
	public LocationType getStylesheetLocationType() {
		return m_locationType;
	}
	/**@param type	the locationType to set	 */
	public void setStylesheetLocationType(final LocationType type) {
		m_locationType = type;
	}
	
	/**@return	the useBaseUri	 */
	public boolean useBaseUri() {
		return m_useBaseUri;
	}
	/**@param bool	the useBaseUri to set	 */
	public void setUseBaseUri(final boolean bool) {
		m_useBaseUri = bool;
	}
	
	/**@return	the baseUri	 */
	public String getBaseUri() {
		return m_baseUri;
	}
	
	/**@param baseUri	the baseUri to set	 */
	public void setBaseUri(final String baseUri) {
		m_baseUri = baseUri;
	}
}
