/*
 * Immutable pair that identifies one emulation: the server base URL and the emulation ID. Both are
 * checked for null in the constructor, so the getters never return null, and toString joins them
 * as "url : id".
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

/**
 * Identification data for a Shunra emulation.
 */
class ShunraEmulationData {

    private final String baseUrl;
    private final String emulationId;

    public ShunraEmulationData(String baseUrl, String emulationId) {
        super();

        if (baseUrl == null){ throw new IllegalArgumentException("@baseUrl must be non null."); }
        if (emulationId == null){ throw new IllegalArgumentException("@emulationId must be non null."); }

        this.baseUrl = baseUrl;
        this.emulationId = emulationId;
    }

    public String getBaseUrl(){ return baseUrl; }

    public String getEmulationId(){ return emulationId; }

	@Override
	public String toString() {
		return baseUrl + " : " + emulationId; //$NON-NLS-1$
	}



}
