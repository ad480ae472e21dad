/*
 * Fills one data model submenu for an EMF class and its tag path. buildSubMenu adds an item for
 * the class's own tag, then its attributes as items and its references as further deferred
 * submenus; each group is sorted by locale-aware name and gets a leading separator only when it is
 * non-empty. Every reference gets a new builder for the referenced type with the reference name
 * appended to the path, so the nesting follows the model one reference per level. Choosing any
 * item creates the tag in the store when it can, then runs the listener from the factory.
 */
package com.talnoro.ghTester.datamodel.ui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.gui.components.DeferedTagMenu;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.gui.components.TagMenuItem;
import com.talnoro.tags.user.UserTagUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

public class DataModelTagSubMenuBuilder  implements DeferedTagMenu.TagSubMenuBuilder {
	private final static Icon DATA_MODEL_TAG_ICON = UserTagUtils.DATA_MODEL_DESCRIPTOR_TEMPLATE.getIcon();
	
	private final EClass m_type;
	/**
	 * Full slash-separated tag path, such as DATAMODEL/Order or DATAMODEL/Order/customer.
	 */
	private final String m_tagName;
	private final TagMenu.TagMenuItemListenerFactory m_listenerFactory;
	private final TagDataStore m_store;

	public DataModelTagSubMenuBuilder(EClass type, String tagName, TagDataStore store, TagMenu.TagMenuItemListenerFactory listenerFactory) {
		m_type = type;
		m_tagName = tagName;
		m_store = store;
		m_listenerFactory = listenerFactory;
	}

	public void buildSubMenu(JMenu parentMenu) {
		// The first item is labelled with the path's last segment and tags the whole path:
		// DATAMODEL/Order gives an item Order for tag DATAMODEL/Order; a path without a slash is
		// used whole as the label.
		X_addMenuItem(getLastPart(m_tagName), parentMenu, m_tagName);
		
		final List<EAttribute> sortedAttributes = sortEAtts(m_type.getEAttributes());
		if (!sortedAttributes.isEmpty()) {
			parentMenu.add(new JPopupMenu.Separator());
			for (EAttribute attrib : sortedAttributes) {
				addAttributeItem(attrib.getName(), parentMenu);
			}
		}
		final List<EReference> sortedReferences = sortERefs(m_type.getEReferences());
		if (!sortedReferences.isEmpty()) {
			parentMenu.add(new JPopupMenu.Separator());
			for( EReference reference : sortedReferences) {
				addReferenceMenu(reference, parentMenu);
			}
		}
	}

	private String getLastPart(String tagName) {
		if (tagName.contains(DataModelTagPickerMenuProvider.TAG_NAME_SEPERATOR)) {
			return tagName.substring(tagName.lastIndexOf(DataModelTagPickerMenuProvider.TAG_NAME_SEPERATOR) + 1);
		}
		return tagName;
	}

	private void addReferenceMenu(EReference reference, JMenu parentMenu) {
		// Example: reference customer under DATAMODEL/Order gets a builder for the reference's
		// type with path DATAMODEL/Order/customer, whose first item is then labelled customer.
		parentMenu.add(new DeferedTagMenu(reference.getName(),
				new DataModelTagSubMenuBuilder(reference.getEReferenceType(), 
						m_tagName + DataModelTagPickerMenuProvider.TAG_NAME_SEPERATOR + reference.getName(), 
				m_store, m_listenerFactory))); 
		
	}

	private void addAttributeItem(String name, JMenu parentMenu) {
		// Attribute id under DATAMODEL/Order becomes the tag DATAMODEL/Order/id, labelled id.
		final String fullAttributeTagName = m_tagName + DataModelTagPickerMenuProvider.TAG_NAME_SEPERATOR + name;
		X_addMenuItem(name, parentMenu, fullAttributeTagName);
	}

	public void X_addMenuItem(String name, JMenu parentMenu, final String fullAttributeTagName) {
		// The factory listener is made once per item, at build time. On each click the store first
		// gets a new value with empty text if canCreate allows it, so the tag exists before that
		// listener runs.
		final ActionListener decoratedListener = m_listenerFactory.createActionListener(fullAttributeTagName);
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (m_store.canCreate(fullAttributeTagName)) {
					m_store.newValue(fullAttributeTagName, null, "", null, new TagProperties());
				}
				decoratedListener.actionPerformed(e);
			}
		};
		parentMenu.add(TagMenuItem.create(name, DATA_MODEL_TAG_ICON, null, listener));
	}

	private List<EReference> sortERefs(final EList<EReference> list) {
		ArrayList<EReference> sorted = new ArrayList<EReference>(list);
		Collections.sort(sorted, new Comparator<EReference>() {
			@Override
			public int compare(EReference o1, EReference o2) {
				return LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
			}
		});
		return sorted;
	}

	private List<EAttribute> sortEAtts(EList<EAttribute> eAttributes) {
		ArrayList<EAttribute> sorted = new ArrayList<EAttribute>(eAttributes);
		Collections.sort(sorted, new Comparator<EAttribute>() {
			@Override
			public int compare(EAttribute o1, EAttribute o2) {
				return LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
			}
		});
		return sorted;
	}
}
