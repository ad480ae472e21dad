package com.talnoro.ghTester.architectureschool.ui.contribution;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JMenuItem;

/**
 * LogicalResourceUIContributions contribute additional UI, namely menu items and {@link PageProviderFactory pages},
 * which are presented in a Logical Resource's pop-up menu and properties dialog.
 */
public interface LogicalResourceUIContribution {
	
	/**
	 * @param physicalInfrastrutureType - The type of a physical infrastructure.
	 * 
	 * @return Returns true if this contribution is willing to add menus to an Editable Resource Definition binded to the given physicalInfrastrutureType.
	 */
	boolean 		willContributeTo(final String physicalInfrastrutureType);
	
	/**
	 * @return true if this contribution has menu items to be contributed to Logical Resources.
	 */
	public boolean willContributeMenus();
	
	/**
	 * @param window - Cannot be null.
	 * @param ghTesterApp - Cannot be null.
	 *  
	 * @return Returns an array of Menu Items to add to the supplied menu.
	 */
	public JMenuItem[] getMenus(IWorkbenchWindow window, GHTesterWorkspace ghTesterApp);

	/**
	 * @return true if this resource has a pageProviderFactory to be contributed to Logical Resources
	 */
	public boolean willContributePageProviderFactory(); 	

	/**
	 * @return returns pageProviderFactory
	 */
	public PageProviderFactory getPageProviderFactory();
}
