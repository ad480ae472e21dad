package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interface that contains a method to parse the SyncDetails for a particular SyncSource.
 * 
 */
public interface SyncSourceParser {
	/**
	 * Parse the SyncDetails for the cached info created against an object in a sync source, and return it.
	 * There are three forms of resources that must be returned:
	 * <ul>
	 * <li>Logical child items, such as schemas, operations and methods. These are defined as text items that do not have any
	 * visual representation in the tree.</li>
	 * <li>Physical items that do not have a sync source parent. For example, transports for jms destinations.</li>
	 * <li>Custom child resources. For example, swing GUI child nodes for logical model hierarchy. These have specialised case code 
	 * attached to handle them.</li>
	 * </ul>
	 * 
	 * @param parserContext The parsing context that allows the parsing to occur.
	 * @param monitor The monitor to update.
	 * @param preceedingResults Any preceeding resuls from the SyncSources that are a parent of this sync source. For example, an application sync source.
	 * @return a SyncResults object that will be synchronised to the target
	 * @throws SyncException if there is a fatal error loading the resource
	 */
	SyncResults parse(SyncSourceParserContext parserContext, IProgressMonitor monitor, List<SyncResults> preceedingResults) throws SyncException;
}
