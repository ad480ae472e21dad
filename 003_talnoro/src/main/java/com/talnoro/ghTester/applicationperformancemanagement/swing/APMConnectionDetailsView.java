package com.talnoro.ghTester.applicationperformancemanagement.swing;

import javax.swing.JPanel;

/**
 * Represents a holder for details relating to a particular
 * {@link APMConnection} instance.
 */
public interface APMConnectionDetailsView
{
	/**
	 * @return The associated panel which is the container for the
	 *         implementation specific view elements.
	 */
    JPanel getDetailsPanel();
}
