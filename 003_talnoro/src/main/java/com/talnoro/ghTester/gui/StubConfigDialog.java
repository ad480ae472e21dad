package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.EngineRenderingStrategy;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The dialog for configuring the properties of a stub.
 *
 */
public final class StubConfigDialog extends GHGenericDialog {
    private static final long serialVersionUID = 1L;
    private static final String TITLE = GHMessages.StubConfigDialog_stubConfiguration;
    private ResourceSelectionPanel cloudEngineSelectionPanel;
    private BannerPanel banner;
    private JTabbedPane tabs;

    private final List<StubConfigTabPanel> tabPanels;

    /**
     * Construct a new dialog.
     *
     * @param parent
     *            the top level window of the ghTester UI
     * @param project
     *            the current test repository project
     * @param engineResources
     *            the 'application model' to choose a 'run on engine' embedded
     *            stub has to run on
     * @param tabPanels
     *            all tabs to be shown in this dialog
     */
    public StubConfigDialog(final Component parent, final Project project, final IAdaptable engineResources, final List<StubConfigTabPanel> tabPanels) {
        // GHGenericDialog is given the window that contains parent, not parent itself.
        super(GeneralGUIUtils.getWindowForParent(parent), TITLE, OK_CANCEL, true);
        this.tabPanels = tabPanels;

        // Order matters: setupListeners uses the tabs and banner that populateTabs creates.
        initCloudEngineSelectionPanel(parent, project, engineResources);
        populateTabs();
        setupListeners();
    }

    /**
     * Initialise the part of the panel which allows you to select the engine to
     * run on.
     *
     * @param parent
     *            the top level window of the ghTester UI
     * @param project
     *            the current test repository project
     * @param engineResources
     *            the 'application model' to choose a 'run on engine' embedded
     *            stub has to run on
     */
    protected void initCloudEngineSelectionPanel(Component parent, Project project, IAdaptable engineResources) {
        // The same single type, "enginetype", drives both the branch filter and the selectable
        // types, so only engine resources can be picked.
        Set<String> engineResource = Collections.singleton("enginetype");
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(parent, project);
        builder.setUnfilteredModel(engineResources.getAdapter(ComponentTreeModel.class));
        builder.setFilters(Arrays.asList(new FilterModel[] {FilterModelFactory.createBranchRemovingFilter(engineResource)}));
        builder.setIcon(EditableResourceManagerUtils.getDefaultIconURL("enginetype"));
        builder.setSelectableTypes(engineResource);
        builder.setRendereringStratgey(EngineRenderingStrategy.INSTANCE);
        cloudEngineSelectionPanel = builder.build();
        add(cloudEngineSelectionPanel, "South");
    }

    /**
     * Create and layout the tabs with the panels of the individual
     * configurations.
     */
    private void populateTabs() {
        tabs = new JTabbedPane();

        for (StubConfigTabPanel tabPanel : tabPanels) {
            tabs.addTab(tabPanel.getTabTitle(), tabPanel);
            // The tab just added is always the last one, so its index is the count minus one. Tabs
            // whose panel is not available are shown but disabled.
            int tabIndex = tabs.getTabCount() - 1;
            tabs.setEnabledAt(tabIndex, tabPanel.available());
            tabs.setToolTipTextAt(tabIndex, tabPanel.getTabTooltip());
        }

        //special panel with infos, errors, etc:
        if (!tabPanels.isEmpty()) {
            // The initial banner is the first panel's, matching the tab selected when the dialog
            // opens.
            banner = tabPanels.get(0).getBanner();
        }
        add(banner, "North");
        add(tabs, "Center");
        pack();
    }

    /**
     * Setup all UI listeners for the dialog
     */
    private void setupListeners() {
        //dynamically changing the banner:
        tabs.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                StubConfigTabPanel selectedTab = null;
                final Component selectedComponent = tabs.getSelectedComponent();
                if (selectedComponent instanceof StubConfigTabPanel) {
                    selectedTab = (StubConfigTabPanel) selectedComponent;
                } else {
                    final int selectedIndex = tabs.getSelectedIndex();
                    // This index fallback relies on tab order matching tabPanels order, which
                    // populateTabs preserves.
                    selectedTab = tabPanels.get(selectedIndex);
                }
                // The old banner is removed before the new one is added at "North". revalidate
                // then repaint makes the swap visible.
                StubConfigDialog.this.remove(banner);
                banner = selectedTab.getBanner();
                StubConfigDialog.this.add(banner, "North");
                StubConfigDialog.this.revalidate();
                repaint();
            }

        });

        //when clicking ok:
        addOkListener(new OkListener() {

            @Override
            public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
                // Every panel is validated into one shared model, including panels whose tab is
                // disabled. Any problem shows the problems dialog and returning false keeps this
                // dialog open.
                ProblemsModel stubConfigProblems = new ProblemsModel();
                for (StubConfigTabPanel tabPanel : tabPanels) {
                    tabPanel.validateInput(stubConfigProblems);
                }
                if (stubConfigProblems.getCount() != 0) {
                    //if there are problems, show them (and do not close dialog):
                    final DefaultProblemsDialog problemsDialog = new DefaultProblemsDialog(StubConfigDialog.this,
                            GHMessages.StubConfigDialog_problemDialogTitle, GHMessages.StubConfigDialog_validationProblemsDialogText, stubConfigProblems, null);
                    problemsDialog.setVisible(true);
                    return false;
                } else {
                    return true;
                }
            }

        });
    }

    /**
     * The cloud engine on which the embedded stub must run on.
     * @param runOnEngineResourceId can be null to run on the local machine.
     */
    public final void setRunOnEngineResourceId(String runOnEngineResourceId) {
        // A null ID means the stub runs on the local machine.
        cloudEngineSelectionPanel.setResourceID(runOnEngineResourceId);
    }

    /**
     * The cloud engine on which the embedded stub must run on.
     * @return can be null to run on the local machine.
     */
    public final String getRunOnEngineResourceId() {
        return cloudEngineSelectionPanel.getResourceID();
    }
}
