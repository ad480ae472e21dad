package com.talnoro.ghviewer.api.gui;

/**
 * Creates the components of settings panels.
 */
public interface IComponentFactory {

	ITextComponentFactory getTextComponentFactory();
}
