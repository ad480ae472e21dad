/*
 * Shows a dialog saying that some preference changes need a restart, with a banner header, a
 * message and a non-editable table listing each contributor's tab name, preference name and new
 * value. The constructor stores the window and the contributor list, relabels the buttons, and
 * then builds and shows the dialog, so both fields must be set before X_build runs. The OK button
 * is labelled restart later and only closes the dialog. The Cancel button is labelled restart now,
 * and onCancel asks the window to restart after the normal cancel handling.
 */
package com.talnoro.restart;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.api.RestartContributor;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class RestartDialog extends GHGenericDialog {
	private final IWorkbenchWindow m_window;
    private final List<? extends RestartContributor> m_contributors;

    public RestartDialog(final IWorkbenchWindow window, final List<? extends RestartContributor> contributors) throws HeadlessException {
        super(window.getFrame(), GHMessages.RestartDialog_1, OK_CANCEL, true);
        m_window = window;
        m_contributors = contributors;
        setOKButtonString(GHMessages.RestartDialog_restartLater);
        // Only the first character of each mnemonic message is used, so these messages must not be
        // empty or charAt throws.
        setOKButtonMnemonic(GHMessages.RestartDialog_restartLater_mnemonic.charAt(0));
        setCancelButtonString(GHMessages.RestartDialog_restartNow);
        setCancelButtonMnemonic(GHMessages.RestartDialog_restartNow_mnemonic.charAt(0));
		
		X_build();
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
		m_window.restart(null);
	}
	
	private void X_build() {
		final JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(X_getHeader(), BorderLayout.NORTH);
		panel.add(X_getBody(), BorderLayout.CENTER);
		
		getContentPane().add(panel);
		
		pack();
		setResizable(false);
		setLocationRelativeTo(getParent());
		// The dialog is packed to its content's preferred size and shown from within the
		// constructor, so the content must be complete before this point.
		setVisible(true);
	}
	
	private JComponent X_getHeader() {
		final BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title(GHMessages.RestartDialog_restartRequired);
		bannerBuilder.text(GHMessages.RestartDialog_somePreferenceChangesRequireRestart);
		bannerBuilder.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "recycle.png"));
		return bannerBuilder.build();
	}
	
    private static final String text = GHMessages.RestartDialog_iritNeedsRestarted;
		
	private Component X_getBody() {
		// Ten-pixel margins surround a single filling column; the message sits in row 1 and the
		// reasons table in row 3, with a 20-pixel gap between them.
		final JPanel panel = new JPanel(new TableLayout(new double[][] {
				{ 10, TableLayout.FILL, 10 },
				{ 10, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 10}}));
		
		panel.add(new JLabel(text), "1,1");
		
		panel.add(X_buildReasonsComponent(), "1,3");
		
		return panel;
	}

	private Component X_buildReasonsComponent() {
		JTable table = new JTable(new ReasonsModel()) {
		    // Caps the viewport height at the table's own preferred height so a short list of
		    // reasons leaves no large empty area; with the 23-pixel rows set below, two
		    // contributors give about 46 pixels rather than the default viewport height.
		    public Dimension getPreferredScrollableViewportSize() {
		        Dimension size = super.getPreferredScrollableViewportSize();
		        return new Dimension(size.width, Math.min(this.getPreferredSize().height, size.height));
		    }
		};

		table.setCellSelectionEnabled(false);
		table.setFocusable(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(23);
		table.setIntercellSpacing(new Dimension(5, 10));
		
		return new JScrollPane(table);
	}
	
	private class ReasonsModel extends AbstractTableModel {
		@Override
		public int getRowCount() {
			// One row per contributor, read from the same list that was passed to the constructor.
			return m_contributors.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return GHMessages.RestartDialog_category;
			case 1:
				return GHMessages.RestartDialog_preference;
			case 2:
				return GHMessages.RestartDialog_value;
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			RestartContributor rc = m_contributors.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return rc.getTabName();
			case 1:
				return rc.getPreferenceName();
			case 2:
				return rc.getNewValue();
			}
			return null;
		}
	}
}
