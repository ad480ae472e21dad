package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.ApplicationItemSelector;

import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.core.runtime.CoreException;

/**
 * This interface describes the basic features of a view in the
 * 'Logical' perspective.
 */
public interface View extends ApplicationItemSelector {

    /**
     * Menu decorators in this package call getSelectedDependencies and getSelectedApplicationItems
     * and use the results directly; OperationResourceUIContribution does no null check on either,
     * so both must return empty lists rather than null. This method creates the view's Swing
     * content inside the given parent panel.
     */
    void createPartControl(JPanel parent);

    /**
     * Saves the state of the view into the given config.
     */
    void saveState(Config memento);

    /**
     * Restores the actual layout of the view as specified by the argument.
     */
    void restoreState(Config memento);

    /**
     * Sets the filter properties.
     */
    void setDependencyFilterProperties(Properties props);
    
    /**
     * Returns the filter properties. 
     */
    Properties getDependencyFilterProperties();
    
    /**
     * Disposes the view.
     */
    void dispose();

    /**
     * Persists information about the state of the view.
     */
    void persistViewState() throws CoreException;

    /**
     * Returns the workbench window context to allow dialogs to be
     * positioned correctly.
     * @return the current workbench window context. 
     */
    WorkbenchWindowContext getWorkbenchWindowContext();

    /**
     * Builds the view's tool bar (if any) and adds its elements to the
     * given toolbar manager.
     * 
     * @param manager  The toolbar manager to which the elements of the view's
     *                 toolbar will be added.
     */
    void buildViewToolbarItems(IToolBarManager manager);

    /**
     * Returns the list of currently selected application items.
     * @return A list of items.
     */
    List<IApplicationItem> getSelectedApplicationItems();

    /**
     * Returns the currently selected dependencies.
     * @return A list of dependencies.
     */
    List<Dependency> getSelectedDependencies();

    /**
     * Gives the site that hosts this view.
     */
    public IViewSite getViewSite();

    /**
     * Selects and shows the given application items.
     */
    public void selectAndShow(String viewID, IApplicationItem... selectedItems);

	/**
	 * Returns the items held by the view, whether or not they are selected; the selection is
	 * available separately through getSelectedApplicationItems.
	 */
	public List<IApplicationItem> getAllItems();
	

    /**
     * Retrieve the delete action.
     *
     * @return the delete action
     */    
    Action getDeleteAction();
    
    /**
     * Retrieve the configured parent component.
     * 
     * @return the configured parent component
     */
    JComponent getParentComponent();
}
