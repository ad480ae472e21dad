/*
 * Static helpers for editable resources: choosing a display description, turning a path into the
 * project's form, round-tripping a map of resources through a Config tree, building an image
 * descriptor from a type's default icon, and marking deprecated display types. save and loadMapId
 * are a pair that share one layout. save writes each resource's state as a child of a new node
 * under rootKey. loadMapId reads that node's children back and recreates each resource through
 * EditableResourceManager.
 */
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.commons.lang.StringEscapeUtils;

public class EditableResourceUtils {

	/**
	 * Descriptor resources supply their own description. Any other resource falls back to its
	 * application item name.
	 */
	public static String getDisplayDescription(EditableResource resource) {
		if(resource instanceof EditableResourceDescriptor){
			return ((EditableResourceDescriptor) resource).getDisplayDescription();
		}

		return ApplicationModelUtils.getApplicationItemName(resource);
	}


	/**
	 * @return the path as the project keeps it: a relative path written relative to the project
	 *         root's tag, any other as it is
	 */
	public static String transformPath(String path) {
		return TaggedFilePathUtils.asProjectPath(path);
	}

	public static <T extends EditableResource> Map<String, T> loadMapId(Project project,
			ResourceDeserialisationContext context, Config config,
			String rootKey, Visitor<T> applyState) {

		Config cfgIds = config.getChild(rootKey);
		// If the config has no child under rootKey, the result is null rather than an empty map,
		// so callers must handle null.
		Map<String, T> idHierachy = null;
		if(cfgIds != null) {
			// LinkedHashMap keeps the children's order from the config. If two children share an
			// ID, the later value replaces the earlier one but keeps the first one's position.
			idHierachy = new LinkedHashMap<String, T>();
			Iterator<Config> it = cfgIds.getChildren().iterator();
			while(it.hasNext()) {
				Config child = it.next();
				// The manager decides the concrete resource from each child config. The cast to T
				// is unchecked, so nothing here verifies the type.
				T value = (T) EditableResourceManager.getInstance()
				.create(project, child, context);
				// The visitor runs before the put, so the key is the ID as it stands after the
				// visitor has run.
				if(applyState != null) {
					applyState.visit(value);
				}

				idHierachy.put(value.getID(), value);
			}
		}
		return idHierachy;
	}

	/**
	 * Expect ids have a non null id.
	 */
	public static void save(Map<String, ? extends EditableResource> ids, Config config, String rootKey) {
		if(ids != null) {
			save(ids.values(), config, rootKey);
		}
	}

	private static void save(Collection<? extends EditableResource> values, Config config, String rootKey) {

		// A null or empty collection writes no node at all. A later loadMapId with the same
		// rootKey therefore returns null, not an empty map.
		if((values == null) || values.isEmpty()) {
			return;
		}

		Config cfgIds = config.createNew(rootKey);
		for(EditableResource r: values) {
			Config cfgId = cfgIds.createNew();

			r.saveState(cfgId);

			cfgIds.addChild(cfgId);
		}
		config.addChild(cfgIds);
	}

	public static ImageDescriptor getImageDescriptor(final String string) {
		// The icon is the type's default one from its "default.descriptor", loaded through
		// GeneralGUIUtils.
		ImageIcon imageIcon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(string));
		return ImageDescriptor.createFromImage(imageIcon.getImage());
	}
	
	/**
	 * Returns the given {@code descriptor}'s {@link EditableResourceTypeDescriptor#getDisplayType() display type}, strike-through-ing it if it's deprecated.
	 */
	public static String strikeoutDisplayTypeIfDeprecated(final EditableResourceTypeDescriptor descriptor){
		String ret = descriptor.getDisplayType();
		// The display type is HTML-escaped before it is wrapped, so any markup characters in it
		// show as text. For example "A<B" becomes "<html><strike>A&lt;B</html>", which Swing
		// renders struck through.
		if(descriptor instanceof DeprecatedEditableResourceTypeDescriptor){
			ret = "<html><strike>" +  StringEscapeUtils.escapeHtml(ret) + "</html>";
		}
		
		return ret;
	}
}
