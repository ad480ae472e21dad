/*
 * Holds a custom report's id, name, file path and ordered segments. saveState writes the id, name
 * and one "segment" child per segment in list order, and restoreState reads them back. The file
 * path is not saved; a new instance starts with a generated id, which restoreState replaces with
 * the stored id or null.
 */
package com.talnoro.ghTester.project.customreports;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;

import java.util.ArrayList;
import java.util.List;

public class CustomReportSettings {
	
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String SEGMENT = "segment";

	private String m_id;
    private String m_name;
    private String m_osFilename;
    private List<CustomReportSegment> m_segments = new ArrayList<CustomReportSegment>();

    public CustomReportSettings(){
    	// A freshly built report gets a generated id straight away, before any restore.
    	this.setId(AbstractEditableResource.createId());
    }
    
    public String getId() {
		return m_id;
	}

	public void setId(String id) {
		m_id = id;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public List<CustomReportSegment> getSegments() {
		return m_segments;
	}

	public void setSegments(List<CustomReportSegment> segments) {
		m_segments = segments;
	}

    public String getOSFilename() {
		return m_osFilename;
	}

	public void setOSFilename(String filename) {
		m_osFilename = filename;
	}

	public void saveState(final Config config) {
    	config.set(ID, this.m_id);
    	config.set(NAME, this.m_name);

    	for (CustomReportSegment segment : this.m_segments){
    		Config segmentConfig = config.createNew(SEGMENT);
    		segment.saveState(segmentConfig);
    		config.addChild(segmentConfig);
    	}
	}

	public void restoreState(final Config config) {
    	this.m_id = config.getString(ID, null);
    	this.m_name = config.getString(NAME, null);

    	// Each restored segment is appended to the current list, after any segments already held.
    	for (Config segmentConfig : config.getChildrenCalled(SEGMENT)){
    		CustomReportSegment segment = new CustomReportSegment();
    		segment.restoreState(segmentConfig);
    		this.m_segments.add(segment);
    	}
	}
	
	/**
	 * Joins the name with each segment's description; name "Daily" with segments a and b gives
	 * "Daily [a b ]".
	 */
	public String getTechnicalDescription(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.m_name).append(" [");
		
		for (CustomReportSegment s : this.m_segments){
			sb.append(s.getTechnicalDescription()).append(" ");
		}

		sb.append("]");
		
		return sb.toString();
	}
}
