package com.talnoro.appfactory.messages;

/**
 * Asks an application factory to start an application.
 */
public class StartApplicationRequest {

	private final String m_application;
	private final String[] m_arguments;
	private final String m_eventURL;

	/**
	 * @param application the type of application to start
	 * @param arguments its command line arguments
	 * @param eventURL where the application's events are to be posted
	 */
	public StartApplicationRequest(String application, String[] arguments, String eventURL) {
		m_application = application;
		m_arguments = arguments.clone();
		m_eventURL = eventURL;
	}

	public String getApplication() {
		return m_application;
	}

	public String[] getArguments() {
		return m_arguments.clone();
	}

	public String getEventURL() {
		return m_eventURL;
	}
}
