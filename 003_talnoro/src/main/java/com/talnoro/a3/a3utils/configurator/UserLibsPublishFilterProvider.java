package com.talnoro.a3.a3utils.configurator;

/**
 * Implemented by a transport that publishes only some of its host plug-in's user libraries.
 */
public interface UserLibsPublishFilterProvider {

	UserLibsPublishFilter getPluginFilter();
}
