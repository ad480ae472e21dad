/*
 * Base class for Swing wizard pages shown in a workbench window. Subclasses supply a banner and a
 * body. buildPanel puts the banner at the top and the padded body in the centre. The helper
 * methods get the workspace, the component tree and the tree state model by adapting the active
 * page's input.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.eclipse.core.runtime.IAdaptable;

public abstract class AbstractWizardPanel extends WizardPanel
{
    protected final Project project;
    protected final IWorkbenchWindow window;

    public AbstractWizardPanel( Project project, IWorkbenchWindow window )
    {
        this.project = project;
        this.window = window;
        // buildPanel is left for the subclass to call, so the abstract builders may use subclass
        // fields that are set after this constructor returns.
        setLayout( new BorderLayout() );
    }

    protected abstract JComponent buildBody();
    protected abstract JComponent buildBanner();

    protected GHTesterWorkspace getWorkspace()
    {
        // Each lookup goes through the active page, so these helpers need a window that has an
        // active page whose input adapts to the requested type.
        IAdaptable input = window.getActivePage().getInput();
        return input.getAdapter(GHTesterWorkspace.class);
    }

    protected ComponentTreeModel getComponentTree()
    {
    	IAdaptable input = window.getActivePage().getInput();
    	return input.getAdapter(ComponentTreeModel.class);
    }

    protected ApplicationModelUIStateModel getTreeStateModel()
    {
    	IAdaptable input = window.getActivePage().getInput();
    	return input.getAdapter(ApplicationModelUIStateModel.class);
    }

	protected void buildPanel()
    {
        add( buildBanner(), BorderLayout.NORTH );

        JPanel bodyPanel = new JPanel();
        bodyPanel.setLayout( new BorderLayout() );
        // Adds a 5-pixel inset on every side around the body. Because bodyPanel is added without a
        // constraint, BorderLayout places it in the centre.
        bodyPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
        bodyPanel.add( buildBody(), BorderLayout.CENTER );
        add( bodyPanel );
    }
}
