/*
 * Resource model for a process. It holds a set of editable process properties, saves them
 * alongside the base resource state, and supplies a ProcessEditor as its viewer. populateAction
 * fills a recorded action definition from a message body, choosing by action type among
 * retrieve-task, start-case and process-task. The domain comes from the stored properties, while
 * the procedure and step names come from named message fields. The properties must be set, by
 * restoreResourceState or setProcessProperties, before a start-case or retrieve-task action is
 * populated, because both read the domain from them.
 */
package com.talnoro.ghTester.bpm.process;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.bpm.action.ProcessTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.ProcessTaskProperties;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskProperties;
import com.talnoro.ghTester.bpm.action.StartCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.StartCaseProperties;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.bpm.model.BPMTaskLockOption;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.utils.throwable.GHException;

/**
 * The top level object defining a PROCESS.
 */
public class ProcessDefinition extends AbstractTestableDefinition {

    /**
     * getType returns this type key for every process resource.
     */
    public static final String TEMPLATE_TYPE = "process_resource";
    private EditableProcessProperties m_processProperties;


    public ProcessDefinition(Project project) {
        super(project);
    }


    public ResourceViewer<ProcessDefinition> getResourceViewer() {
        return new ProcessEditor<ProcessDefinition>(this);
    }


    public String getType() {
        return ProcessDefinition.TEMPLATE_TYPE;
    }


    /**
     * Makes a new instance for the given project. Its process properties stay unset until they are
     * restored or assigned.
     */
    public EditableResource create(Project project) {
        return new ProcessDefinition(project);
    }

    //
    // Persistence methods
    //
    @Override
    public void saveResourceState(Config config) {
        // The base state is written first, then the process properties are written into the same
        // config.
        super.saveResourceState(config);
        EditableProcessProperties.save(config, getProcessProperties());

    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
        super.restoreResourceState(config, context);

        // Replaces the current properties object with whatever load returns, rather than merging
        // into it.
        setProcessProperties(EditableProcessProperties.load(config));
    }



    @Override
    public EditableProcessProperties getProcessProperties() {
        return m_processProperties;
    }

    public void setProcessProperties(EditableProcessProperties m_processProperties) {
        this.m_processProperties = m_processProperties;
    }

    public void populateAction(ActionDefinition ad, A3MsgNode a3Node, boolean isStub, RecordingStudioEventProperties props) throws GHException {
        // Only the body of the recorded message is read. An action whose type matches none of the
        // three branches is left unchanged.
        Message message = a3Node.getA3Message().getBody();
        String type = ad.getType();
        if ("com.talnoro.ghtester.actions.iprocessretrieveworkitem".equals(type)) {
            X_populateRetrieveTaskAction((RetrieveTaskActionDefinition) ad, message);

        } else if ("iprocess_start_case_item_action".equals(type)) {
            X_populateStartCaseAction((StartCaseActionDefinition) ad, message, props);

        } else if ("com.talnoro.ghtester.actions.iprocessprocessworkitem".equals(type)) {
            X_populateProcessTaskAction((ProcessTaskActionDefinition) ad, message);
        }
    }

    private void X_populateProcessTaskAction(ProcessTaskActionDefinition ad, Message message) {
        ProcessTaskProperties props = ad.getProperties();
        // Recorded process-task actions always get the Release lock option.
        props.setLockOption(BPMTaskLockOption.Release);
        props.setTaskData(X_getData(message));
    }


    private void X_populateStartCaseAction(StartCaseActionDefinition startCaseActionDef, Message message, RecordingStudioEventProperties eventProps) {
        StartCaseProperties props = startCaseActionDef.getProperties();
        props.setCaseDescription(eventProps.getDescription());
        // The domain comes from this process's own settings, not from the message.
        props.setBPMDomainResourceReference(m_processProperties.getDomain());
        props.setIdentityType(BPMIdentityType.SINGLE_USER);
        props.setIdentity(BPMIdentityType.USE_CONNECTION_SETTINGS);
        props.setProcedure(X_getProcedureName(message));
        props.setBody(X_getData(message));
    }

    private void X_populateRetrieveTaskAction(RetrieveTaskActionDefinition retrieveTaskActionDef, Message message) {
        RetrieveTaskProperties props = retrieveTaskActionDef.getProperties();
        props.setBPMDomainResourceReference(m_processProperties.getDomain());
        props.setProcedure(X_getProcedureName(message));
        props.setIdentityType(BPMIdentityType.SINGLE_USER);
        props.setIdentity(BPMIdentityType.USE_CONNECTION_SETTINGS);
        props.setStep(X_getStepName(message));
        // Retrieval is set to retry, and the interval and timeout are passed as strings rather
        // than numbers.
        props.setRetry(true);
        props.setRetryInterval("500");
        props.setRetryTimeout("3000");
        props.setBody(X_getData(message));
    }

    private String X_getProcedureName(Message message) {
        MessageField mf = message.get("Procedure");//$NON-NLS-1$
        // The field value is turned into text with String.valueOf. The field must exist under this
        // exact name, because the lookup result is dereferenced without a check.
        return String.valueOf(mf.getValue());
    }

    private String X_getStepName(Message message) {
        // Same lookup as the procedure name, but reading the Step field; only retrieve-task
        // actions use it.
        MessageField mf = message.get("Step");//$NON-NLS-1$
        return String.valueOf(mf.getValue());
    }

    // No task data is extracted from the message yet
    private MessageFieldNode X_getData(Message message) {
        return null;
    }
}
