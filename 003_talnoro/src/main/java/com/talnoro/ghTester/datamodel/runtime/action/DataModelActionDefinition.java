/*
 * Describes the data model action as a project resource: its type id, display texts, icon, XSL
 * file and editor. It keeps one DataModelActionProperties object that is edited by
 * DataModelActionEditor, persisted through saveActionState and restoreActionState, and passed by
 * reference to the runtime DataModelAction built in appendDefinitionActions. That action is only
 * compiled inside a stub definition whose data model reference has a name.
 */
package com.talnoro.ghTester.datamodel.runtime.action;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DataModelActionDefinition extends ActionDefinition {

    private static final long serialVersionUID = 4153896859392404983L;

    /**
     * Serves as both the resource type and the log type, and is the extension id under which
     * DataModelPlugin registers this definition.
     */
    public static final String TEMPLATE_TYPE = "data_model_action"; //$NON-NLS-1$

    /**
     * Created once per definition; the editor and each compiled DataModelAction work on this same
     * instance rather than a copy.
     */
    private final DataModelActionProperties m_properties = new DataModelActionProperties();

    public DataModelActionDefinition(final Project project) {
        super(project);
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.DataModelActionDefinition_performOperation;
    }

    @Override
    public EditableResource create(final Project project) {
        return new DataModelActionDefinition(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    @Override
    public String getDisplayType() {
        return GHMessages.DataModelActionDefinition_dataModel;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.DataModelActionDefinition_dataModelNewText;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/Ecore.gif"; //$NON-NLS-1$
    }

    @Override
    public String getLogType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getXSLFilename() {
        return "data_model_action.xsl"; //$NON-NLS-1$
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ActionEditor<DataModelActionDefinition> getResourceViewer() {
        return new DataModelActionEditor(this);
    }

    @Override
    public String generateTechnicalDescription() {
        final StringBuilder description = new StringBuilder();
        // For example, type INSERT with path "Orders" gives " " plus INSERT's message text plus "
        // : Orders"; the type shows through the enum's toString override.
        description.append(new StringBuilder(" ").append(getProperties().getType().toString()).toString()); //$NON-NLS-1$
        description.append(" : "); //$NON-NLS-1$

        final String entity = getProperties().getPath();
        // A blank or null path is shown as the default entity text instead of an empty string.
        description.append(StringUtils.isBlank(entity) ?
                            GHMessages.DataModelActionDefinition_defaultEntity : entity);

        return description.toString();
    }

    @Override
    public Set<ActionDefinitionContainer> getSupportedContainers() {
        // The action is offered only in stub containers, matching the StubDefinition check in
        // appendDefinitionActions.
        return EnumSet.of(ActionDefinitionContainer.STUB);
    }

    /**
     * Factory that presets the operation type and leaves the path null.
     */
    public static DataModelActionDefinition create(final Project project,
                                                   final DataModelActionType type) {
        final DataModelActionDefinition dataModelActionDefinition = new DataModelActionDefinition(project);
        dataModelActionDefinition.getProperties().setType(type);

        return dataModelActionDefinition;
    }

    @Override
    protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext context) {
        // Returns false and adds no node unless the test definition is a StubDefinition whose data
        // model reference has a non-null name.
        if (context.getTestDefinition() instanceof StubDefinition &&
                context.getTestDefinition().getDataModelRef().getName() != null) {
            parent.addNode(new DataModelAction(this, getProperties()));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void saveActionState(final Config config) {
        if (m_properties != null) {
            m_properties.saveState(config);
        }
    }

    @Override
    protected void restoreActionState(final Config config, final ResourceDeserialisationContext context) {
        // Delegates to the properties; if the config has no properties child, the current type and
        // path stay as they are.
        m_properties.restoreState(config);
    }

    public DataModelActionProperties getProperties() {
        return m_properties;
    }
}
