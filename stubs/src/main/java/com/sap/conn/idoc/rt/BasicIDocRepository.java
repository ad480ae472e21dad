/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;

/**
 * A repository that knows only the segment definitions put into its cache: root segments by IDoc
 * type and extension, other segments also by definition. Releases are not told apart.
 */
public abstract class BasicIDocRepository implements IDocRepository {
	private final String name;
	private final Map<String, IDocSegmentMetaData> cache = new LinkedHashMap<>();

	protected BasicIDocRepository(String name) {
		this.name = name;
	}

	private static String key(String type, String extension, String definition) {
		return (type == null ? "" : type.toUpperCase()) + "|" + (extension == null ? "" : extension.toUpperCase()) + "|"
				+ (definition == null ? "ROOT" : definition.toUpperCase());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDocRepositoryMonitor getMonitor() {
		return null;
	}

	/** Puts a segment definition, with those below it, into the cache. */
	public synchronized void addSegmentMetaDataToCache(IDocSegmentMetaData metaData) {
		String definition = metaData.getParent() == null ? null : metaData.getDefinition();
		cache.put(key(metaData.getIDocType(), metaData.getIDocTypeExtension(), definition), metaData);
		for (IDocSegmentMetaData child : metaData.getChildren()) {
			addSegmentMetaDataToCache(child);
		}
	}

	@Override
	public synchronized IDocSegmentMetaData getRootSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		return cache.get(key(iDocType, iDocTypeExtension, null));
	}

	@Override
	public synchronized IDocSegmentMetaData getSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {
		return cache.get(key(iDocType, iDocTypeExtension, "ROOT".equals(definition) ? null : definition));
	}

	@Override
	public String getIDocCompoundType(String iDocType, String iDocTypeExtension) {
		return iDocTypeExtension == null || iDocTypeExtension.isEmpty() ? iDocType : iDocType + "-" + iDocTypeExtension;
	}

	@Override
	public synchronized String[][] getCachedIDocTypes() {
		List<String[]> types = new ArrayList<>();
		for (IDocSegmentMetaData md : cache.values()) {
			if (md.getParent() == null) {
				types.add(new String[] { md.getIDocType(), md.getIDocTypeExtension(), md.getSystemRelease(), md.getApplicationRelease() });
			}
		}
		return types.toArray(new String[0][]);
	}

	@Override
	public synchronized void clear() {
		cache.clear();
	}

	@Override
	public synchronized IDocSegmentMetaData removeRootSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		return cache.remove(key(iDocType, iDocTypeExtension, null));
	}

	@Override
	public synchronized IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension,
			String systemRelease, String applicationRelease) {
		IDocSegmentMetaData root = cache.get(key(iDocType, iDocTypeExtension, null));
		if (root != null) {
			removeSegmentMetaDataTreeFromCache(root);
		}
		return root;
	}

	@Override
	public synchronized boolean removeSegmentMetaDataFromCache(IDocSegmentMetaData metaData) {
		return cache.values().remove(metaData);
	}

	@Override
	public synchronized IDocSegmentMetaData removeSegmentMetaDataFromCache(String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {
		return cache.remove(key(iDocType, iDocTypeExtension, definition));
	}

	@Override
	public synchronized boolean removeSegmentMetaDataTreeFromCache(IDocSegmentMetaData metaData) {
		boolean removed = removeSegmentMetaDataFromCache(metaData);
		for (IDocSegmentMetaData child : metaData.getChildren()) {
			removed |= removeSegmentMetaDataTreeFromCache(child);
		}
		return removed;
	}

	@Override
	public synchronized IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {
		IDocSegmentMetaData md = cache.get(key(iDocType, iDocTypeExtension, definition));
		if (md != null) {
			removeSegmentMetaDataTreeFromCache(md);
		}
		return md;
	}
}
