/*
 * Logical infrastructure component resource linked to a physical resource type by that type's
 * name. It persists the type, the shared logical component data and a "recordingSettings" child
 * config that is given a colour on save. It lazily builds and caches a multi-page editor that
 * includes contributed pages. It derives message-exchange properties, choosing the pattern from
 * whether the type is a transport and what that transport's template supports. It also fills
 * recorded message or SQL actions from captured message nodes. Report jobs go to the physical
 * type's factory when that factory is a ReportProvider.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.JDBCMessageUtilities;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContributionFactory;
import com.talnoro.ghTester.component.model.AbstractRecordable;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionEventAdaptor;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentSupport;
import com.talnoro.ghTester.domainmodel.utils.LogicalMonitoringPageProviderFactory;
import com.talnoro.ghTester.domainmodel.utils.MonitorableResource;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.engine.ReportProvider;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.ghTester.resources.sql.SQLCommandActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLCommandActionProperties;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.SQLSelectModelConvertor;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InfrastructureComponentDefinition extends AbstractRecordable implements ReportProvider, Monitorable, LogicalComponent {

	/**
	 * Child name read back on restore. setRecordingSettings gives every settings object the same
	 * literal name, so the child written on save is the one found here.
	 */
	private static final String RECORDING_SETTINGS = "recordingSettings";
	private static final String COLOR = "colour";
	public static final String TEMPLATE_TYPE = "infrastructure_component_resource";
	private static final String INFRASTRUCTURE_TYPE = "infrastructureType";

	/**
	 * Name of the physical resource type this component stands for, possibly null. createJob looks
	 * up its factory, getProperties checks whether it contains "transport", and the editor uses it
	 * to find a type descriptor.
	 */
	private String m_physicalInfrastructureType;
	
	/**
	 * Editor cached by getResourceViewer. It is built once, so its page list is fixed at that
	 * moment.
	 */
	InfrastructureComponentEditor m_editor;
	
	public InfrastructureComponentDefinition(Project project) {
		super(project);
	}
	
	public String getPhysicalInfrastructureType() {
		return m_physicalInfrastructureType;
	}

	public void setPhysicalInfrastructureType(String physicalInfrastructureType) {
		this.m_physicalInfrastructureType = physicalInfrastructureType;
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
	
	@Override
	public boolean hasResourceViewer(){
		return true;
	}
	
	@Override
	public ResourceViewer<InfrastructureComponentDefinition> getResourceViewer() {
		if (m_editor != null) {
			return m_editor;
		}
		
		// The editor constructor already adds the properties and bindings pages. The final page
		// order is properties, bindings, monitoring, documentation, then contributed pages.
		m_editor = new InfrastructureComponentEditor(this);
		m_editor.addPage(LogicalMonitoringPageProviderFactory.TAB_NAME);
		m_editor.addPage(DocumentationPanel.TAB_NAME);
		// Each contribution with a page factory adds a page under that factory's name.
		// InfrastructureComponentEditor.getPageProviderFactory maps the name back to the same
		// contribution.
		for (LogicalResourceUIContribution contribution : LogicalResourceUIContributionFactory.getContributionFor(getID(), getProject())) {
			PageProviderFactory ppFactory = contribution.getPageProviderFactory();
			if (ppFactory != null) {
				m_editor.addPage(ppFactory.getName());
			}
		}

		return m_editor;
	}

	@Override
	public void saveResourceState(Config config) {
		// Saves in this order: the type, then the logical component data, then the settings child,
		// which is normalized just before it is added.
		config.set(INFRASTRUCTURE_TYPE, getPhysicalInfrastructureType());
		
		logicalComponent.save(config);
		X_handleRecordingSettings();
		if (recordingSettings != null) {
			config.addChild(recordingSettings);
		}
	}

	/**
	 * Creates empty settings when none exist. When the stored colour does not parse, it writes
	 * getColorString into them. For fresh settings the colour is absent, so getColorString falls
	 * back to the superclass colour, and that value is stored.
	 */
	private void X_handleRecordingSettings() {
		if (recordingSettings == null) {
			SimpleXMLConfig config = new SimpleXMLConfig();
			setRecordingSettings(config);
		}
		String colour = recordingSettings.getString(COLOR, null);
		if (GeneralGUIUtils.getColorFromString(colour) == null) {
			String stringFromColor = getColorString();
			recordingSettings.set(COLOR, stringFromColor);
		}
	}
	
	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		// Mirrors the save order. If getChild yields no settings, the next save creates fresh
		// ones.
		String displayType = config.getString(INFRASTRUCTURE_TYPE);
		setPhysicalInfrastructureType(displayType);
		
		logicalComponent.load(getProject(), config, context);
		recordingSettings = config.getChild(RECORDING_SETTINGS);
	}

	@Override
	public EditableResource create(Project project) {
		return new InfrastructureComponentDefinition(project);
	}
	
	@Override
	public Set<String> getDirectReferenceTypes() {
		// Extends the inherited reference types with the database stub resource type.
		Set<String> directReferenceTypes = super.getDirectReferenceTypes();
		directReferenceTypes.add("datbase_stub_resource");
		return directReferenceTypes;
	}

	@Override
	public String getVersion() {
		return "1.1";
	}

	@Override
	public boolean isUserCreatable() {
		return false;
	}
	
	@Override
	public ILaunch createJob(EditableResource physical) throws GHException {
		// Returns null when no physical type is set or its factory is not a ReportProvider.
		// Otherwise it delegates to that factory with the same physical resource.
		if (getPhysicalInfrastructureType() != null) {
			EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(getPhysicalInfrastructureType());
			if (factory instanceof ReportProvider) {
				return ((ReportProvider) factory).createJob(physical);
			}
		}
		
		return null;
	}

	/**
	 * Helper that owns the monitors and the logical part of the persisted config. getMonitors,
	 * setMonitors, save and restore all delegate to it.
	 */
	private final LogicalComponentSupport logicalComponent = new LogicalComponentSupport(this);
    /**
     * Null until restored or first saved. getColorString and X_handleRecordingSettings both allow
     * for that.
     */
    private Config recordingSettings;
	
	@Override
	public Map<String, MonitorableResource> getMonitors() {
		return logicalComponent.getMonitors();
	}

	@Override
	public void setMonitors(Map<String, MonitorableResource> monitors) {
		logicalComponent.setMonitors(monitors);
	}
	
    public Config getRecordingSettings()
    {
        return recordingSettings;
    }
    
    /**
     * settings must not be null, because setName is called on it. The name makes it save as the
     * child that restoreResourceState reads back.
     */
    public void setRecordingSettings(Config settings)
    {
        this.recordingSettings = settings;
        this.recordingSettings.setName("recordingSettings");
    }

	@Override
	public EditableMEPProperties getProperties() {
		// Builds a new properties object on each call, so callers may change it freely.
		EditableMEPProperties p = new EditableMEPProperties(this);
		String fmtID = TestGenerationUtils.getFormatterID(getProject(), getID());

		// one setter that applies to both the test and the stub endpoint
		MEPProperties.EndpointSetter endpoint = EditableMEPProperties.asAggregate(
				p.getTestEndpointSetter(0), p.getStubEndpointSetter(0));
		// Both endpoints use this component's ID as the transport ID and the formatter registered
		// for that ID.
		endpoint.setTransportID(getID());
		endpoint.setFormatterID(fmtID);
		
		String physType = getPhysicalInfrastructureType();
		// The check is case-sensitive. A type containing "transport" whose template supports
		// request/reply gives IN_OUT, and one without request/reply gives IN_OUT_PUBLISH. A null
		// or non-transport type gives OUT_ONLY.
		if (physType != null && physType.contains("transport")) {
			try {
				TransportTemplate template = TransportUtils.getTransportTemplate(getProject(), getID());
				if (template.isSupported(TransportTemplate.Feature.REQUEST_REPLY)) {
					p.setMEPType(MEPType.IN_OUT);
				} else {
					p.setMEPType(MEPType.IN_OUT_PUBLISH);
				}
			} catch (Exception ex) {
				// Any failure, including a null template, is logged at SEVERE and falls back to
				// IN_ONLY instead of propagating.
				Logger.getLogger(InfrastructureComponentDefinition.class.getName()).log(Level.SEVERE, "Failed to determine MEPType of: " + getPhysicalInfrastructureType() + " id: "+ getID(), ex);
				p.setMEPType(MEPType.IN_ONLY);
			}
		} else {
			p.setMEPType(MEPType.OUT_ONLY);
		}
		
		return p;
	}
	
	@Override
	public EditableProcessProperties getProcessProperties() {
		return null;
	}	
	
	@Override
	public String getColorString() {
		// The colour stored in the recording settings takes precedence. The superclass colour is
		// used when there are no settings or no colour entry.
		String colorString = null;
    	if (recordingSettings != null) {
    		colorString = recordingSettings.getString(COLOR);
    	}
		return colorString != null ? colorString : super.getColorString();
	}
	
    @Override
	public void populateAction(ActionDefinition ad, A3MsgNode a3Node, boolean isStub, RecordingStudioEventProperties recorderOptions) throws GHException {
        // Message actions take the exchange properties from getProperties. Other actions are
        // dispatched on their type string, and unrecognized types are left unchanged. The casts
        // assume the type string matches the definition class.
        if (ad instanceof MessageActionDefinition) {
            MessageActionEventAdaptor.populateAction((MessageActionDefinition) ad, a3Node, isStub, getProperties());
        } else {
        	final MessageFieldNode message = a3Node.getBody();
        	if ("sql_query_action".equals(ad.getType())) {
        		X_populateQueryAction((SQLQueryActionDefinition)ad, message);        		
        	} else if ("sql_command_action".equals(ad.getType())) {
        		X_populateCommandAction((SQLCommandActionDefinition)ad, message);
        	}
        }
    }
    
	private void X_populateCommandAction(SQLCommandActionDefinition ad, MessageFieldNode message) {
		final SQLCommandActionProperties props = (SQLCommandActionProperties) ad.getProperties();
		// Both SQL helpers point the action at this component's ID and copy the recorded SQL text.
		props.setDBServerReference(ResourceReference.create(getID()));
		props.setSqlStatement(JDBCMessageUtilities.retrieveSQL(message));
		
		// ignore results of Stored Procedure call
		if (JDBCMessageUtilities.hasRecordedJdbcResults(message) && ! JDBCMessageUtilities.isStoredProcedureCall(message)) {
			// Adds an equality check, under the localized affected-rows label, whose expected
			// value is the recorded update count. It is added only when results were recorded and
			// the call was not a stored procedure.
			final FieldActionGroup fag = props.getResultActions();
			final EqualityAction verifyNumberOfAffectedRowsAction = new EqualityAction();
			verifyNumberOfAffectedRowsAction.setName(GHMessages.AbstractOverviewPanel_affectedRows);
			verifyNumberOfAffectedRowsAction.setValue(JDBCMessageUtilities.retrieveUpdateCount(message));
			fag.add(verifyNumberOfAffectedRowsAction);
		}
	}

	private void X_populateQueryAction(SQLQueryActionDefinition ad, MessageFieldNode message) {
		final SQLQueryActionProperties props = (SQLQueryActionProperties) ad.getProperties();
		props.setDBServerReference(ResourceReference.create(getID()));
		props.setSqlStatement(JDBCMessageUtilities.retrieveSQL(message));
		// A new data model filled from the recorded message replaces whatever model the action
		// held. Query actions get no row-count check.
		final SQLSelectDataModel dataModel = new SQLSelectDataModel();
		
		SQLSelectModelConvertor.setModelFromMessage(dataModel, message);
		props.setDataModel(dataModel);
		
	}
}
