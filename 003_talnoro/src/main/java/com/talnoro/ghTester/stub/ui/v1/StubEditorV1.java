/*
 * Shows a stub definition as a tabbed editor: an actions tab, the tabs a StubTabFactory adds, a
 * logging tab and a documentation tab, in that order. The resource model handed to the tab factory
 * is built once in the constructor from the definition's action tree and does not change
 * afterwards. getComponent creates the tab factory and the logging panel, and dispose and doSave
 * use them, so getComponent must run before either. Saving lets the base editor save first, then
 * the tab factory and the logging panel apply their changes.
 */
package com.talnoro.ghTester.stub.ui.v1;

import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.gui.resourceviewer.LoggingPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.StubTabFactory;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModelListener;
import com.talnoro.lang.Visitor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.apache.commons.lang.StringUtils;

public class StubEditorV1 extends TestEditor<StubDefinition> {

    private StubTabFactory  m_tabFactory;
    private PageProvider m_loggingPanel;
    private final ResourceModel m_resourceModel;

    public StubEditorV1(StubDefinition def) {
        super(def, def.getRoot());
        m_resourceModel = X_createResourceModel(def);

    }

    @Override
    public String getDisplayDescription() {
        // hasModel receives this list. When it returns false, the intro message is inserted first,
        // and the "because" message second only if other entries exist; then all entries are
        // joined with spaces. For example, a list holding one reason R becomes intro, because, R,
        // while an empty list yields the intro message alone.
        List<String> reasons = new ArrayList<>();
        if ((getResource() ).hasModel(reasons)) {
            return super.getDisplayDescription();
        } else {
            reasons.add(0, GHMessages.StubEditorV1_thisStubIsBeingShown);
            if (reasons.size() > 1) {
                reasons.add(1, GHMessages.StubEditorV1_thisIsBecause);
            }
            return StringUtils.join(reasons, " "); //$NON-NLS-1$
        }
    }

    @Override
    public JComponent getComponent(Component parent) {
        m_tabFactory = new StubTabFactory(getResource(), m_resourceModel, this);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(GHMessages.StubEditorV1_actions, getActionComponent());

        m_tabFactory.addTabs(tabs);

        tabs.addTab(GHMessages.StubEditorV1_logging, (m_loggingPanel = LoggingPanel.FACTORY.newInstance(this)).getComponent());
        tabs.addTab(m_docs.getName(), m_docs.getComponent());

        return tabs;
    }

    @Override
    public void dispose() {
        super.dispose();
        m_tabFactory.dispose();
    }

    @Override
    public void doSave() {
        super.doSave();
        m_tabFactory.applyChanges();
        m_loggingPanel.applyChanges();

    }

    @Override
    public ActionDefinitionContainer getActionDefinitionRegistryType() {
        return ActionDefinitionContainer.STUB;

    }

    /**
     * Collects, in one depth-first walk of the action tree, the non-blank generated-from values of
     * every switch action node. Nodes of other resource types and blank values are skipped, and
     * duplicates collapse in the set.
     */
    private ResourceModel X_createResourceModel(final StubDefinition def) {
        return new ResourceModel() {

            private final Set<String> operationIds;

            {
                Set<String> opIds = new HashSet<String>();
                TestNodes.doDepthFirstWalk(def.getActionTree(), new Visitor<TestNode>() {
                    @Override
                    public void visit(TestNode visited) {
                        TestNodeResource tr = visited.getResource();

                        if (tr instanceof SwitchActionDefinition) {
                            String resId = ((SwitchActionDefinition) tr).getGeneratedFrom();
                            if (StringUtils.isNotBlank(resId)) {
                                opIds.add(resId);
                            }

                        }
                    }
                });

                // Wrapped as unmodifiable so callers of getResourceIds cannot alter the snapshot.
                operationIds = Collections.unmodifiableSet(opIds);
            }

            @Override
            public Set<String> getResourceIds() {
                return operationIds;
            }

            // The ids are fixed at construction and never change, so no listener is stored or
            // notified.
            @Override
            public void addListener(ResourceModelListener listener) {
                // nothing

            }

            @Override
            public void removeListener(ResourceModelListener listener) {
                // nothing
            }

        };
    }
}
