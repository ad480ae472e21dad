/*
 * A push-button action that opens a confirmation dialog for editing the logical view's dependency
 * filters. The constructor builds a logically filtered tree model once from the given unfiltered
 * model and reuses it on every run. Both run and runWithEvent lead to actionPerformed. Each run
 * builds a new DependencyFilterTreeTable from the view's current filter properties and shows it
 * under a banner and command bar. The table's properties are written back to the view only when
 * the dialog returns 0.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.architectureschool.ui.views.logical.View;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHConfirmationDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * An action that brings up the dependency filter dialog.
 */
public class FilterAction extends Action implements ActionListener {

    /** The action ID */
    public static final String ID = "edit_filters";

    /** The default image icon path for the action */
    public static final String ICON_PATH = "common/16x16_filter.png";

    /**
     * Preferred size in pixels of the table's scroll pane, which sets the dialog's size.
     */
    private static final int PREFFERRED_DIALOG_WIDTH = 300;
    private static final int PREFFERRED_DIALOG_HEIGHT = 300;

    private final GHTesterWorkspace m_workspace;
    private final View m_logicalViewPart;
    /**
     * Built once in the constructor, so every dialog opened by this action shows the same tree
     * model instance.
     */
    private final ComponentTreeModel m_filteredTreeModel;

    /**
     * Creates the action
     * 
     * @param workspace
     *            The workspace
     * @param view
     *            The logical view part
     * @param unfilteredTreeModel
     *            The component tree model that is <i><b>unfiltered</b></i>
     */
    public FilterAction(GHTesterWorkspace workspace, View view, ComponentTreeModel unfilteredTreeModel) {
        m_workspace = workspace;

        m_logicalViewPart = view;

        m_filteredTreeModel = X_createTreeFilter(unfilteredTreeModel);

        setId(ID);
        // If the icon cannot be loaded, the action simply has no image and is still usable.
        ImageIcon icon = GeneralGUIUtils.getIcon(ICON_PATH);
        if (icon != null) {
            setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
        }
        setToolTipText(GHMessages.FilterAction_editTheFilters);
        setEnabled(true);
        setStyle(AS_PUSH_BUTTON);
    }

    @Override
    public void run() {
        // Passes a null event; actionPerformed never reads its event argument, so this is
        // harmless.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        actionPerformed(event);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        final BannerPanel bannerPanel = new BannerPanel.BannerBuilder().title(GHMessages.FilterAction_filters).text(GHMessages.FilterAction_chooseDependencies).iconPath(ICON_PATH).build();

        final DependencyFilterTreeTable dependencyPanel = new DependencyFilterTreeTable(m_workspace, m_logicalViewPart.getDependencyFilterProperties(), m_filteredTreeModel);

        JScrollPane tableScroller = new JScrollPane(dependencyPanel.getDependencyFilterTable());
        tableScroller.setPreferredSize(new Dimension(PREFFERRED_DIALOG_WIDTH, PREFFERRED_DIALOG_HEIGHT));

        CommandBar commandBar = new CommandBar();
        dependencyPanel.fillCommandBar(commandBar);

        JPanel compPanel = new JPanel(new BorderLayout());
        compPanel.add(commandBar, BorderLayout.NORTH);
        compPanel.add(tableScroller, BorderLayout.CENTER);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(bannerPanel, BorderLayout.NORTH);
        panel.add(compPanel, BorderLayout.CENTER);

        int showDialog = GHConfirmationDialog.showDialog(m_logicalViewPart.getParentComponent(), panel, GHMessages.FilterAction_filters);

        // 0 is taken as confirmation. Any other result discards the dialog's edits and leaves the
        // view's filters as they were.
        if (showDialog == 0) {
            Properties properties = dependencyPanel.getProperties();
            m_logicalViewPart.setDependencyFilterProperties(properties);
        }

    }

    /**
     * Creates and returns a new component tree filtered for the diagram
     * 
     * @return A new filtered component tree model
     */
    private ComponentTreeModel X_createTreeFilter(ComponentTreeModel unfilteredTreeModel) {

        // Create the filtered tree model
        ComponentTreeModel testFilteredComponentTreeModel = ComponentTreeUtils.getLogicalFilteredComponentTreeModel(unfilteredTreeModel);
        return testFilteredComponentTreeModel;
    }
}
