/*
 * Modal OK/Cancel dialog that lists WSDL operations from a map and reports the one the user picks.
 * A double-click or a change of selection records the choice, and getSelectedOperation falls back
 * to the list's current selection when nothing was recorded.
 */
package com.talnoro.ghTester.gui.workspace.actions.governance;

import com.talnoro.ghTester.gui.workspace.actions.governance.GovernanceNodeSelectionManager.WSDLOperation;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GovernanceWSDLSelectionDialog extends GHGenericDialog {

	private JList m_list;

	private WSDLOperation m_selectedOperation;

	public GovernanceWSDLSelectionDialog(final Component parent, final Map<String, WSDLOperation> wsdlMap) throws HeadlessException {
		super(GeneralGUIUtils.getWindowForParent(parent), "WSDL Selector", OK_CANCEL, true);
		initUI(wsdlMap);
		pack();
		setLocationRelativeTo(parent);
	}

	private void initUI(Map<String, WSDLOperation> wsdlMap) {
		showHelpButton(false);
		// Entries appear in the map's iteration order, and the first one is preselected.
		m_list = new JList(wsdlMap.values().toArray(new WSDLOperation[wsdlMap.size()]));
		// Selecting index 0 here happens before the selection listener is attached, so it does not
		// set m_selectedOperation.
		m_list.setSelectedIndex(0);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click records the clicked entry and closes the dialog at once.
				if (e.getClickCount() == 2) {
					m_selectedOperation = (WSDLOperation) m_list.getSelectedValue();
					dispose();
				}
			}
			
		});
		m_list.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Only the final value of a selection gesture is recorded, not the steps while it
				// is still adjusting.
				if (!e.getValueIsAdjusting()) {
					m_selectedOperation = (WSDLOperation) m_list.getSelectedValue();
				}
			}
		});
		BannerPanel bannerPanel = GeneralGUIUtils.createBannerPanel("WSDL Selector", "Select the WSDL to perform the action on.");
		JPanel main = new JPanel(new BorderLayout());
		main.add(bannerPanel, BorderLayout.NORTH);
		main.add(new JScrollPane(m_list), BorderLayout.CENTER);
		add(main);
	}
	
	public WSDLOperation getSelectedOperation() {
		// If the user accepts the preselected first entry without any selection event,
		// m_selectedOperation is still null, and the list's current value is returned instead.
		return m_selectedOperation == null? (WSDLOperation) m_list.getSelectedValue() : m_selectedOperation;
	}

}
