package com.talnoro.licence;

/**
 * The product that is running, and what its edition allows. Each product carries its own settings;
 * the system property {@value #PRODUCT_PROPERTY} (set in the configuration's config.ini) names the
 * flavour that runs, "hcl" or "ibm", and {@link #HCL_ONETEST_API} runs when it is unset or names
 * neither.
 */
public final class Product {

	/** The system property naming the flavour of the running product. */
	public static final String PRODUCT_PROPERTY = "com.talnoro.product";

	/** The application id of the agent, matched against the running application. */
	private static final String AGENT_APPLICATION = "com.talnoro.ghTester.agent";

	/** A restricted stub ends after this many minutes. */
	private static final long RESTRICTED_STUB_MINUTES = 5L;

	/** A restricted stub answers at most once in this many milliseconds. */
	private static final long RESTRICTED_STUB_RESPONSE_MILLIS = 1000L;

	/** The HCL flavour: job-based floating licences outside the workbench; no performance tests. */
	public static final Product HCL_ONETEST_API = new Product("hcl", true, false, true);

	/** The IBM flavour: an application licence everywhere; performance tests included. */
	public static final Product IBM = new Product("ibm", false, true, false);

	private static Product product;

	private final String flavour;
	private final boolean hcl;
	private final boolean performanceTests;
	private final boolean jobBasedLicensingOutsideWorkbench;
	private volatile boolean startedFromContainer;

	private Product(String flavour, boolean hcl, boolean performanceTests, boolean jobBasedLicensingOutsideWorkbench) {
		this.flavour = flavour;
		this.hcl = hcl;
		this.performanceTests = performanceTests;
		this.jobBasedLicensingOutsideWorkbench = jobBasedLicensingOutsideWorkbench;
	}

	/**
	 * The running product, chosen once from {@value #PRODUCT_PROPERTY}.
	 */
	public static synchronized Product getProduct() {
		if (product == null) {
			product = IBM.flavour.equalsIgnoreCase(System.getProperty(PRODUCT_PROPERTY, "").trim()) ? IBM : HCL_ONETEST_API;
		}
		return product;
	}

	public boolean isHCL() {
		return hcl;
	}

	public boolean hasPerformanceTests() {
		return performanceTests;
	}

	/** Neither product is a starter edition: the full feature set is offered. */
	public boolean isStarter() {
		return false;
	}

	/** True when the running application is the agent. */
	public boolean isAgent() {
		return AGENT_APPLICATION.equals(System.getProperty("eclipse.application"));
	}

	public boolean startedFromContainer() {
		return startedFromContainer;
	}

	public void setStartedFromContainer(boolean startedFromContainer) {
		this.startedFromContainer = startedFromContainer;
	}

	/**
	 * In the workbench the application licence is always needed. Outside it, a product with
	 * job-based licensing takes a licence for each job instead.
	 */
	public boolean isApplicationLicenceRequired(boolean workbench) {
		return workbench || !jobBasedLicensingOutsideWorkbench;
	}

	public boolean usesJobBasedLicensingOutsideWorkbench() {
		return jobBasedLicensingOutsideWorkbench;
	}

	/** The licence feature that non-stub jobs share outside the workbench. */
	public String getJobBasedFloatingFeature() {
		return "com.talnoro.ghTester." + flavour + ".execution";
	}

	/** The licence feature that each stub job takes outside the workbench. */
	public String getJobBasedStubFeature() {
		return "com.talnoro.ghTester." + flavour + ".stub";
	}

	/**
	 * Stubs run in the workbench are restricted (throttled and time limited); outside it each stub
	 * takes its own stub licence.
	 */
	public boolean isStubRestricted(boolean workbench) {
		return workbench;
	}

	public boolean isDatabaseStubRestricted(boolean workbench) {
		return isStubRestricted(workbench);
	}

	/** Minutes a restricted stub may run. */
	public long getStubMaxRunDuration() {
		return RESTRICTED_STUB_MINUTES;
	}

	/** Milliseconds each response of a restricted stub takes at least. */
	public long getStubMinimumResponseDuration() {
		return RESTRICTED_STUB_RESPONSE_MILLIS;
	}

	/** The price model that metered stub usage is charged under. */
	public String getPriceModel(boolean workbench) {
		return flavour + (workbench ? ".workbench" : ".server");
	}

	@Override
	public String toString() {
		return flavour;
	}
}
