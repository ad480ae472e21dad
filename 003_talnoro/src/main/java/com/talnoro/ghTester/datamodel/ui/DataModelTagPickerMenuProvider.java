/*
 * Supplies the tag picker with a single Data Model menu listing the classes of the model named by
 * the tag store's DataModelNameProvider. The project is held statically and set through init.
 * getTagPickerMenus reads and sorts that model's classes when it is called, and each getMenu call
 * then builds a fresh menu over that fixed class list. Every class gets a deferred submenu whose
 * DataModelTagSubMenuBuilder starts at the tag name DATAMODEL/ plus the class name.
 */
package com.talnoro.ghTester.datamodel.ui;

import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.datamodel.runtime.DataModelNameProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.extensions.ITagPickerMenuProvider;
import com.talnoro.tags.extensions.TagPickerMenu;
import com.talnoro.tags.gui.components.DeferedTagMenu;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.user.UserTagUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;

public class DataModelTagPickerMenuProvider implements ITagPickerMenuProvider {
	static final String TAG_NAME_SEPERATOR = "/";
	private static IProject s_project;

	/**
	 * Null is ignored, so the last non-null project stays in use.
	 */
	public static void init(IProject project) {
		if( project != null ) {
			s_project = project;
		}
	}
	
	@Override
	public Collection<TagPickerMenu> getTagPickerMenus(final TagDataStore tds, final TagMenu.TagMenuItemListenerFactory listenerFactory) {
		// Returns null rather than an empty collection when there is no project, the store has no
		// associated resource id or name provider, the name is null, or the model has no classes.
		if (s_project != null && tds.getAssociatedResourceId() != null) {
			final DataModelNameProvider stub = tds.getAssociated(DataModelNameProvider.class);
			if (stub != null) {
				final String dataModelName = stub.getName();
				if (dataModelName != null) {
					final List<EClass> types = getSortedDataModelTypes(dataModelName);
					
					if (!types.isEmpty()) {
						final List<TagPickerMenu> ret = new ArrayList<TagPickerMenu>();
						final TagPickerMenu dataModelMenu = new TagPickerMenu() {
							
							@Override
							public TabbedMenu getMenu() {
								final TabbedMenu rootMenu = new TabbedMenu(GHMessages.DataModelTagPickerMenuProvider_dataModel1);
								rootMenu.setIcon(UserTagUtils.DATA_MODEL_DESCRIPTOR_TEMPLATE.getIcon());
								JMenu dataModelMenu = new JMenu(GHMessages.DataModelTagPickerMenuProvider_dataModel);
								rootMenu.add(dataModelMenu);
								for( EClass type : types ) {
									dataModelMenu.add(new DeferedTagMenu(type.getName(), new DataModelTagSubMenuBuilder(type, "DATAMODEL/" + type.getName(), tds, listenerFactory)));
								}
								return rootMenu;
							}
							
							@Override
							public TagDescriptor getDescriptor() {
								return UserTagUtils.DATA_MODEL_DESCRIPTOR_TEMPLATE;
							}
						};
						ret.add(dataModelMenu);
						return ret;
					}
				}
			}
		}
		return null;
	}
	
	private List<EClass> getSortedDataModelTypes(String name) {
		// Reads the named model from the static project and copies the returned Set into a list,
		// so its classes can be sorted by locale-aware name.
		Set<EClass> ecoreModel = ModelIOs.readModel(ModelIOs.openNamedModelStream(s_project, name, false));
		ArrayList<EClass> sorted = new ArrayList<EClass>(ecoreModel);
		Collections.sort(sorted, new Comparator<EClass>() {
			@Override
			public int compare(EClass o1, EClass o2) {
				return LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
			}
		});
		
		return sorted;
	}
}
