package com.talnoro.sap.idoc;

import com.talnoro.sap.idoc.schema.IDocMetadataCreator;
import com.talnoro.schema.Schema;
import com.google.common.base.Function;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.monitor.IDocRepositoryMonitor;
import com.sap.conn.idoc.rt.BasicIDocRepository;

/**
 * IDocRepository that delegates to an internal BasicIDocRepository and, when that repository has
 * no segment metadata for a request, creates it from the schema and caches it.
 */
public class TesterIDocRepository implements IDocRepository{
	
	//wrapped IDocRepository 
	private final BasicIDocRepository repo = new BasicIDocRepository(""){};
	private final IDocMetadataCreator creator;
	
	/**
	 * No monitor is provided; callers always receive null.
	 */
	public IDocRepositoryMonitor getMonitor() {
		return null;
	}

	public TesterIDocRepository(Schema schema) {
		this.creator=new IDocMetadataCreator(schema);
	}
	
	/**
	 * Delegate to repo
	 */
	public void clear() {
		repo.clear();
	}

	/**
	 * Delegate to repo
	 */
	public String[][] getCachedIDocTypes() {
		return repo.getCachedIDocTypes();
	}

	/**
	 * Delegate to repo
	 */
	public String getIDocCompoundType(String iDocType, String iDocTypeExtension) {
		return repo.getIDocCompoundType(iDocType, iDocTypeExtension);
	}

	/**
	 * Delegate to repo
	 */
	public String getName() {
		return repo.getName();
	}

	/**
	 * Looks up the root segment metadata, creating it from the schema if the repo has none.
	 */
	@Override
	public IDocSegmentMetaData getRootSegmentMetaData(final String iDocType, final String iDocTypeExtension, final String systemRelease,
			final String applicationRelease) {
		// Root lookups share the fallback below, so a miss in the repo is answered from the
		// schema.
		return getSegmentMetaData(iDocType, new Function<BasicIDocRepository, IDocSegmentMetaData>() {
			
			@Override
			public IDocSegmentMetaData apply(BasicIDocRepository from) {
				return from.getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
			}
		});
	}

	/**
	 * Looks up the segment metadata, creating it from the schema if the repo has none.
	 */
	public IDocSegmentMetaData getSegmentMetaData(final String iDocType, final String iDocTypeExtension, final String systemRelease,
			final String applicationRelease, final String definition) {
		// A definition of "ROOT" goes to the root lookup, not to the repo's per-definition lookup.
		if ("ROOT".equals(definition)) {
			return getRootSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
		}
		
		return getSegmentMetaData(iDocType, new Function<BasicIDocRepository, IDocSegmentMetaData>() {
			
			@Override
			public IDocSegmentMetaData apply(BasicIDocRepository from) {
				return from.getSegmentMetaData(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
			}
		});
		
	}

	/**
	 * Runs one lookup against the repo. Only a null result triggers creation; a non-null result is
	 * returned unchanged. The created metadata depends on iDocType alone: extension, releases and
	 * definition play no part in it.
	 */
	private IDocSegmentMetaData getSegmentMetaData(String iDocType, com.google.common.base.Function<BasicIDocRepository, IDocSegmentMetaData> function) {
		IDocSegmentMetaData segmentMetaData = function.apply(repo);

		// metadata created from the schema is added to the repo's cache
		final IDocSegmentMetaData retval;
		if (segmentMetaData == null) {
			// Built from the schema given to the constructor, so every type resolved here comes
			// from that one schema.
			retval = creator.unparse(iDocType);
			repo.addSegmentMetaDataToCache(retval);
		} else {
			retval = segmentMetaData;
		}
		return retval;
	}
	
	
	
	/**
	 * Delegate to repo
	 */
	public IDocSegmentMetaData removeRootSegmentMetaDataFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		return repo.removeRootSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Delegate to repo
	 */
	public IDocSegmentMetaData removeRootSegmentMetaDataTreeFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease) {
		return repo.removeRootSegmentMetaDataTreeFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Delegate to repo
	 */
	public boolean removeSegmentMetaDataFromCache(
			IDocSegmentMetaData segmentMetaData) {
		return repo.removeSegmentMetaDataFromCache(segmentMetaData);
	}

	/**
	 * Delegate to repo
	 */
	public IDocSegmentMetaData removeSegmentMetaDataFromCache(String iDocType,
			String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {
		return repo.removeSegmentMetaDataFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
	}

	/**
	 * Delegate to repo
	 */
	public boolean removeSegmentMetaDataTreeFromCache(
			IDocSegmentMetaData segmentMetaData) {
		return repo.removeSegmentMetaDataTreeFromCache(segmentMetaData);
		
	}

	/**
	 * Delegate to repo
	 */
	public IDocSegmentMetaData removeSegmentMetaDataTreeFromCache(
			String iDocType, String iDocTypeExtension, String systemRelease,
			String applicationRelease, String definition) {
		return repo.removeSegmentMetaDataTreeFromCache(iDocType, iDocTypeExtension, systemRelease, applicationRelease, definition);
	}

}
