/*
 * Supplies the display text, path, icon and error messages that a resource label shows for a
 * schema reference, through one stateless enum instance. Most lookups resolve the reference to an
 * application item with X_getItem, which first reduces a child-schema ID to its containing
 * resource ID. When the ID names a child schema, the display text and path get " : " plus the
 * child's local name appended. getDisplayText first tries the schema source's own display name
 * from the project's schema provider and falls back to the item only when that name is missing.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.SchemaSourceIDMapper;
import com.talnoro.ghTester.schema.SchemaSourceIDMapperRegistry;
import com.talnoro.ghTester.schema.SchemaUtils;
import com.talnoro.schema.SchemaSource;

public enum SchemaRenderingStrategy implements ResourceLabel.RenderingStrategy {
	INSTANCE;

	@Override
	public String getDisplayText(Project project, String resourceId) {
		if (resourceId == null) {
			return null;
		}
		
		// The source lookup below uses the incoming resourceId, while the item lookup further down
		// uses this mapped id.
		String id = X_getResourceID(resourceId);
		SchemaSource source = project.getSchemaProvider().getSource(resourceId);
		if (source != null) {
			String text = source.getDisplayName();
			if (text != null) {
				return text;
			}
		}
		
		
		IApplicationItem item = X_getItem(project, id);
		if (item != null) {
			String displayText = item.getName();
			
			String childName = SchemaUtils.getLocalPartOfChildSchemaSource(id);
			if (childName != null) {
				// String.valueOf turns a null item name into "null" instead of throwing. An item
				// named "Orders" with child local part "order" gives "Orders : order".
				return new StringBuilder(String.valueOf(displayText)).append(" : ").append(childName).toString(); //$NON-NLS-1$

			}
			return displayText;
		}

		return null;

	}

	@Override
	public String getPath(Project project, String resourceId) {
		if (resourceId == null) {
			return null;
		}
		
		String id = X_getResourceID(resourceId);
		
		IApplicationItem item = X_getItem(project, id);
		if (item != null) {

			// The same child suffix rule as the display text applies here, but it is applied to
			// the item's display path.
			String path = ApplicationModelPathUtils.getDisplayPathForItem(item);
			String childName = SchemaUtils.getLocalPartOfChildSchemaSource(id);
			if (childName != null) {
				return new StringBuilder(String.valueOf(path)).append(" : ").append(childName).toString(); //$NON-NLS-1$

			}
			return path;
		}

		return null;
	}

	@Override
	public String getIconPath(Project project, String resourceId) {
		if (resourceId == null) {
			return null;
		} 
		
		// The ID passed here is the one received, not the result of X_getResourceID.
		IApplicationItem item = X_getItem(project, resourceId);

		if (item != null) {
			ResourceReference ref = ResourceReference.create(item);
			String path = EditableResourceManagerUtils.getIconPath(project, ref);
			if (path != null) {
				return path;
			}
		}
		// Classpath icon used when no item is found or the item has no icon path of its own.
		return "com/talnoro/ghTester/schema/books.png";
	}

	@Override
	public String getInvalidResourceErrorString(Project project, String resourceId) {
		// There is no null check on resourceId here; the only thing that decides the message is
		// whether an item is found.
		IApplicationItem item = X_getItem(project, resourceId);

		if (item == null) {
			return "The Schema no longer exists in the application";
		}
		return null;
	}

	@Override
	public String getEmptyResourceErrorString() {
		return "No Schema selected";
	}

	/**
	 * If the ID is not a child schema source, the containing-ID lookup returns null and the ID
	 * itself is looked up.
	 */
	private IApplicationItem X_getItem(Project project, String id) {
		String containingResourceID = SchemaUtils.getContainingResourceIDFromChildSchemaSource(id);
		if (containingResourceID == null) {
			containingResourceID = id;
		}
		return project.getApplicationModel().getItem(containingResourceID);
	}

	private String X_getResourceID(String resourceID) {
		// The mapper returned by the registry is used directly to turn the source ID into an item
		// ID.
		SchemaSourceIDMapper generator = SchemaSourceIDMapperRegistry.getFromSourceID(resourceID);
		return generator.getItemID(resourceID);
	}

}
