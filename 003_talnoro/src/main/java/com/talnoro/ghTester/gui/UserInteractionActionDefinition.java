/*
 * Describes the user interaction test action: its type and display strings, the containers that
 * may hold it, saving to and restoring from Config, compilation into a UserInteractionAction node,
 * tag listing and a one-line technical description. All editable state lives in one
 * UserInteractionProperties object. That object is created lazily with the same values
 * restoreActionState uses as fallbacks, so a new definition and one restored from an empty config
 * match. The editor returned by getResourceViewer works on that same object.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.UserInteractionAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserInteractionActionDefinition extends ActionDefinition {


    private static final long serialVersionUID = -1715826077712642051L;

    private static final String VERSION = "1.0";

    /**
     * Config keys for saveActionState and restoreActionState. Renaming one makes previously saved
     * values unreadable, and they silently fall back to defaults.
     */
    private static final String DISPLAY_TEXT = "displaytext";
    private static final String REQUEST_DETAILS = "requestdetails";
    private static final String TIME_OUT = "timeout";
    private static final String USER_OPTIONS = "useroptions";
    private static final String STORE_TAG = "storetag";

    private static final Set<ActionDefinitionContainer> CUSTOM_CONTAINERS;
    static {
        // Copying before removing keeps the shared DEFAULT_CONTAINERS unchanged. The unmodifiable
        // wrapper stops callers altering the set returned by getSupportedContainers.
        Set<ActionDefinitionContainer> containers = new HashSet<ActionDefinitionContainer>(DEFAULT_CONTAINERS);
        // environment tasks are not offered as a container for this action
        containers.remove(ActionDefinitionContainer.ENV_TASK);
        CUSTOM_CONTAINERS = Collections.unmodifiableSet(containers);
    }
    
    public static final String DEFINITION_TYPE = "user_interaction_action";

    private UserInteractionProperties m_userInteractionProperties;

    public UserInteractionActionDefinition(Project project) {
        super(project);
    }

    @Override
    public Set<ActionDefinitionContainer> getSupportedContainers() {
        return CUSTOM_CONTAINERS;
    }

    @Override
    public String getXSLFilename() {
        return "userInteraction.xsl";
    }

    @Override
    public String getLogType() {
        return "userInteraction";
    }


    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    public EditableResource create(Project project) {
        return new UserInteractionActionDefinition(project);
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/edit.png";
    }

    @Override
    public UserInteractionActionEditor getResourceViewer() {
        return new UserInteractionActionEditor(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.UserInteractionActionDefinition_userInteraction;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.UserInteractionActionDefinition_userInteractionNewText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.UserInteractionActionDefinition_enableTheUser;
    }

    @Override
    public String[] getTags(boolean includeStoreActions) {
        List<String> tagNames = new ArrayList<String>();
        FieldActionGroup group = getUserInteractionProperties().getStoreAction().getActionsOfType(2);
        int count = group.size();
        for (int i = 0; i < count; i++) {
            // Each entry of the group is cast to StoreAction to read its tag name.
            String tagName = ((StoreAction) group.get(i)).getTagName();
            if (!tagNames.contains(tagName)) {
                tagNames.add(tagName);
            }
        }
        String storeTag = getUserInteractionProperties().getStoreTag();
        if (storeTag.length() > 0 && !tagNames.contains(storeTag)) {
            tagNames.add(storeTag);
        }
        return tagNames.toArray(new String[0]);
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
        // The log flags for the "Script Output" category are handed to the runtime action along
        // with the shared properties object.
        int logOutputFlags = cxt.getLogFlags("Script Output");
        parent.addNode(new UserInteractionAction (this, getUserInteractionProperties(), logOutputFlags));
        return true;
    }

    public UserInteractionProperties getUserInteractionProperties() {
        // Lazy creation means callers never see a null properties object.
        if (m_userInteractionProperties == null) {
            m_userInteractionProperties = new UserInteractionProperties("", false, 0, -1, "", new FieldActionGroup());
        }

        return m_userInteractionProperties;
    }

    @Override
    protected void saveActionState(Config config) {
        // Scalar settings are written as flat keys, and store actions go into a child named
        // "fieldActionGroup", the same name restoreActionState looks up.
        config.set(DISPLAY_TEXT, getUserInteractionProperties().getDisplayText());
        config.set(REQUEST_DETAILS, getUserInteractionProperties().isRequestDetails());
        config.set(TIME_OUT, getUserInteractionProperties().getTimeOut());
        config.set(USER_OPTIONS, getUserInteractionProperties().getUserOptions());
        config.set(STORE_TAG, getUserInteractionProperties().getStoreTag());
        // The child is created, filled with the group's state and named before it is attached to
        // config.
        Config storeActionGroup = config.createNew();
        getUserInteractionProperties().getStoreAction().saveState(storeActionGroup);
        storeActionGroup.setName("fieldActionGroup"); //$NON-NLS-1$
        config.addChild(storeActionGroup);
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        // Each missing key falls back to the lazy-creation default, so older or partial configs
        // still load.
        getUserInteractionProperties().setDisplayText(config.getString(DISPLAY_TEXT, "")); //$NON-NLS-1$
        getUserInteractionProperties().setRequestDetails(config.getBoolean(REQUEST_DETAILS, false));
        getUserInteractionProperties().setTimeOut(config.getInt(TIME_OUT, 0));
        getUserInteractionProperties().setUserOptions(config.getInt(USER_OPTIONS, -1));
        getUserInteractionProperties().setStoreTag(config.getString(STORE_TAG, "")); //$NON-NLS-1$
        Config storeActionGroup = config.getChild("fieldActionGroup"); //$NON-NLS-1$
        // With no child present, the existing store action group is kept, which for a fresh
        // definition is the empty group from lazy creation.
        if (storeActionGroup != null) {
            FieldActionGroup group = new FieldActionGroup();
            group.restoreState(storeActionGroup);
            getUserInteractionProperties().setStoreAction(group);
        }
    }

    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();
        String displayText = getUserInteractionProperties().getDisplayText();
        if (displayText == null || displayText.equals("")) { //$NON-NLS-1$
            b.append(GHMessages.UserInteractionActionDefinition_noMessageDefined);
        } else {
            b.append("message \"" + displayText + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String storeTag = getUserInteractionProperties().getStoreTag();
        if (storeTag != null && !storeTag.equals("")) { //$NON-NLS-1$
            b.append(", store reply choice into \"" + storeTag + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        FieldActionGroup storeActions = getUserInteractionProperties().getStoreAction();
        ActionDefinitionUtils.appendStoreActionsTechnicalDescription(b, storeActions);
        return b.toString();
    }

}
