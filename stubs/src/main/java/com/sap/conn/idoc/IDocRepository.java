/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;

/** The IDoc type definitions of an SAP system, cached by type, extension and releases. */
public interface IDocRepository {

	String getName();

	IDocRepositoryMonitor getMonitor();

	IDocSegmentMetaData getRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease);

	IDocSegmentMetaData getSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease,
			String definition);

	String getIDocCompoundType(String iDocType, String iDocTypeExtension);

	String[][] getCachedIDocTypes();

	void clear();

	IDocSegmentMetaData removeRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease);

	IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease);

	boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData segmentMetaData);

	IDocSegmentMetaData removeSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease,
			String definition);

	boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData segmentMetaData);

	IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease,
			String definition);
}
