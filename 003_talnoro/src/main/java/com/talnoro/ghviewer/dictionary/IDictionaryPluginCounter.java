package com.talnoro.ghviewer.dictionary;

/**
 * A counter as a plugin declares it.
 */
public interface IDictionaryPluginCounter {

	IDictionaryPlugin getPlugin();

	String getFriendlyName();

	String getDescription();
}
