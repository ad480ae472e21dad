/*
 * Holds the settings of one stub (worker count, worker binding, version numbers, several flags,
 * response-time data and environment task selection) and writes them to or reads them from a
 * Config. The worker string doubles as the style: "0" means many-to-one, any other value is
 * one-to-one, looping when the bound flag is set. The response-time model gets its default through
 * a provider reading m_defaultResponseConfig, which X_setDefaultResponseConfig rebuilds from the
 * sleep properties whenever they are replaced or restored.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.stub.responsetimes.DelayParameter;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.responsetimes.ResponseTimeType;
import com.talnoro.ghTester.stub.responsetimes.ResponseTimesDataModel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceDataModel;
import com.talnoro.lang.Provider;

public class StubProperties {

	/**
	 * Sentinel worker value for the many-to-one style; saveState never writes it as the count,
	 * storing DEFAULT_WORKERS and the style key instead.
	 */
	public static final String MANY_TO_ONE_WORKERS = "0"; //$NON-NLS-1$

	private static final String WRKS = "wrks"; //$NON-NLS-1$
	/**
	 * Read only by restoreState, where its presence takes precedence over the style key; saveState
	 * never writes it.
	 */
	private static final String LOOP = "loop"; //$NON-NLS-1$
	private static final String STUB_STYLE = "behaviourStyle"; //$NON-NLS-1$

	private static final String STUB_STYLE_ONE_TO_ONE = "ONE_TO_ONE"; //$NON-NLS-1$
	private static final String STUB_STYLE_ONE_TO_ONE_LOOPING = "ONE_TO_ONE_LOOPING"; //$NON-NLS-1$
	private static final String STUB_STYLE_MANY_TO_ONE = "MANY_TO_ONE"; //$NON-NLS-1$

	private static final String STUB_RESPONSE_TIMES = "responseTimeTable"; //$NON-NLS-1$
	private static final String MAJOR_VERSION_CONFIG = "majorVersion";  //$NON-NLS-1$
	private static final String MINOR_VERSION_CONFIG = "minorVersion";  //$NON-NLS-1$
	private static final String ERROR_RESPONSE_CONFIG = "sendErrorResponseOption";  //$NON-NLS-1$
	private static final String CONTRACT_VALIDATION_CONFIG = "includeContractValidationOption";  //$NON-NLS-1$
	private static final String OPTIMISE = "optimise"; //$NON-NLS-1$
	private static final String MESSAGE_CLEARANCE = "messageClearance"; //$NON-NLS-1$

	public static final String DEFAULT_WORKERS = "10"; //$NON-NLS-1$
	/**
	 * Kept as text and never parsed here: either a worker count or the many-to-one sentinel.
	 */
	private String m_workers = DEFAULT_WORKERS;

	/**
	 * Starts as no delay and stays so until X_setDefaultResponseConfig builds a delay from the
	 * sleep properties.
	 */
	private ResponseConfig m_defaultResponseConfig = new ResponseConfig.Builder(ResponseTimeType.NO_DELAY).build();
	/**
	 * The provider returns whatever the field holds when it is called, so a later reassignment of
	 * the default is seen by calls made after it.
	 */
	private final ResourceDataModel<ResponseConfig> m_responseTimes = ResponseTimesDataModel.create(new Provider<ResponseConfig>() {
		@Override
		public ResponseConfig get() {
			return StubProperties.this.m_defaultResponseConfig;
		}
	});
	private SleepActionProperties m_responseTimesProps;

	private final EnvironmentTasksSelectionProperties environmentTaskSelectionProps = new EnvironmentTasksSelectionProperties();

	private int m_majorVersion = 1;
	private int m_minorVersion = 0;
	private boolean sendErrorResponseOption;
	private boolean includeContractValidationOption;

	public void setMajorVersion(final int value) {
		this.m_majorVersion = value;
	}

	public void setMinorVersion(final int value) {
		this.m_minorVersion = value;
	}

	public int getMajorVersion() {
		return this.m_majorVersion;
	}

	public int getMinorVersion() {
		return this.m_minorVersion;
	}

	public boolean isSendErrorResponseOption() {
		return sendErrorResponseOption;
	}

	public void setSendErrorResponseOption(boolean sendErrorResponseOption) {
		this.sendErrorResponseOption = sendErrorResponseOption;
	}

	public boolean isIncludeContractValidationOption() {
		return includeContractValidationOption;
	}

	public void setIncludeContractValidationOption(
			boolean includeContractValidationOption) {
		this.includeContractValidationOption = includeContractValidationOption;
	}

	private boolean m_optimise = false;
	private boolean m_clearance = false;

	private boolean m_workerBoundToConnection;

	public StubProperties() {
		// Default sleep properties are created without rebuilding the response default, so it
		// stays no-delay until setResponseTimeProperties or restoreState runs.
		m_responseTimesProps = new SleepActionProperties();
	}

	public SleepActionProperties getResponseTimeProperties() {
		return m_responseTimesProps;
	}

	/** The "smart" delay times, from which the default response time is set up again. */
	public void setResponseTimeProperties(final SleepActionProperties responseTimeProperties) {
		m_responseTimesProps = responseTimeProperties;
		X_setDefaultResponseConfig();
	}

	/** The style that the workers and their binding to connections make. */
	public StubStyle getStyle() {
		// The sentinel wins over the bound flag: workers "0" gives MANY_TO_ONE even if bound is
		// true, while "10" with bound true gives ONE_TO_ONE_LOOPING.
		if (MANY_TO_ONE_WORKERS.equals(getWorkers())) {
			return StubStyle.MANY_TO_ONE;
		}
		return isWorkerBoundToConnection() ? StubStyle.ONE_TO_ONE_LOOPING : StubStyle.ONE_TO_ONE;
	}

	/**
	 * Sets the workers' binding for the style: many-to-one sets the workers to
	 * {@link #MANY_TO_ONE_WORKERS}; a one-to-one style after it sets back {@link #DEFAULT_WORKERS}.
	 */
	public void setStyle(final StubStyle style) {
		// Example: workers "0" and ONE_TO_ONE gives workers "10" with bound false; workers "25"
		// and ONE_TO_ONE_LOOPING keeps "25" and sets bound true.
		if (style == StubStyle.MANY_TO_ONE) {
			setWorkers(MANY_TO_ONE_WORKERS);
		} else if (MANY_TO_ONE_WORKERS.equals(getWorkers())) {
			setWorkers(DEFAULT_WORKERS);
		}
		setWorkerBoundToConnection(style == StubStyle.ONE_TO_ONE_LOOPING);
	}

	/**
	 *
	 * @return A data model from which response times are read
	 */
	public ResourceDataModel<ResponseConfig> getResponseTimesDataModel() {
		return m_responseTimes;
	}

	public boolean isOptimise() {
		return this.m_optimise;
	}

	public void setOptimise(final boolean optimise) {
		this.m_optimise = optimise;
	}

	public String getWorkers() {
		return this.m_workers;
	}

	/**
	 * Sets the number of workers to use.
	 * Does not change the current worker binding behaviour (one-to-one or many to many)
	 *
	 * @param workers number workers as a <code>String</code> or {@link #MANY_TO_ONE_WORKERS}
	 */
	public final void setWorkers(final String workers) {
		this.m_workers = workers;
	}

	public boolean isClearance() {
		return this.m_clearance;
	}

	public void setClearance(final boolean clearance) {
		this.m_clearance = clearance;
	}

	/**
	 * Sets this worker as many-to-many or one-to-one, without changing the number of workers
	 *
	 * @param workerBoundToConnection
	 */
	public void setWorkerBoundToConnection(boolean workerBoundToConnection) {
		m_workerBoundToConnection = workerBoundToConnection;
	}

	public boolean isWorkerBoundToConnection() {
		return m_workerBoundToConnection;
	}

	public EnvironmentTasksSelectionProperties getEnvironmentTaskSelectionProps() {
		return environmentTaskSelectionProps;
	}

	public void saveState(final Config config) {
		// Response times go into their own child config; every other value, environment task
		// selection included, is set on the given config itself.
		final Config responseTimesConfig = config.createNew(STUB_RESPONSE_TIMES);
		config.addChild(responseTimesConfig);
		m_responseTimes.saveState(responseTimesConfig);

		// Many-to-one is stored as count "10" plus the MANY_TO_ONE style, so a restore first reads
		// "10" and then resets the workers to "0" from the style.
		if (MANY_TO_ONE_WORKERS.equals(getWorkers())) {
			config.set(WRKS, DEFAULT_WORKERS);
			config.set(STUB_STYLE, STUB_STYLE_MANY_TO_ONE);
		} else {
			config.set(WRKS, getWorkers());
			config.set(STUB_STYLE, isWorkerBoundToConnection() ? STUB_STYLE_ONE_TO_ONE_LOOPING : STUB_STYLE_ONE_TO_ONE);
		}

		config.set(MAJOR_VERSION_CONFIG, getMajorVersion());
		config.set(MINOR_VERSION_CONFIG, getMinorVersion());
		config.set(ERROR_RESPONSE_CONFIG, isSendErrorResponseOption());
		config.set(CONTRACT_VALIDATION_CONFIG, isIncludeContractValidationOption());
		config.set(OPTIMISE, isOptimise());
		config.set(MESSAGE_CLEARANCE, isClearance());

		environmentTaskSelectionProps.saveState(config);
	}







	public void restoreState(final Config config) {
		// note that X_setDefaultResponseConfig must come before m_responseTimes.restoreState
		m_responseTimesProps.restoreState(config);
		X_setDefaultResponseConfig();

		m_responseTimes.restoreState(config.getChild(STUB_RESPONSE_TIMES));

		// Read before the style branch because the MANY_TO_ONE case overwrites it with the
		// sentinel.
		setWorkers(config.getString(WRKS, DEFAULT_WORKERS));

		// loop was boolean, behaviour style is String
		if (config.getString(LOOP) != null) {
			setWorkerBoundToConnection(config.getBoolean(LOOP, false));

		} else {
			// A missing style reads as ONE_TO_ONE; a value matching no case leaves the binding as
			// it was before restore.
			switch(config.getString(STUB_STYLE, STUB_STYLE_ONE_TO_ONE)) {
			case STUB_STYLE_ONE_TO_ONE_LOOPING:
				setWorkerBoundToConnection(true);
				break;

			case STUB_STYLE_ONE_TO_ONE:
				setWorkerBoundToConnection(false);
				break;

			case STUB_STYLE_MANY_TO_ONE:
				setWorkers(MANY_TO_ONE_WORKERS);
				setWorkerBoundToConnection(false);
				break;
			}
		}

		// Defaults match the field initialisers, so a config without these keys restores major 1,
		// minor 0 and every flag off.
		setMajorVersion(config.getInt(MAJOR_VERSION_CONFIG, 1));
		setMinorVersion(config.getInt(MINOR_VERSION_CONFIG, 0));

		setSendErrorResponseOption(config.getBoolean(ERROR_RESPONSE_CONFIG, false));
		setIncludeContractValidationOption(config.getBoolean(CONTRACT_VALIDATION_CONFIG, false));

		setOptimise(config.getBoolean(OPTIMISE, false));
		setClearance(config.getBoolean(MESSAGE_CLEARANCE, false));

		environmentTaskSelectionProps.restoreState(config);
	}

	/**
	 * Called on restore after reading "smart" delay time properties.
	 * Sets up the actual delays we need to use
	 */
	@SuppressWarnings("deprecation")
	private void X_setDefaultResponseConfig() {

		final ResponseConfig.Builder builder;
		// EDIT_TIME_FIXED gives a minimum delay, EDIT_TIME_GAUSSIAN gives Gaussian, and any other
		// value gives uniform.
		if (m_responseTimesProps.getEditTimeDistType() == SleepActionConstants.EDIT_TIME_FIXED) {
			// A fixed time with minimum "0" returns without building, keeping the default already
			// held: no delay unless an earlier call replaced it.
			if (m_responseTimesProps.getMin().equals("0")) { //$NON-NLS-1$
				return;
			}
			builder = new ResponseConfig.Builder(ResponseTimeType.MINIMUM_DELAY);
		} else if (m_responseTimesProps.getEditTimeDistType() == SleepActionConstants.EDIT_TIME_GAUSSIAN) {
			builder = new ResponseConfig.Builder(ResponseTimeType.GAUSSIAN);
		} else {
			builder = new ResponseConfig.Builder(ResponseTimeType.UNIFORM);
		}

		// Min and max are passed as text for every type, the minimum-delay case included.
		builder.setParameter(DelayParameter.MIN, m_responseTimesProps.getMin());
		builder.setParameter(DelayParameter.MAX, m_responseTimesProps.getMax());
		m_defaultResponseConfig = builder.build();
	}

	@Override
	public String toString() {
		// Only workers, binding and versions are shown; flags and response times are left out.
		return new StringBuilder()
				.append("StubProperties [m_workers=")					.append(this.getWorkers())
				.append(", m_workerBoundToConnection=")					.append(this.isWorkerBoundToConnection())
				.append(", m_majorVersion=")							.append(this.m_majorVersion)
				.append(", m_minorVersion=")							.append(this.m_minorVersion)
				.append("]")											.toString();
	}

}
