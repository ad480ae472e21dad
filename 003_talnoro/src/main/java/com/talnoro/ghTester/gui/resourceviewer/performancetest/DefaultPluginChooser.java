/*
 * Offers a single-selection list of dictionary plugins and reports the chosen plugin's unique name
 * as the selected ID. The plugins are filtered by the same four name substrings as the counter
 * chooser and sorted by friendly name. The list model reads m_plugins directly, so a list index is
 * also an index into m_plugins.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghviewer.dictionary.IDictionaryFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DefaultPluginChooser implements PluginChooser {
	private JList m_pluginList;
	private JScrollPane m_scrollPane;
	/**
	 * This empty list is replaced by the result of X_buildModel in the constructor, before the
	 * list model is created.
	 */
	private ArrayList<IDictionaryPlugin> m_plugins = new ArrayList<IDictionaryPlugin>();
	
	public DefaultPluginChooser(IDictionaryFactory dFactory) {
		m_plugins = X_buildModel(dFactory);
		m_pluginList = new JList(new PluginListModel());
		m_pluginList.setCellRenderer(new PluginListCellRenderer());
		m_pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_scrollPane = new JScrollPane(m_pluginList);		
	}
	
	@Override
	public Component getComponent(Component parentComponent) {
		return m_scrollPane;
	}

	@Override
	public String getDisplayName() {
		return GHMessages.DefaultPluginChooser_plugin;
	}

	@Override
	public String getSelectedID() {
		// Relies on the list model and m_plugins sharing the same indexes; returns null when
		// nothing is selected.
		if (m_pluginList.getSelectedIndex() != -1)
			return m_plugins.get(m_pluginList.getSelectedIndex()).getUniqueName();
		return null;
	}
	
	private ArrayList<IDictionaryPlugin> X_buildModel(IDictionaryFactory dFactory) {
		ArrayList<IDictionaryPlugin> plugins = new ArrayList<IDictionaryPlugin>();
		for (IDictionaryPlugin plugin: dFactory.getPluginRepository().getAvailablePlugins()) {
			if(plugin.getUniqueName().contains("Tester") || 
					plugin.getUniqueName().contains("ghtester") ||
					plugin.getUniqueName().contains("testengine") ||
					plugin.getUniqueName().contains("LogValue"))
				continue;
			plugins.add(plugin);
		}
		// Uses String.compareTo, so the order is case-sensitive. Zeta sorts before alpha, because
		// 'Z' (90) has a lower char value than 'a' (97).
		Collections.sort(plugins, new Comparator<IDictionaryPlugin>() {
			@Override
			public int compare(IDictionaryPlugin o1, IDictionaryPlugin o2) {
				return o1.getFriendlyName().compareTo(o2.getFriendlyName());
			}
		});
		
		return plugins;
	}

	private class PluginListCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The super call sets up the label's selection colours and focus border. The text and
			// icon are then replaced with the plugin's friendly name and a fixed icon, which is
			// fetched through GeneralUtils on each render.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			IDictionaryPlugin plugin = (IDictionaryPlugin)value;
			this.setText(plugin.getFriendlyName());
			this.setIcon(GeneralUtils.getIcon("com/talnoro/ghTester/images/execute.png"));
			return this;
		}
	}
	
	/**
	 * Reads m_plugins directly and fires no change events.
	 */
	private class PluginListModel extends AbstractListModel {

		@Override
		public Object getElementAt(int index) {
			return DefaultPluginChooser.this.m_plugins.get(index);
		}

		@Override
		public int getSize() {
			return DefaultPluginChooser.this.m_plugins.size();
		}

		
	}

}
