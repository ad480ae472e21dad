package com.talnoro.sap.idoc.creation;

import com.talnoro.sap.idoc.creation.jco3010.IDocCreator3010;
import com.talnoro.sap.idoc.creation.jco302.IDocCreator302;

public class IDocCreatorFactory {
	private static IDocCreatorFactory INSTANCE;
	private IDocCreator iDocCreator;

	private IDocCreatorFactory() {
	}

	/**
	 * Gets the singleton instance of {@link IDocCreatorFactory}.
	 * 
	 * @return The IDocCreatorFactory instance.
	 */
	public static IDocCreatorFactory getInstance() {
		// Created lazily on the first call, without synchronization.
		return INSTANCE = INSTANCE == null ? new IDocCreatorFactory() : INSTANCE;
	}

	/**
	 * Gets a functional instance of {@link IDocCreator}.
	 * 
	 * @return Returns a functional IDocCreator instance.
	 */
	public IDocCreator getiDocCreator() {
		// The creator is chosen once and then reused.
		return iDocCreator = iDocCreator == null ? makeIDocCreator() : iDocCreator;
	}

	private IDocCreator makeIDocCreator() {
		// The 3010 creator takes precedence over 302. When neither works, nothing is cached, so
		// each later call probes again and throws again.
		if (new IDocCreator3010().canCreate()) {
			return new IDocCreator3010();
		} else if (new IDocCreator302().canCreate()) {
			return new IDocCreator302();
		}
		
		throw new IDocCreatorException();
	}
}
