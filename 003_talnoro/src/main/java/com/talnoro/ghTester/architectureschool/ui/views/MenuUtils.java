/*
 * Adds one category action per tag to a menu or toolbar, and each action opens a menu of the
 * resource types carrying that tag. Resource types come from the diagramming extension registry
 * and are filtered by the domain context, then grouped by tag in a map. Tags are sorted
 * alphabetically, with "general" moved to the front, and the actions are added in that order.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IContributionManager;
import com.talnoro.eclipse.jface.action.ToolBarManager;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingItem;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingRegistry;
import com.talnoro.ghTester.architectureschool.ui.actions.EditableResourceMenuCreator;
import com.talnoro.ghTester.architectureschool.ui.actions.EditableResourceTaggedCategoryAction;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuUtils {

	/**
	 * Build the menus of tagged titles 
	 * @param window
	 * @param workspace
	 * @param site
	 * @param diagrammingContext
	 * @param contributionManager
	 * @param domainContext 
	 */
	public static void buildTaggedMenus(IWorkbenchWindow window, GHTesterWorkspace workspace,
			IWorkbenchPartSite site, WorkbenchWindowContext diagrammingContext, IContributionManager contributionManager, String domainContext) 
	{
		Map<String, List<String>> tagsAndTheirEntries = new HashMap<String, List<String>>();
		
		Map<String, ArchitectureSchoolDiagrammingItem> extensions = ArchitectureSchoolDiagrammingRegistry.getExtensions();
		
		// Get the tags and the resources tagged with them
		for (String resourceType : extensions.keySet()) 
		{
			ArchitectureSchoolDiagrammingItem architectureSchoolDiagrammingItem = extensions.get(resourceType);

			boolean includeResourceType = false;
			
			// domainContext must be non-null. Under "logical.descriptor" a type qualifies if it is
			// not excluded from logical and is either a logical type or bound to an infrastructure
			// component. Any other context keeps only physical types.
			if (domainContext.equals("logical.descriptor"))
			{
				if (architectureSchoolDiagrammingItem.isExcludedFromLogical())
					includeResourceType = false;
				else
					includeResourceType = DomainModelManager.getInstance().isLogicalType(resourceType) ||
						"infrastructure_component_resource".equals(DomainModelManager.getInstance().getLogicalBindingType(resourceType));
			}
			else
				includeResourceType = DomainModelManager.getInstance().isPhysicalType(resourceType);
			
			if (includeResourceType)
			{
				String	tags[] = architectureSchoolDiagrammingItem.getTags();
				for (String tag : tags)
				{
					// Null or empty tags are skipped, so they never produce a blank menu category.
					if (tag == null || tag.isEmpty()) continue;
					
					List<String> tagEntries = tagsAndTheirEntries.get(tag);
					if (tagEntries == null)
					{
						tagEntries = new ArrayList<String>();
						tagsAndTheirEntries.put(tag, tagEntries);
					}
					// Prevents a duplicate entry when one item lists the same tag twice.
					if (!tagEntries.contains(resourceType))
						tagEntries.add(resourceType);
				}
			}
		}
		
		List<String> tags = new ArrayList<String>(tagsAndTheirEntries.keySet());
		// HashMap key order is unspecified, so the tags are sorted. For example, tags {"web",
		// "general", "db"} end up as general, db, web.
		Collections.sort(tags);

		// move the general tag to the start of the list
		if (tags.contains("general"))
		{
			tags.remove("general");
			tags.add(0, "general");
		}
		
		for (String tagId : tags)
		{
			List<String> list = tagsAndTheirEntries.get(tagId);
	        // Actions for a ToolBarManager are created as drop-down menus; for any other manager
	        // they are not.
	        boolean asDropDownMenu = contributionManager instanceof ToolBarManager;
			IAction action = EditableResourceTaggedCategoryAction.create(tagId, asDropDownMenu);
			contributionManager.add(action);
			// The menu creator is given this tag's list of resource types, so each category menu
			// lists only its own types.
			action.setMenuCreator(new EditableResourceMenuCreator(workspace, window, site, diagrammingContext, domainContext, list));
		}
	}

}
