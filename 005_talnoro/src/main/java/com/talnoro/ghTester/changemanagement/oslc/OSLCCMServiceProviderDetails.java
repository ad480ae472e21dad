package com.talnoro.ghTester.changemanagement.oslc;

/**
 * A service provider listed in an OSLC CM service provider catalog: its title, shown in the selection combo
 * box, and the URL of its services document.
 */
public class OSLCCMServiceProviderDetails {

	private final String title;
	private final String servicesURL;

	public OSLCCMServiceProviderDetails(final String title, final String servicesURL) {
		this.title = title;
		this.servicesURL = servicesURL;
	}

	public String getServicesURL() {
		return servicesURL;
	}

	@Override
	public String toString() {
		return title;
	}
}
