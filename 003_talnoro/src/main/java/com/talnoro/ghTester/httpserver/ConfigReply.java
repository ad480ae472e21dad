/*
 * Returns a probe's run-time configuration as encoded XML text, or a 404 with no body when no
 * configuration was found.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.config.Config;
import com.talnoro.utils.systemproperties.XMLEncoding;
import com.talnoro.webserver.Reply;

import java.io.IOException;
import java.io.OutputStream;

public class ConfigReply extends Reply {
	private final Config m_config;

	public ConfigReply(final Config config) {
		m_config = config;
		// The status is fixed at construction, so sendBody only needs to repeat the null check.
		if (m_config != null) {
			setResponseCode(200);
		} else {
			setResponseCode(404);
		}
	}

	@Override
	public void sendBody(final OutputStream os) throws IOException {
		if (m_config != null) {
			final String strConfig = m_config.toString();
			os.write(strConfig.getBytes(XMLEncoding.getEncoding()));
		}
	}
}
