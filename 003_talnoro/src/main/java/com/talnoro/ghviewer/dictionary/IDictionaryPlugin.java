package com.talnoro.ghviewer.dictionary;

import com.talnoro.config.Config;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.dictionary.impl.DictionaryPluginException;

import java.awt.Component;
import java.util.Collection;

/**
 * A probe type: what it is called and which counters its data has.
 */
public interface IDictionaryPlugin {

	String getUniqueName();

	String getFriendlyName();

	Collection<IDictionaryPluginCounter> getCounters();

	/**
	 * @return the editor of a probe's settings of this type, filled from the given settings.
	 */
	IDictionaryPluginConfig getConfigurationPanel(Component parent, Config configuration, IComponentFactory componentFactory) throws DictionaryPluginException;
}
