package com.talnoro.ghTester.toolbox;

import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingItem;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingRegistry;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.architectureschool.ui.actions.AddNewEditableResourceOfTypeAction;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Opens a toolbox: a pop-up list of {@link ToolboxEntry}s over the main window. Creating the action
 * binds it to its key stroke on the frame, so the toolbox opens from anywhere in the window.
 */
public abstract class AbstractOpenToolboxAction extends AbstractAction {

    private final JFrame m_frame;

    protected AbstractOpenToolboxAction(JFrame frame, String name, KeyStroke keyStroke) {
        super(name);
        m_frame = frame;
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, name);
        frame.getRootPane().getActionMap().put(name, this);
    }

    /**
     * @return the entries to offer now; an empty list opens nothing
     */
    protected abstract List<ToolboxEntry> getToolboxEntries();

    @Override
    public void actionPerformed(ActionEvent e) {
        List<ToolboxEntry> entries = getToolboxEntries();
        if (entries.isEmpty()) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        for (final ToolboxEntry entry : entries) {
            String text = entry.isDeprecated() ? "<html><strike>" + entry.getDescription() + "</strike></html>" : entry.getDescription();
            JMenuItem item = new JMenuItem(text, entry.getIcon());
            item.addActionListener(ev -> entry.execute());
            popup.add(item);
        }
        JComponent root = m_frame.getRootPane();
        popup.show(root, Math.max(0, (root.getWidth() - popup.getPreferredSize().width) / 2), Math.max(0, (root.getHeight() - popup.getPreferredSize().height) / 3));
    }

    /**
     * Adds one entry per diagramming resource type that the logical (or else the physical) view
     * offers, in the same way as that view's add menus choose them.
     */
    static void addEntries(List<ToolboxEntry> entries, GHTesterWorkspace workspace, IWorkbenchWindow window, IViewSite site, boolean logical) {
        DomainModelManager domain = DomainModelManager.getInstance();
        for (Map.Entry<String, ArchitectureSchoolDiagrammingItem> e : ArchitectureSchoolDiagrammingRegistry.getExtensions().entrySet()) {
            String type = e.getKey();
            boolean include = logical
                    ? !e.getValue().isExcludedFromLogical() && (domain.isLogicalType(type) || "infrastructure_component_resource".equals(domain.getLogicalBindingType(type)))
                    : domain.isPhysicalType(type);
            EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(type);
            if (include && factory != null) {
                entries.add(newResourceEntry(workspace, window, site, factory, logical ? "logical.descriptor" : "physical.descriptor"));
            }
        }
    }

    /**
     * An entry that adds a new resource of its type in the given descriptor context
     * ("logical.descriptor" or "physical.descriptor"), as the logical and physical views' add menus do.
     * With no view selection to go by, the new item goes under the default root of its type.
     */
    static ToolboxEntry newResourceEntry(final GHTesterWorkspace workspace, final IWorkbenchWindow window, final IViewSite site, EditableResourceFactory factory, final String contextType) {
        return new EditableResourceToolboxEntry(factory, contextType) {
            @Override
            public void execute() {
                AddNewEditableResourceOfTypeAction.addNewEditableResourceOfType(workspace, window, site, contextType, getDescriptor(), getEditableResourceFactory(), NO_SELECTION, null);
            }
        };
    }

    private static final WorkbenchWindowContext NO_SELECTION = new WorkbenchWindowContext() {
        @Override
        public void setSelectedItem(IApplicationItem item) {
            // the toolbox has no selection of its own to move
        }

        @Override
        public IApplicationItem[] getSelectedItems() {
            return new IApplicationItem[0];
        }
    };
}
