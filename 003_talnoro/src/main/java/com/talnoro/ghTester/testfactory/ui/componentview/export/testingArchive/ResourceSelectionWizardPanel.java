/*
 * Shows a component tree built from the one stored under "component_tree" in the wizard context,
 * and checks that a suite or performance test is selected. On moving on it writes the panel's tree
 * back under the same key, then asks the panel provider for the "export_location" panel.
 * initialiseFromWizardContext must run before the other methods, because it creates the selection
 * component they all read.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

/**
 * Wizard panel that displays a component tree, allowing the user to select a
 * test suite or performance test. When moving on, the component tree is
 * stored in the wizard context.
 *
 */
class ResourceSelectionWizardPanel extends WizardPanel
{
    static final String NAME = "resource_selection"; //$NON-NLS-1$

    private ResourceSelectionComponent m_component;

    @Override
    public boolean hasNext()
    {
        return true;
    }

    @Override
    public boolean validateNext(List<String> errors)
    {
        // The selection component decides validity, and a false result both adds one message to
        // errors and blocks moving on.
        boolean selectionValid = m_component.selectionValid();
        if (!selectionValid)
        {
            errors.add("Invalid selection. Select a suite or performance test." );  //$NON-NLS-1$
        }

        return selectionValid;
    }

    @Override
    public WizardPanel next()
    {
        // Overwrites the tree read at initialisation, so the next panel sees the tree the user
        // made the selection in.
        getWizardContext().setAttribute("component_tree", m_component.getComponentTree()); //$NON-NLS-1$
        return getWizardContext().getWizardPanelProvider().createNewPanel("export_location"); //$NON-NLS-1$
    }

    @Override
    public void initialiseFromWizardContext(WizardContext context)
    {
        ComponentTree tree = (ComponentTree) context.getAttribute("component_tree"); //$NON-NLS-1$

        // Copies the project, model and selection path from the incoming tree, so the panel opens
        // with the same item selected.
        m_component = new ResourceSelectionComponent(tree.getProject(), tree.getModel(), tree.getSelectionPath());
        buildGUI();
    }

    private void buildGUI()
    {
        setLayout(new BorderLayout());
        add(buildBannerPanel(), BorderLayout.NORTH);
        add(m_component.getComponent(), BorderLayout.CENTER);
    }

    private Component buildBannerPanel()
    {
        return ExportTestingArchiveUtils.buildBannerPanel(
                "Resource Selection",  //$NON-NLS-1$
                "Select a test suite of performance test to export as an archive" ); //$NON-NLS-1$
    }
}
