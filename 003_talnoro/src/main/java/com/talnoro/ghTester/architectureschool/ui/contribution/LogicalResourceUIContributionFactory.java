package com.talnoro.ghTester.architectureschool.ui.contribution;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * LogicalResourceUIContributionFactory is used by various parts of the UI, to obtain
 * {@link LogicalResourceUIContribution Contributions} for a particular Logical Resource ID
 * that is linked to a particular existing Physical/Actual Resource. 
 */
public final class LogicalResourceUIContributionFactory {
	/** ID of the extension point the contributions are loaded from. */
	private static final String extensionPointID = "com.talnoro.ghTester.logicalResourceUIContributions";
	/**
	 * Loaded once when the class initialises. Extensions that fail to load are left out, so this
	 * holds only the contributions that were created.
	 */
	private static List<LogicalResourceUIContribution> s_contributions = X_loadProvidersFromExtensionPoint();
	
	private LogicalResourceUIContributionFactory() {
		// Factory class
	}
	
	/**
	 * Checks to see if there are any contributions to create a PageProviderFactory
	 * for the given Logical Resource ID.
	 * 
	 * @param logicalResourceId - Cannot be null.
	 * @param project - Cannot be null.
	 * 
	 * @return Returns true if any contribution for the Logical Resource provides a PageProviderFactory.
	 */
	public static boolean willConributePageProviderFactory(final String logicalResourceId, final Project project) {
		// A contribution counts only when getPageProviderFactory returns non-null. Its
		// willContributePageProviderFactory flag is not checked here.
		List<LogicalResourceUIContribution> contributions = getContributionFor(logicalResourceId, project);
		for (LogicalResourceUIContribution c : contributions) {
			if (c.getPageProviderFactory() != null) {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Checks to see if there are any contributions to create any menus
	 * for the given group of Logical Resource IDs.
	 * 
	 * @param logicalResourceId - Cannot be null.
	 * @param window - Cannot be null.
	 * @param ghTesterApp - Cannot be null.
	 * 
	 * @return Returns true if a contribution common to all the given Logical Resources contributes menus.
	 */
	public static boolean willContributeMenus(final List<String> logicalResourceId, final IWorkbenchWindow window, final GHTesterWorkspace ghTesterApp) {
		// Each id gets a fresh list from getContributionFor. An id that is unknown or not an
		// infrastructure component gives an empty list, so the intersection becomes empty and the
		// method returns false.
		List<List<LogicalResourceUIContribution>> allContributions = new ArrayList<List<LogicalResourceUIContribution>>();
		for (String id : logicalResourceId) {
			allContributions.add(getContributionFor(id, ghTesterApp.getProject()));
		}
		// An empty id list has no common contribution, so no menus.
		if (allContributions.isEmpty()) {
			return false;
		}
		// The first list is narrowed in place with retainAll, which compares by equals. Retaining
		// it against itself on the first pass changes nothing.
		List<LogicalResourceUIContribution> intersection = allContributions.get(0);
		for (List<LogicalResourceUIContribution> c : allContributions) {
			intersection.retainAll(c);
		}
		for (LogicalResourceUIContribution c : intersection) {
			if (c.willContributeMenus()) {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Obtain all contributions which a given Logical Resource will add.
	 * 
	 * @param logicalResourceId - Cannot be null.
	 * @param project - Cannot be null.
	 * 
	 * @return Returns a list of {@link LogicalResourceUIContribution} for the given Logical Resource.
	 * 
	 */
	public static List<LogicalResourceUIContribution> getContributionFor(final String logicalResourceId, final Project project) {
		InfrastructureComponentDefinition infrastructureComp 
			= X_getInfrastructureComponentDefinition(project, logicalResourceId);
		
		// The empty list returned here is immutable; callers must not add to it.
		if (infrastructureComp == null) {
			return Collections.emptyList();
		}
		
		final List<LogicalResourceUIContribution> ret = new ArrayList<LogicalResourceUIContribution>();
		String pysicalType = infrastructureComp.getPhysicalInfrastructureType();
		// The result keeps the order in which the extensions were loaded.
		for (LogicalResourceUIContribution c : s_contributions) {
			if (c.willContributeTo(pysicalType)) {
				ret.add(c);
			}
		}	
		return ret;
	}
	
	private static InfrastructureComponentDefinition X_getInfrastructureComponentDefinition(
			final Project project, final String logicalId) {
		final EditableResource logicalResource = project.getApplicationModel().getEditableResource(logicalId);
		// Only resources of this type are cast, so other resource types give null instead of a
		// ClassCastException.
		if (logicalResource == null
			|| !"infrastructure_component_resource".equals(logicalResource.getType())) {
			return null;
		}
		return (InfrastructureComponentDefinition)logicalResource;
	}
	
	/*
	 * Gets all contributing LogicalResourceUI Components.
	 */
	private static List<LogicalResourceUIContribution> X_loadProvidersFromExtensionPoint() {
		final List<LogicalResourceUIContribution> retVal = new ArrayList<LogicalResourceUIContribution>();

		 IConfigurationElement[] extensions 
		 	= EclipseUtils.getConfigurationElementsFor(LogicalResourceUIContributionFactory.extensionPointID); 

		 for (final IConfigurationElement e : extensions) {
			 // Throwable is caught for each extension so that one bad contribution cannot stop the
			 // others. It also keeps the static initialiser from failing.
			 try {
				 final LogicalResourceUIContributionItem contribution 
				 	= new LogicalResourceUIContributionItem(e);

				 LogicalResourceUIContribution plugin = contribution.getPluginInstance();
				 retVal.add(plugin);

			 } catch (Throwable exception) {	
				 exception.printStackTrace();
			 }
		 }

		 return retVal;
	}
	
	private static class LogicalResourceUIContributionItem {
		private final static String PLUGIN_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

		private final IConfigurationElement element;
		
		LogicalResourceUIContributionItem(IConfigurationElement element) {

			this.element = element;  
			// A blank class attribute is rejected here, before any attempt to instantiate it. The
			// loader catches the exception and skips the extension.
			if (StringUtils.isBlank(element.getAttribute(PLUGIN_CLASS_ATTRIBUTE)))
				throw new IllegalArgumentException("Resource Contribution Class is required.");
		}

		LogicalResourceUIContribution getPluginInstance() throws CoreException {
			// A class that does not implement LogicalResourceUIContribution fails this cast, and
			// the loader then skips it.
			return (LogicalResourceUIContribution) element.createExecutableExtension(PLUGIN_CLASS_ATTRIBUTE);
		}
	}
}
