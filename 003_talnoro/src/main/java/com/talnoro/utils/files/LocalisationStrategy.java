package com.talnoro.utils.files;

/**
 * Where the localised versions of a file are looked for.
 */
public interface LocalisationStrategy {

	/** The candidate paths of the localised file, most specific first. */
	Iterable<String> localisePath(String path);
}
