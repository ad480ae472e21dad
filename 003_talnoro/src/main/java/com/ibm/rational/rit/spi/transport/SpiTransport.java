package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.Properties;

/**
 * A transport plug-in, named by the {@code class} of its extension. It is a {@link MomTransport}
 * (messages through a broker) or a {@link ConnectionTransport}.
 */
public interface SpiTransport {

	/** @return the editors of the transport's settings and message headers */
	SpiEditorFactory getEditorFactory();

	/** @return the host that the transport's settings name, for diagnostics */
	String getHostFromConfig(Properties config);
}
