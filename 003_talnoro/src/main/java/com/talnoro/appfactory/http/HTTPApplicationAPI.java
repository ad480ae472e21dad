/*
 * Resumes or stops a running application by posting an empty form to the operation's path under
 * the application's address, then turns the answer form into a response. Nothing from the request
 * objects is sent. Transport failures and non-200 answers come out as APIException from
 * Utils.post.
 */
package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.ResumeApplicationResponse;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationResponse;

import java.util.Map;

/**
 * The HTTP API of an application an agent started, at the address its started event gave.
 */
public class HTTPApplicationAPI {

	private final String m_url;

	public HTTPApplicationAPI(String url) {
		m_url = url;
	}

	public ResumeApplicationResponse resumeApplication(ResumeApplicationRequest request) throws APIException {
		Map<String, String> answer = Utils.post(Utils.join(m_url, "resumeApplication"), Utils.body());
		return new ResumeApplicationResponse(Utils.intParam(answer, "status", -1), answer.get("errorText"));
	}

	public StopApplicationResponse stopApplication(StopApplicationRequest request) throws APIException {
		Map<String, String> answer = Utils.post(Utils.join(m_url, "stopApplication"), Utils.body());
		return new StopApplicationResponse(Utils.intParam(answer, "status", -1), answer.get("errorText"));
	}
}
