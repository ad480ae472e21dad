package com.talnoro.sap.idoc.creation;

/**
 * Signals that no functional {@link IDocCreator} could be instantiated.
 */
public class IDocCreatorException extends RuntimeException {

	/**
	 * Fixed serial version; the class declares no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

}
