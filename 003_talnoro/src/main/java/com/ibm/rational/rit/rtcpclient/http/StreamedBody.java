package com.ibm.rational.rit.rtcpclient.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body written as it is sent (a project zip), so that it need not be held in memory. It
 * may be written more than once where a request is sent again.
 */
public interface StreamedBody {

	void writeTo(OutputStream out) throws IOException;

	String getContentType();
}
