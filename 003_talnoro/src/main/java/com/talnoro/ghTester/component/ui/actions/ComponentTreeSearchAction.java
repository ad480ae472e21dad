/*
 * Lets the user edit the component tree's search settings in a modal dialog and then filter the
 * tree with them. The action also acts as a toggle whose checked state and tooltip show whether a
 * search filter is currently applied. runWithEvent collects input through X_getUserInput and
 * stores the properties on the tree. A blank search text removes the filter; any other text
 * applies it. The checked state is then re-read from the tree, and it is re-read again whenever
 * the tree's "model" property changes. The inner dialog adds a Clear button, which ends the dialog
 * as confirmed but with the panel reset.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.search.SearchFilterUtils;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.ghTester.search.ui.SearchResourcesPanel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.HelpGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.LeftAndRightSidePanel;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class ComponentTreeSearchAction extends Action {

	private static final String ID = "com_talnoro_ghTester_component_ui_actions_componenttreesearchaction"; //$NON-NLS-1$
	private static final ImageIcon ICON = ImageRegistry.getImage(SharedImages.VIEW);

	private final ComponentTree m_tree;

	public ComponentTreeSearchAction(ComponentTree tree) {
		m_tree = tree;

		setId(ID);
		setText(GHMessages.ComponentTreeSearchAction_search);
		setToolTipText(GHMessages.ComponentTreeSearchAction_searchWillApply);
		setImageDescriptor(ImageDescriptor.createFromImage(ICON.getImage()));
		setEnabled(true);
		setGuideAccessibleName("search"); //$NON-NLS-1$


		// Keeps the toggle in step with the tree when its model is replaced outside this action,
		// since a new model may or may not carry a filter.
		m_tree.addPropertyChangeListener("model", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setChecked( SearchFilterUtils.searchFilterApplied(m_tree));
			}
		});
	}

	public int getStyle() {
		return 2;
	}

	@Override
	public void setChecked(boolean checked) {
		// The body runs only on a real transition, so the tooltip is swapped once per change and
		// not on every call with the same value.
		if( isChecked() != checked) {
			super.setChecked(checked);
			if( checked) {
				setToolTipText(SearchResourcesPanel.TOOLTIP_SEARCH_ACTIVE);
			}
			else {
				setToolTipText(SearchResourcesPanel.TOOLTIP_SEARCH_INACTIVE);
			}
		}
	}

	@Override
	public void run() {
		// The event is not used by runWithEvent, so passing null gives the same behaviour as a
		// toolbar click.
		runWithEvent( null);
	}

	@Override
	public void runWithEvent(ActionEvent e) {
		// A null result means the dialog was cancelled, and the tree's search properties are then
		// left as they were.
		SearchResourceProperties props = X_getUserInput();

		if(props != null) {
			m_tree.setSearchProperties(props);

			// commons-lang isBlank treats null, empty and whitespace-only text alike, so "   "
			// removes the filter instead of searching for spaces.
			if(StringUtils.isBlank(props.getText())) {
				SearchFilterUtils.removeSearchFilter(m_tree);
			}
			else {
				SearchFilterUtils.applySearchFilter(m_tree);
			}
		}

		// This runs on every path, cancel included, so the checked state always reports the tree's
		// real filter state and never just the last click.
		setChecked( SearchFilterUtils.searchFilterApplied(m_tree));
	}

	/**
	 *  Open a dialog to get user input for the search.
	 *
	 * @return the search properties - returns null if user cancelled the dialog.
	 */
	private SearchResourceProperties X_getUserInput() {
		Window frame = GeneralGUIUtils.getWindowForParent(m_tree);

		final ComponentTreeSearchDialog dialog = new ComponentTreeSearchDialog(frame, GHMessages.ComponentTreeSearchAction_search1,
				GHGenericDialog.OK_CANCEL, true);

		final SearchResourcesPanel searchPanel = new SearchResourcesPanel();
		searchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		searchPanel.setValue(m_tree.getSearchProperties());
		// The panel reports a Boolean validity flag through this property, and the OK button
		// follows it. Invalid settings therefore cannot be confirmed, while Clear and Cancel stay
		// usable.
		searchPanel.addPropertyChangeListener("com_talnoro_ghTester_search_ui_searchresourcespanel_validsettings", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				dialog.getOKButton().setEnabled( (Boolean) evt.getNewValue());
			}
		});


		dialog.add(X_createBannerPanel(), BorderLayout.NORTH);
		dialog.add(searchPanel, BorderLayout.CENTER);

		dialog.setOKButtonString( GHMessages.ComponentTreeSearchAction_search2);
		dialog.setOKButtonMnemonic( GHMessages.ComponentTreeSearchAction_search2_mnemonic.charAt(0));

		dialog.pack();
		dialog.setLocationRelativeTo( GeneralGUIUtils.getWindowForParent(frame));
		// The dialog is modal, so this call blocks until it closes, and the checks below see its
		// final state.
		dialog.setVisible( true);

		SearchResourceProperties result;
		// Clear resets the panel before its value is read, while OK records the entry in the
		// panel's history. Both paths return the panel's current value.
		if(!dialog.wasCancelled()) {
			if(dialog.wasCleared()) {
				searchPanel.clear();
			}
			else {
				searchPanel.saveHistory();
			}
			result = searchPanel.getValue();
		}
		else {
			result = null;
		}
		return result;
	}

	private Component X_createBannerPanel() {
		final BannerPanel ret = new BannerPanel();
		ret.setTitle( GHMessages.ComponentTreeSearchAction_searchRes);
		ret.setSubtitle( GHMessages.ComponentTreeSearchAction_theResultOfTheSearch);
		ret.setIcon(ICON);
		return ret;
	}

	/**
	 * Adds a Clear button and a cleared flag to the generic dialog, so X_getUserInput can tell
	 * Clear apart from OK after the dialog closes.
	 */
	private class ComponentTreeSearchDialog extends GHGenericDialog {

		private boolean m_cleared;
		private JButton m_clearButton;

		public ComponentTreeSearchDialog(Window frame, String title, int type, boolean modal) throws HeadlessException {
			super(frame, title, type, modal);
		}

		/**
		 * Builds the button row with Help on the left and OK, Clear and Cancel on the right, in
		 * that order. X_sizeButtons must run after all three exist, because it reads
		 * m_clearButton.
		 */
		protected JPanel buildButtonPanel() {
			m_buttonPanel = new LeftAndRightSidePanel();

			m_jbHelp = HelpGUIUtils.createHelpButton(getRootPane());
			m_buttonPanel.addToLeftSide(m_jbHelp );

			addOkButton();
			addClearButton();
			addCancelButton();

			X_sizeButtons();

			return m_buttonPanel;
		}

		private void addClearButton() {
			m_clearButton = new JButton( GHMessages.ComponentTreeSearchAction_clear);
			m_clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clear counts as a non-cancelled close. This is why X_getUserInput goes on to
					// clear the panel and return its value instead of returning null.
					setCancelled( false);
					X_setCleared(true);
					ComponentTreeSearchDialog.this.dispose();
				}
			});
			m_buttonPanel.addToRightSide(m_clearButton);
		}

		private void X_sizeButtons() {
			// The button with the widest preferred size wins, and all three buttons take that full
			// size. For widths 80, 95 and 70, every button becomes 95 wide with the Clear button's
			// height.
			Dimension biggest = super.getOKButton().getPreferredSize();
			if(m_clearButton.getPreferredSize().width > biggest.width) {
				biggest = m_clearButton.getPreferredSize();
			}
			if( super.getCancelButton().getPreferredSize().width > biggest.width) {
				biggest = super.getCancelButton().getPreferredSize();
			}

			super.getOKButton().setPreferredSize(biggest);
			m_clearButton.setPreferredSize(biggest);
			super.getCancelButton().setPreferredSize(biggest);
		}

		private void X_setCleared( boolean cleared) {
			m_cleared = cleared;
		}

		public boolean wasCleared() {
			return m_cleared;
		}
	}
}
