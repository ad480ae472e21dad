/*
 * Defines a performance-test action made of counters (name, value, type, min-and-max flag),
 * name/value attributes, a timestamp choice and optional sampling at a period. These settings live
 * in a LogMeasurementProperties that is created lazily and replaced by the editor on save.
 * saveActionState and restoreActionState map them to and from Config, and getTags and
 * generateTechnicalDescription read them. At compile time the sampling settings are validated
 * first, then a LogMeasurementAction is built from objects stored on the compile context, but only
 * when a performance test id is present.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.timing.PerformanceActionDefinition;
import com.talnoro.ghTester.runtime.actions.LogMeasurementAction;
import com.talnoro.licence.Product;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.SecondsToMilliseconds;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogMeasurementActionDefinition extends PerformanceActionDefinition {

	private static final long serialVersionUID = 1L;
	public static final String DEFINITION_TYPE = "log_measurement_action"; //$NON-NLS-1$
	private static final String ICON = "com/talnoro/ghTester/images/logmeasurement.gif"; //$NON-NLS-1$
	
	private static final String COUNTERS = "counters"; //$NON-NLS-1$
	private static final String ATTRIBUTES = "attributes"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String COUNTER_TYPE = "type"; //$NON-NLS-1$
	private static final String MIN_AND_MAX = "minAndMax"; //$NON-NLS-1$
	private static final String USE_CURRENT_TIME = "useCurrentTime"; //$NON-NLS-1$
	private static final String USER_DEFINED_TIME = "userDefinedTime"; //$NON-NLS-1$
	private static final String USE_SAMPLING = "useSampling"; //$NON-NLS-1$
	private static final String SAMPLE_PERIOD = "samplePeriod"; //$NON-NLS-1$

	private LogMeasurementProperties m_props;

	public LogMeasurementActionDefinition(Project project) {
		super(project);
	}

	@Override
	public boolean isUserCreatable() {
		// The action can be created only when the current product reports performance-test
		// support.
		return Product.getProduct().hasPerformanceTests();
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// When validation fails, errors are already recorded on the context, false is returned and
		// no node is added.
		if (!X_testValidity(context)) {
			return false;
		}
		
		// All four values are looked up by key on the compile context, and the casts require them
		// to be stored with these types.
		LogMeasurementWriterFactory writerFactory = (LogMeasurementWriterFactory)context.getProperty("logMeasurementWriterFactory"); //$NON-NLS-1$
		MasterAPI masterApi = (MasterAPI)context.getProperty("masterAPI"); //$NON-NLS-1$
		Long performanceTestId = (Long)context.getProperty("performanceTestId"); //$NON-NLS-1$
		Long startTime = (Long)context.getProperty("performanceTestStart"); //$NON-NLS-1$

		// Without a performance test id nothing is added but true is returned, so compilation
		// still succeeds, and writerFactory is only dereferenced when an id exists.
		if (performanceTestId != null) {
			parent.addNode(new LogMeasurementAction(this, getProject(), getProperties(), masterApi, writerFactory.create(), performanceTestId, startTime));
		}
		return true;
	}
	
	/**
	 * The rules apply only while sampling is on. Each failing rule adds its own compile error and
	 * the checks carry on, so a single pass reports every problem instead of stopping at the
	 * first.
	 */
	private boolean X_testValidity(CompileContext cxt) {
		boolean ret = true;
		
		LogMeasurementProperties props = getProperties();
		
		if (!props.isUseSampling()) {
			return true;
		}
		
		Object isBackground = cxt.getProperty("performanceTestIsBackground"); //$NON-NLS-1$
		// The flag is compared through its string form, so a Boolean true or the string "true" in
		// any case passes, while a missing property becomes "null" and fails.
		if (!Boolean.valueOf(String.valueOf(isBackground))) {
			cxt.addCompileError(this, GHMessages.LogMeasurementActionDefinition_logMeasurement);
			ret = false;
		}
		
		try {
			// The period text is converted to milliseconds; a result of zero or less and text that
			// cannot be parsed are reported with different messages.
			if (SecondsToMilliseconds.convert(props.getSamplePeriod()) <= 0L) {
				cxt.addCompileError(this, GHMessages.LogMeasurementActionDefinition_samplingPeriod1);
				ret = false;
			}
		} catch (NumberFormatException nfe) {
			cxt.addCompileError(this, GHMessages.LogMeasurementActionDefinition_samplingPeriod2, nfe);
			ret = false;
		}
		
		for (CounterEntry ce : props.getCounterEntryList()) {
			// While sampling, every counter whose type is "STRING" is reported separately by name.
			if (ce.getType().equals("STRING")) { //$NON-NLS-1$
				cxt.addCompileError(this, MessageFormat.format(GHMessages.LogMeasurementActionDefinition_stringCounter, ce.getName()));
				ret = false;
			}
		}
		
		// sampling requires the current time to be used as the timestamp
		if (!props.isUseCurrentTime() && props.isUseSampling()) {
			cxt.addCompileError(this, GHMessages.LogMeasurementActionDefinition_samplingCannotBeUsed);
			ret = false;
		}
		return ret;
	}
	
	@Override
	public String getXSLFilename() {
		return null;
	}

	@Override
	public String getLogType() {
		return null;
	}

	@Override
	protected void saveActionState(Config config) {
		// Counters and attributes each go under a group node with one child node per entry, and a
		// group is attached to config only when isNotEmpty reports content.
		LogMeasurementProperties props = getProperties();
		List<CounterEntry> counterList = props.getCounterEntryList();
		if (counterList != null) {
			Config counters = config.createNew(COUNTERS);
			for (CounterEntry entry : counterList) {
				// Entry nodes are made unnamed through config.createNew() and added to the group
				// node, not to config itself.
				Config counter = config.createNew();
				counter.set(NAME, entry.getName());
				counter.set(VALUE, entry.getValue());
				counter.set(COUNTER_TYPE, entry.getType());
				counter.set(MIN_AND_MAX, entry.isMinAndMax());
				counters.addChild(counter);
			}
			if (counters.isNotEmpty()) {
				config.addChild(counters);
			}
		}
		List<Entry> attributeList = props.getAttributeEntryList();
		if (attributeList != null) {
			Config attributes = config.createNew(ATTRIBUTES);
			for (Entry entry : attributeList) {
				Config attribute = config.createNew();
				attribute.set(NAME, entry.getName());
				attribute.set(VALUE, entry.getValue());
				attributes.addChild(attribute);
			}			
			if (attributes.isNotEmpty()) {
				config.addChild(attributes);
			}
		}
		// These scalar settings are always written, even when sampling is off.
		config.set(USE_CURRENT_TIME, props.isUseCurrentTime());
		config.set(USER_DEFINED_TIME, props.getUserDefinedTime());
		config.set(USE_SAMPLING, props.isUseSampling());
		config.set(SAMPLE_PERIOD, props.getSamplePeriod());
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		LogMeasurementProperties props = getProperties();
		// A missing group leaves the list already held in props unchanged instead of clearing it.
		Config counters = config.getChild(COUNTERS);
		if (counters != null) {
			List<CounterEntry> counterList = new ArrayList<CounterEntry>();
			for (Iterator<Config> counterIt = counters.getChildren().iterator(); counterIt.hasNext(); ) {
				Config counter = counterIt.next();
				// Absent fields fall back to "", and the min-and-max flag falls back to false.
				CounterEntry entry = new CounterEntry(
						counter.getString(NAME, ""),  //$NON-NLS-1$
						counter.getString(VALUE, ""),  //$NON-NLS-1$
						counter.getString(COUNTER_TYPE, "") ); //$NON-NLS-1$
				entry.setMinAndMax(counter.getBoolean(MIN_AND_MAX, false));
				counterList.add(entry );
			}
			props.setCounterEntryList(counterList);
		}
		Config attributes = config.getChild(ATTRIBUTES);
		if (attributes != null) {
			List<Entry> attributeList = new ArrayList<Entry>();
			for (Iterator<Config> attributeIt = attributes.getChildren().iterator(); attributeIt.hasNext(); ) {
				Config attribute = attributeIt.next();
				Entry entry = new Entry(
						attribute.getString(NAME, ""), //$NON-NLS-1$
						attribute.getString(VALUE, "") ); //$NON-NLS-1$
				attributeList.add(entry);
			}
			props.setAttributeEntryList(attributeList);
		}
		// Missing scalars default to not using the current time, no sampling, an empty
		// user-defined time and a sample period of "1.0".
		props.setUseCurrentTime(config.getBoolean(USE_CURRENT_TIME, false));
		props.setUserDefinedTime(config.getString(USER_DEFINED_TIME, "")); //$NON-NLS-1$
		props.setUseSampling(config.getBoolean(USE_SAMPLING, false));
		props.setSamplePeriod(config.getString(SAMPLE_PERIOD, "1.0")); //$NON-NLS-1$
	}

	/**
	 * Created on first access, so callers never receive null; setProperties(null) only postpones
	 * creation to the next call.
	 */
	public LogMeasurementProperties getProperties() {
		if (m_props == null) {
			m_props = new LogMeasurementProperties();
		}
		return m_props;
	}

	public void setProperties(LogMeasurementProperties props) {
		m_props = props;
	}

	@Override
	public EditableResource create(Project project) {
		return new LogMeasurementActionDefinition(project);
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.LogMeasurementActionDefinition_pleaseEnterTheName;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.LogMeasurementActionDefinition_logMeasure;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.LogMeasurementActionDefinition_logMeasureNewText;
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public LogMeasurementActionEditor getResourceViewer() {
		return new LogMeasurementActionEditor(this);
	}
	
	@Override
	public String[] getTags(boolean includeStoreActions) {
		ArrayList<String> tags = new ArrayList<String>();
		LogMeasurementProperties props = getProperties();
		// Tags are gathered from the user-defined time and from every counter and attribute value,
		// never from names; null lists are skipped.
		TagUtils.extractTagNames(props.getUserDefinedTime(), tags);

		if (getProperties().getCounterEntryList() != null) {
			for (Entry entry : getProperties().getCounterEntryList()) {
				TagUtils.extractTagNames(entry.getValue(), tags);
			}
		}
		
		if (getProperties().getAttributeEntryList() != null) {
			for (Entry entry : getProperties().getAttributeEntryList()) {
				TagUtils.extractTagNames(entry.getValue(), tags);
			}
		}
		
		return tags.toArray(new String[tags.size()]);
	}

	@Override
	public String generateTechnicalDescription() {
		StringBuilder b = new StringBuilder();
		// Produces "<counters>[ a, b ] <attributes>[ x ] <timestamp>..." and leaves out entries
		// whose name is null or empty. A separate Once is made per list, so separator handling
		// starts afresh for attributes, and ", " goes before a name whenever isApplicable()
		// returns false.
		b.append(GHMessages.LogMeasurementActionDefinition_counters + "[ "); //$NON-NLS-1$
		if (getProperties().getCounterEntryList() != null) {
			Once condition = new Once();
			for (Entry entry : getProperties().getCounterEntryList()) {
				String name = entry.getName();
				if ((name != null) && !name.equals("")) { //$NON-NLS-1$
					if (!condition.isApplicable()) {
						b.append(", "); //$NON-NLS-1$
					}

					b.append(name);
				}
			}

		}

		b.append(" ] " + GHMessages.LogMeasurementActionDefinition_attributes + "[ "); //$NON-NLS-1$ //$NON-NLS-2$

		if (getProperties().getAttributeEntryList() != null) {
			Once condition = new Once();
			for (Entry entry : getProperties().getAttributeEntryList()) {
				String name = entry.getName();
				if ((name != null) && !name.equals("")) { //$NON-NLS-1$
					if (!condition.isApplicable()) {
						b.append(", "); //$NON-NLS-1$
					}

					b.append(name);
				}
			}
		}

		b.append(" ] " + GHMessages.LogMeasurementActionDefinition_timestamp); //$NON-NLS-1$
		// The timestamp part shows either the current-time label or the raw user-defined time
		// text.
		if (getProperties().isUseCurrentTime()) {
			b.append(GHMessages.LogMeasurementActionDefinition_useCurrentTime);
		} else {
			b.append(getProperties().getUserDefinedTime());
		}

		return b.toString();
	}
}
