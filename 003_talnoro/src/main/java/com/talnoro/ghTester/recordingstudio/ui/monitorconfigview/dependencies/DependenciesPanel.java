/*
 * Shows a dependency tree that can be switched between direct dependencies, indirect dependencies
 * and their union, using three toolbar radio buttons and three matching popup-menu radio items.
 * The constructor works out the union once. createToolBar builds both sets of controls, and each
 * control's listener calls refreshTree with its set. A RadioButtonSync keeps the toolbar button
 * and menu item that share a VisibleItem key selected together. createPopupMenu and setVisibleType
 * use the menu items that createToolBar creates, so they rely on it having run first.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

public class DependenciesPanel extends BaseDependenciesPanel {
	private final Set<String> m_dependencies;
	private final Set<String> m_indirectDependencies;
	private final Set<String> m_both;
	
	private JRadioButtonMenuItem m_showDirect;
	private JRadioButtonMenuItem m_showIndirect;
	private JRadioButtonMenuItem m_showBoth;

	public DependenciesPanel(IWorkbenchWindow window, Set<String> dependencies, Set<String> indirectDependencies) {
		super(window, dependencies);
		
		m_dependencies = dependencies;
		m_indirectDependencies = indirectDependencies;
		// Copies the direct set before adding the indirect entries, so the caller's set is left
		// unchanged; for example {a,b} and {b,c} give {a,b,c}. The union is fixed here, so later
		// changes to either passed set do not reach it.
		m_both = new HashSet<>(dependencies);
		m_both.addAll(m_indirectDependencies);
	}
	
	/**
	 * doClick fires the menu item's listeners, so the tree is refreshed and the sync listener also
	 * selects the toolbar button with the same key. Calling this before createToolBar finds the
	 * menu item fields still unset.
	 */
	public void setVisibleType(VisibleItem type) {
		switch(type) {
		case Direct : m_showDirect.doClick(); break;
		case Indirect : m_showIndirect.doClick(); break;
		case All : m_showBoth.doClick(); break;
		}
	}

	@Override
	protected JToolBar createToolBar() {
		ActionListener showDirectAction = new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshTree(m_dependencies);				
			}
		};
		
		ActionListener showIndirectAction = new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshTree(m_indirectDependencies);			}
		};
		
		ActionListener showBothAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshTree(m_both);
			}
		};
		
		// Only the listeners it registers on each button keep this object reachable, so a local
		// variable is enough.
		RadioButtonSync<VisibleItem> m_buttonSync = new RadioButtonSync<>();
		ButtonGroup group = new ButtonGroup();
		JToolBar tb = super.createToolBar();
		tb.addSeparator();
		tb.add(new JLabel(GHMessages.DependenciesPanel_showReferencesLabel));
		
		JRadioButton button = new JRadioButton(GHMessages.DependenciesPanel_directOnly);
		// Direct starts selected in both the toolbar group and the menu group (see the menu item
		// below), so both start out showing the same choice.
		button.setSelected(true);
		button.setToolTipText(GHMessages.DependenciesPanel_showDirectRef);
		button.addActionListener(showDirectAction);
		button.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		group.add(button);
		m_buttonSync.add(VisibleItem.Direct, button);
		tb.add(button);
		
		button = new JRadioButton(GHMessages.DependenciesPanel_indirectOnly);
		button.setToolTipText(GHMessages.DependenciesPanel_showIndirectRef);
		button.addActionListener(showIndirectAction);
		button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		group.add(button);
		m_buttonSync.add(VisibleItem.Indirect, button);
		tb.add(button);
		
		button = new JRadioButton(GHMessages.DependenciesPanel_both);
		button.setToolTipText(GHMessages.DependenciesPanel_showDirect);
		button.addActionListener(showBothAction);
		button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		group.add(button);
		m_buttonSync.add(VisibleItem.All, button);
		tb.add(button);
		
		// The menu items have their own group, so each group enforces one selection by itself; the
		// sync listener then copies a selection across to the other group.
		ButtonGroup menuGroup = new ButtonGroup();
		
		m_showDirect = new JRadioButtonMenuItem(GHMessages.DependenciesPanel_showDirectOnly);
		m_showDirect.setSelected(true);
		m_showDirect.addActionListener(showDirectAction);
		menuGroup.add(m_showDirect);
		m_buttonSync.add(VisibleItem.Direct, m_showDirect);
		
		m_showIndirect = new JRadioButtonMenuItem(GHMessages.DependenciesPanel_showIndirectOnly);
		m_showIndirect.addActionListener(showIndirectAction);
		menuGroup.add(m_showIndirect);
		m_buttonSync.add(VisibleItem.Indirect, m_showIndirect);
		
		m_showBoth = new JRadioButtonMenuItem(GHMessages.DependenciesPanel_showAll);
		m_showBoth.addActionListener(showBothAction);
		m_buttonSync.add(VisibleItem.All, m_showBoth);
		menuGroup.add(m_showBoth);
		
		return tb;
	}

	
	@Override
	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = super.createPopupMenu();
		menu.addSeparator();
		menu.add(m_showDirect);
		menu.add(m_showIndirect);
		menu.add(m_showBoth);
		
		return menu;
	}
	
	
	private class RadioButtonSync<E> {
		private final Map<E, Set<AbstractButton>> m_buttonMap = new HashMap<>();
		private final Map<AbstractButton, E> m_keyMap = new HashMap<>();
		
		/**
		 * When the clicked button ends up selected, this looks up its key and selects every other
		 * button registered under that key. setSelected fires no action events, so the change does
		 * not bounce back into this listener.
		 */
		private final ActionListener m_listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractButton b = (AbstractButton) e.getSource();
				if (b.isSelected()) {
					Set<AbstractButton> buttons = m_buttonMap.get(m_keyMap.get(b));
					if (buttons != null) {
						for (AbstractButton button : buttons) {
							if (!b.equals(button)) {
								button.setSelected(true);
							}
						}
					}
				}
			}};
		
		public RadioButtonSync() {
		}
		
		/**
		 * Creates the key's set on first use and registers a button only once per key. m_keyMap
		 * keeps one key per button, the last one added.
		 */
		public void add(E key, AbstractButton button) {
			Set<AbstractButton> list = m_buttonMap.get(key);
			if (list == null) {
				list = new HashSet<>();
				m_buttonMap.put(key, list);
			}
			
			if (!list.contains(button)) {
				button.addActionListener(m_listener);
				list.add(button);
				m_keyMap.put(button, key);
			}
		}
	}
	
	/**
	 * Keys that tie a toolbar button to its menu item and pick which set setVisibleType shows.
	 */
	enum VisibleItem {
		Direct, Indirect, All
	};
}
