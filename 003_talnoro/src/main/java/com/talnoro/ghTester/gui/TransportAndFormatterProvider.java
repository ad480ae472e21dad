/*
 * Contract for a Swing component that exposes the selected transport ID and formatter name,
 * accepts MessageActionHeaderListener registrations and offers dispose for cleanup.
 */
package com.talnoro.ghTester.gui;

import javax.swing.JComponent;

public interface TransportAndFormatterProvider {
	public static final String LOGICAL_TRANSPORT_ID = "logicalTransportID";

	public String getTransportID();

	public void setTransportID(String transportID);

	public String getFormatter();

	public void setFormatter(String formatter);

	public void addListener(final MessageActionHeaderListener listener);

	public void removeListener(final MessageActionHeaderListener listener);

	public JComponent getComponent();

	public void dispose();
}
