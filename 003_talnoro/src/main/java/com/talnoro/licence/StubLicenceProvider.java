package com.talnoro.licence;

/**
 * Hands out the {@link StubLicence}s of one execution.
 */
public final class StubLicenceProvider {

	private final ExecutionIdentifiers ids;

	private StubLicenceProvider(ExecutionIdentifiers ids) {
		this.ids = ids;
	}

	/**
	 * @param ids the execution asking, or null for the workspace itself
	 */
	public static StubLicenceProvider getStubLicenseProvider(ExecutionIdentifiers ids) {
		return new StubLicenceProvider(ids);
	}

	public StubLicence forFeature(String feature) {
		return new StubLicence(feature, ids);
	}
}
