/*
 * Holds a scenario's run settings as an editable project resource: name, environment, parallel and
 * slow-fail flags, pacing, probe settings, data-drive model, dependency model and environment task
 * selection. saveResourceState writes these to a Config as flat keys plus named child configs, and
 * restoreResourceState reads the same keys back with defaults, rebuilding the dependency model and
 * filling the design-time stub reference map. getStubsToExecute turns the dependency model's
 * mappings into the stub resolutions and per-operation response-time overrides used to run stubs.
 * Only the continue flag fires change events. The continue and stubs-only flags are not written to
 * the Config.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributorFactory;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveModel;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveTableModel;
import com.talnoro.ghTester.runtime.pacing.PacingType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Scenario extends AbstractEditableResource {
	/**
	 * Property used to register changes made to the value returned by {@link #isContinue}.
	 * <table border=1>
	 * <tr><th>Old Value<th>New Value
	 * <tr><td>{@link Boolean#TRUE}<td>{@link Boolean#FALSE}
	 * <tr><td>{@link Boolean#FALSE}<td>{@link Boolean#TRUE}
	 * </table>
	 */
	public static final String PROPERTY_CONTINUE = "continue";
	
	/**
	 * Returned by getType; VERSION is returned by getVersion.
	 */
	public static final String TYPE = "scenario";

	public static final String VERSION = "1.0";

    /**
     * A simple container class for passing around dependency resolution
     * configuration.
     */
    public static class StubExecutionDetails {

        /**
         * Both fields hold read-only views over collections that getStubsToExecute builds fresh on
         * each call.
         */
        private final Collection<DependencyResolution> m_dependencyResolution;
        private final Map<String, SleepActionProperties> m_responseConfigs;

        StubExecutionDetails(final Collection<DependencyResolution> dependencyResolution,
                final Map<String, SleepActionProperties> responseConfigs) {
            this.m_dependencyResolution = Collections.unmodifiableCollection(dependencyResolution);
            this.m_responseConfigs = Collections.unmodifiableMap(responseConfigs);
        }
        
        public Collection<DependencyResolution> getDependencyResolutions() {
            return this.m_dependencyResolution;
        }

        public Map<String, SleepActionProperties> getOverridingResponseTimeConfigs() {
            return this.m_responseConfigs;
        }
    }

	/**
	 * Used only for PROPERTY_CONTINUE events fired by setContinue.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Obtained per project in the constructor and passed to DependencyModel.createFromConfig on
	 * restore.
	 */
	private final MultiOperationReferenceContributor m_morc;

	private String m_name;
	
	private String m_environmentID;

	private boolean m_runInParallel;

    private boolean m_checkEnvironments;
	
    private boolean m_usePacing = false;
    /**
     * Kept as a string; "0.0" matches the default used when restoring.
     */
    private String m_pacingTime = "0.0";
    private PacingType m_pacingType = PacingType.MIN_DURATION;
    
	private boolean m_isSlowFail;

	/**
	 * Starts as true and is never saved, so each new or restored instance begins with continue
	 * enabled.
	 */
	private transient boolean m_isContinue = true;
	
    /**
     * Chooses the collection type in getStubsToExecute and drives requiresStopConflictingStubs.
     */
    private transient boolean m_isStubsOnly;

    /**
     * Filled by DependencyModel.createFromConfig during restore and read per stub ID by
     * getDesignTimeReferences.
     */
    private final Map<String, Set<String>> m_designTimeStubReferences = new HashMap<String, Set<String>>();

    /**
     * Never null: it is initialised here and the setter rejects null, which save and restore
     * depend on because they call it without checking.
     */
    private EnvironmentTasksSelectionProperties m_environmentTaskProperties = new EnvironmentTasksSelectionProperties();
	
    /**
     * May be null, in which case getStubsToExecute returns empty details and the save step skips
     * it.
     */
    private DependencyModel m_dependencyModel;

    private DataDriveModel m_dataDriveModel;

	public Scenario(Project project) {
		this(project, DEFAULT_NAME);
	}
	
	public Scenario(Project project, String name) {
		super(project);
		m_name = name;
		m_morc = MultiOperationReferenceContributorFactory.getDefault(project);
	}

	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	public String getEnvironmentID() {
		return m_environmentID;
	}

	public void setEnvironmentID(String environmentID) {
		m_environmentID = environmentID;
	}

	public boolean isRunInParallel() {
		return m_runInParallel;
	}	
	
	public void setRunInParallel(boolean runInParallel) {
		m_runInParallel = runInParallel;
	}

    public boolean isUsePacing() {
        return m_usePacing;
    }

    public void setUsePacing(boolean flag) {
        m_usePacing = flag;
    }

    public String getPacingTime() {
        return m_pacingTime;
    }

    public void setPacingTime(String pacingTime) {
        m_pacingTime = pacingTime;
    }

    public PacingType getPacingType() {
        return m_pacingType;
    }

    public void setPacingType(PacingType type) {
        m_pacingType = type;
    }

    public boolean isCheckEnvironments() {
        return m_checkEnvironments;
    }

    public void setCheckEnvironments(boolean checkEnvironments) {
        this.m_checkEnvironments = checkEnvironments;
    }

    public DependencyModel getDependencyModel() {
        return this.m_dependencyModel;
    }

    public void setDependencyModel(final DependencyModel dependencyModel) {
        this.m_dependencyModel = dependencyModel;
    }
    
    /**
     * Get the stubs to execute based on the dependency model, together with any
     * overriding response time settings keyed by operation ID.
     */
    public StubExecutionDetails getStubsToExecute() {
        final Map<String, SleepActionProperties> responseConfig = new HashMap<String, SleepActionProperties>();
        
        final Collection<DependencyResolution> dependencyResolutions;
        
        // In stubs-only mode an ArrayList keeps every resolution, duplicates included, in mapping
        // order. Otherwise a LinkedHashSet drops equal resolutions but keeps first-seen order. For
        // example, two mappings that resolve to equal resolutions give two entries in the list but
        // one in the set.
        if (m_isStubsOnly) {
            dependencyResolutions = new ArrayList<DependencyResolution>();
        } else {
            dependencyResolutions = new LinkedHashSet<DependencyResolution>();
        }
        
        if (this.m_dependencyModel != null) {
            final List<DependencyMapping> mappings = this.m_dependencyModel.getMappings();
            for (final DependencyMapping mapping : mappings) {
            	// Mappings whose resolution has no stub ID add no resolution, but they can still
            	// contribute a response-time override below.
            	String stubID = mapping.getResolution().getStubID();
            	if (stubID != null) {
            		dependencyResolutions.add(mapping.getResolution());
            	}
            	
                final SleepActionProperties sap = mapping.getResolution().getOverridingResponseTimesProperties();
                if (sap != null) {
                    // Keyed by operation ID; if two mappings share an operation ID, the later
                    // mapping's override replaces the earlier one.
                    responseConfig.put(mapping.getOperationID(), sap);
                }
            }
        }

        return new StubExecutionDetails(dependencyResolutions, responseConfig);
    }

    /**
     * Returns null for a stub ID that restore did not record.
     */
    public Set<String> getDesignTimeReferences(String stubId) {
        return this.m_designTimeStubReferences.get(stubId);
    }
    
    public DataDriveModel getDataDriveModel() {
    	return m_dataDriveModel;
    }
    
    /**
     * False by default; it is saved only when true, and restore changes it only when the
     * environment child config is present.
     */
    private boolean m_environmentLockingRequired = false;
    private ScenarioProbeSettings m_probeSettings;

    public void setDataDriveModel(DataDriveModel dataDriveModel) {
    	this.m_dataDriveModel = dataDriveModel;
    }
    
	/**
	 * Lazily creates default settings, so this never returns null. Settings created only here are
	 * still saved, because save checks the field.
	 */
	public ScenarioProbeSettings getProbeSettings() {
		if (m_probeSettings == null) {
			m_probeSettings = new ScenarioProbeSettings();
		}
		return m_probeSettings;
	}

	public void setProbeSettings(ScenarioProbeSettings probeSettings) {
		this.m_probeSettings = probeSettings;
	}
	
	/**
	 * Used by the one-argument constructor and as the fallback name on restore.
	 */
	public static final String DEFAULT_NAME = GHMessages.Scenario_newScenario;

	/**
	 * Each key must match between saveResourceState and restoreResourceState, or the saved value
	 * is lost on reload.
	 */
	private static final String CONFIG_NAME = "name";
	private static final String CONFIG_ENVIRONMENT = "env";
	private static final String CONFIG_CHECK_ENVIRONMENT = "chkenv";
	private static final String CONFIG_PARALLEL = "parallel";
    private static final String CONFIG_PROBE_SETTINGS = "probesettings";
    private static final String CONFIG_USE_PACING = "usepacing";
    private static final String CONFIG_PACING_TIME = "pacingtime";
    private static final String CONFIG_PACING_TYPE = "pacingtype";
	private static final String CONFIG_DATA_DRIVE = "datadrive";
	private static final String CONFIG_SLOW_FAIL = "slowfail";

	private static final String CONFIG_ENVIRONMENT_CONFIG = "environmentConfig";
	private static final String CONFIG_ENVIRONMENT_LOCKING = "locking";

	@Override
	public void saveResourceState(final Config config) {
		config.set(CONFIG_NAME, getName());
		
		// The environment key is omitted when no environment ID is set.
		if (getEnvironmentID() != null) {
		    config.set(CONFIG_ENVIRONMENT, getEnvironmentID());
		}
        config.set(CONFIG_CHECK_ENVIRONMENT, isCheckEnvironments());
		config.set(CONFIG_PARALLEL, isRunInParallel());
		config.set(CONFIG_SLOW_FAIL, isSlowFail());
        if (this.m_dependencyModel != null) {
            // The dependency model writes its own entries into this same config, not into a child.
            this.m_dependencyModel.saveStateAndReferences(config);
        }
        
        if (this.m_dataDriveModel != null) {
        	// Stored as a named child so that restore can find it with
        	// getChild(CONFIG_DATA_DRIVE).
        	Config dataDrive = config.createNew();
        	dataDrive.setName(CONFIG_DATA_DRIVE);
        	this.m_dataDriveModel.saveState(dataDrive);
        	config.addChild(dataDrive);
        }
        
        if (this.m_probeSettings != null) {
        	Config probeSettings = config.createNew();
        	probeSettings.setName(CONFIG_PROBE_SETTINGS);
        	this.m_probeSettings.saveState(probeSettings);
        	config.addChild(probeSettings);
        }
        if (this.m_environmentLockingRequired) {
        	Config environmentSettings = config.createNew(CONFIG_ENVIRONMENT_CONFIG);
        	environmentSettings.set(CONFIG_ENVIRONMENT_LOCKING, m_environmentLockingRequired);
        	config.addChild(environmentSettings);
        }
        config.set(CONFIG_USE_PACING, m_usePacing);
        config.set(CONFIG_PACING_TIME, m_pacingTime);
        // The enum name is stored so restore can rebuild it with PacingType.valueOf.
        config.set(CONFIG_PACING_TYPE, m_pacingType.name());
        
        this.m_environmentTaskProperties.saveState(config);
	}
	
	@Override
	public void restoreResourceState(final Config config, ResourceDeserialisationContext context) {
		// A missing name falls back to DEFAULT_NAME.
		m_name = config.getString(CONFIG_NAME, DEFAULT_NAME);
		setEnvironmentID(config.getString(CONFIG_ENVIRONMENT));
		setCheckEnvironments(config.getBoolean(CONFIG_CHECK_ENVIRONMENT, false));
		setRunInParallel(config.getBoolean(CONFIG_PARALLEL, false));
		setSlowFail(config.getBoolean(CONFIG_SLOW_FAIL, false));
		// Always replaces the dependency model, even when save wrote none, and fills
		// m_designTimeStubReferences as a side effect.
		this.m_dependencyModel = DependencyModel.createFromConfig(config, this.m_morc, this.m_designTimeStubReferences);
		
		Config dataDriveConfig = config.getChild(CONFIG_DATA_DRIVE);
		if (dataDriveConfig != null) {
			// Always restored as a DataDriveTableModel, whatever model type was saved.
			this.m_dataDriveModel = new DataDriveTableModel();
			this.m_dataDriveModel.restoreState(dataDriveConfig);
		}
		
		Config probeSettingsConfig = config.getChild(CONFIG_PROBE_SETTINGS);
		if (probeSettingsConfig != null) {
			// When the child is absent, the existing probe settings are kept.
			this.m_probeSettings = new ScenarioProbeSettings(probeSettingsConfig);
		}
		Config environmentConfig = config.getChild(CONFIG_ENVIRONMENT_CONFIG);
		if (environmentConfig != null) {
			this.m_environmentLockingRequired = environmentConfig.getBoolean(CONFIG_ENVIRONMENT_LOCKING, false);
		}
        m_usePacing = config.getBoolean(CONFIG_USE_PACING, false);
        m_pacingTime = config.getString(CONFIG_PACING_TIME, "0.0");
        String pacingTypeName = config.getString(CONFIG_PACING_TYPE, PacingType.MIN_DURATION.name());
        // Enum valueOf throws IllegalArgumentException for a saved name that matches no PacingType
        // constant.
        m_pacingType = PacingType.valueOf(pacingTypeName);

        this.m_environmentTaskProperties.restoreState(config);
	}

    /**
     * Reports true only when the config has no "id" string entry.
     */
    public static boolean isConfigPre5_1_12(final Config config) {
        // prior to 5.1.12 there was no config id
        if (config.getString("id") == null) {
            return true;
        }
        return false; 
    }

	@Override
	public EditableResource create(Project project) {
		// Returns a fresh scenario with the default name, not a copy of this one.
		return new Scenario(project);
	}
	
	public boolean isContinue() {
		return m_isContinue;
	}

	public void setContinue(boolean isContinue) {
		boolean oldValue = m_isContinue;
		m_isContinue = isContinue;
		// PropertyChangeSupport skips the event when the old and new values are equal, so
		// listeners fire only on a real change.
		changeSupport.firePropertyChange(PROPERTY_CONTINUE, oldValue, m_isContinue);
	}

	/**
	 * Listeners registered here receive only the continue events fired by setContinue.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * A scenario which was restored using pre-5.1 persistence.
	 */
	public static class PreV51Scenario extends Scenario {
		public PreV51Scenario(Project project) {
			super(project);
		}		
	}
	
	/**
	 * True for PreV51Scenario instances and any subclass of it.
	 */
	public boolean isPreV51Scenario() {
		return this instanceof PreV51Scenario;
	}

    public boolean isStubsOnly() {
        return this.m_isStubsOnly;
    }

    public void setIsStubsOnly(final boolean isStubsOnly) {
        this.m_isStubsOnly = isStubsOnly;
    }

    /**
     * Always the inverse of the stubs-only flag.
     */
    public boolean requiresStopConflictingStubs() {
        return !this.m_isStubsOnly;
    }

    public boolean isSlowFail() {
        return this.m_isSlowFail;
    }

    public void setSlowFail(final boolean slowFail) {
        this.m_isSlowFail = slowFail;
    }

	public void setEnvironmentLockingRequired(boolean environmentLockingRequired) {
		this.m_environmentLockingRequired = environmentLockingRequired;
	}

	public boolean isEnvironmentLockingRequired() {
		return m_environmentLockingRequired;
	}

    /**
     * Sets the {@link EnvironmentTasksSelectionProperties} object
     *
     * @param properties
     *            the properties to set
     * @throws IllegalArgumentException if {@literal @properties} is null.
     */
    public void setEnvironmentTaskSelectionProperties(final EnvironmentTasksSelectionProperties properties) {
        // Rejecting null keeps m_environmentTaskProperties usable by saveResourceState and
        // restoreResourceState.
        if (properties == null) {
            throw new IllegalArgumentException("@properties must be non null.");
        }
        this.m_environmentTaskProperties = properties;
    }

    /**
     * Gets the {@link EnvironmentTasksSelectionProperties}
     *
     * @return properties the properties.
     */
    public EnvironmentTasksSelectionProperties getEnvironmentTaskSelectionProperties() {
        return this.m_environmentTaskProperties;
    }
}
