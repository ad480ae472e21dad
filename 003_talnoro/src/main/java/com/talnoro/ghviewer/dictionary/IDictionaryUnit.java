package com.talnoro.ghviewer.dictionary;

/**
 * The unit of a counter.
 */
public interface IDictionaryUnit {

	/**
	 * @return the abbreviation shown beside values, such as "ms"; never null.
	 */
	String getShortText();
}
