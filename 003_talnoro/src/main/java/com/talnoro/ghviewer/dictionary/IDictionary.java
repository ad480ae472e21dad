package com.talnoro.ghviewer.dictionary;

import com.talnoro.ghviewer.api.IDatasourceFactory;
import com.talnoro.ghviewer.dictionary.impl.DictionaryPluginException;

import java.util.Collection;
import java.util.List;

/**
 * What a results database holds for the charts: the datasources of the probe plugins, their
 * subsources and counters, and the handler that reads their series.
 */
public interface IDictionary {

	Collection<IDictionaryDatasource> getDatasources();

	Collection<IDictionarySubsource> getSubsources();

	/**
	 * @return the subsources of the plugins with the given unique names, in plugin order.
	 */
	List<IDictionarySubsource> getSubsources(Collection<String> pluginIds);

	ISQLHandler getSQLHandler();

	IDatasourceFactory getDatasourceFactory(String pluginUniqueName) throws DictionaryPluginException;
}
