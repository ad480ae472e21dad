package com.talnoro.a3.a3core;

/**
 * A transport whose client libraries are those of another bundle.
 */
public interface InheritedLibraryContribution {

	String getLibraryBundleSymbolicName();
}
