package com.greenhat.agent.external;

import org.jdom2.Document;

/**
 * A service that runs inside the agent, such as the RQM adapter. The agent creates each one that
 * its configuration names, hands it the whole configuration, starts it, and stops it when the
 * agent ends.
 */
public interface ExternalAgent {

	/** @param config the agent's configuration; each external agent reads its own elements */
	void init(Document config);

	void start() throws InterruptedException;

	void stop() throws Exception;
}
