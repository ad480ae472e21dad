package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sync details stored against a target resource. saveState and restoreState read and write the
 * same keys, so renaming a key constant stops previously saved config from being read back.
 */
public class SyncSerialisedDetails {

	//ID used by the config object to store its children.
	public static final String SYNC_OBJECT = "syncdetails";													 //$NON-NLS-1$

	//First Source Path: e.g. Application, WSDL method
	public static final String SYNC_TARGET_PATH = "target";													 //$NON-NLS-1$

	//The target type.
	public static final String SYNC_TARGET_TYPE = "type";													 //$NON-NLS-1$
	
	//Compare information for the source item.
	public static final String SYNC_COMPARE_INFO = "compare";												 //$NON-NLS-1$
	
	//Timestamp: last time synced
	public static final String SYNC_TIMESTAMP = "lastSynced";												 //$NON-NLS-1$

	//Id of the sync source where this object was loaded from.
	public static final String SYNC_SOURCE_ID = "sourceid";													 //$NON-NLS-1$
	public static final String SOURCE_PATH = "sourcepath";													 //$NON-NLS-1$
	public static final String PATH = "path";																 //$NON-NLS-1$
	
	private long m_lastSyncTimestamp;
	/**
	 * This flag is not written by saveState, so it only lives as long as this instance.
	 */
	private boolean 	m_updateLastSyncTimestamp = false; //Default is false
	private String 		m_syncCompareInfo = null;
	private String[] 	m_sourcePaths = null;
	private String 		m_syncSourceID = null;

	public String[] getSyncSourceInternalPaths(){
		return m_sourcePaths;
	}

	public void setSyncSourceInternalPaths(String[] sourcePaths){
		m_sourcePaths = sourcePaths;
	}

	public String getSyncCompareInfo(){
		return m_syncCompareInfo;
	}

	public void setSyncCompareInfo(String syncCompareInfo){
		m_syncCompareInfo = syncCompareInfo;
	}
	
	public String getSyncSourceID(){
		return m_syncSourceID;
	}

	public void setSyncSourceID(String syncSourceID){
		m_syncSourceID = syncSourceID;
	}
	
	/**
	 * @return The latest timestamp recorded when this item was imported
	 * 
	 */
	public long getLastSyncTimestamp(){
		return m_lastSyncTimestamp;
	}
	
	/**
	 * Sets the last sync timestamp.
	 * 
	 * @param lastSyncTimestamp The last timestamp recorded
	 */
	public void setLastSyncTimestamp(long lastSyncTimestamp){
		m_lastSyncTimestamp = lastSyncTimestamp;
	}
	
	/**
	 * By default this is false.
	 * 
	 * @return True if the last sync timestamp should be updated
	 */
	public boolean isUpdateLastSyncTimestamp() {
		return m_updateLastSyncTimestamp;
	}
	
	/**
	 * See description of Get method.
	 * 
	 * @param updateLastSyncTimestamp See description of Get method for info.
	 */
	public void setUpdateLastSyncTimestamp(boolean updateLastSyncTimestamp) {
		m_updateLastSyncTimestamp = updateLastSyncTimestamp;
	}
	
	/**
	 * Writes compare info, timestamp and source ID as values, then one SOURCE_PATH child per path
	 * in array order.
	 */
	public void saveState(Config config){
		
		config.set(SYNC_COMPARE_INFO, m_syncCompareInfo);
		config.set(SYNC_TIMESTAMP, m_lastSyncTimestamp);
		config.set(SYNC_SOURCE_ID, m_syncSourceID);
		
		//Save source paths
		if (m_sourcePaths != null){
			// With no paths, no children are written, and restoreState then yields an empty array,
			// not null.
			for (int i =0; i < m_sourcePaths.length; i++){		
				Config sourcePath = config.createNew(SOURCE_PATH);
				sourcePath.set(PATH, m_sourcePaths[i]);
				config.addChild(sourcePath);
			}
		}
	}
	
	/**
	 * A missing timestamp reads back as 0. Source paths come back in child order, and after
	 * restoring they are never null, even when none were saved.
	 */
	public void restoreState(Config config){
		
		m_syncCompareInfo = config.getString(SYNC_COMPARE_INFO);
		m_lastSyncTimestamp = config.getLong(SYNC_TIMESTAMP, 0L);
		m_syncSourceID = config.getString(SYNC_SOURCE_ID);
		
		//Get source paths
		List<String> paths = new ArrayList<String>();
		for (Iterator iter = config.getChildrenCalled(SOURCE_PATH).iterator(); iter != null && iter.hasNext();){
			
			Config sourcePath = (Config)iter.next();
			paths.add(sourcePath.getString(PATH));
		}
		
		if (paths.size() > 0){
			
			String[] internalPaths = new String[paths.size()];
			paths.toArray(internalPaths);
			m_sourcePaths = internalPaths;
			
		}else{
			m_sourcePaths = new String[0];
		}
	}
}
