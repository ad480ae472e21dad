/*
 * Builds an IAdaptable from a given one; Options.wrap uses it to wrap option values.
 */
package com.talnoro.ghTester.commandline.api;

import org.eclipse.core.runtime.IAdaptable;

public interface IAdaptableFactory {

    IAdaptable newInstance( IAdaptable adaptable);
}
