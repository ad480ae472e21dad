/*
 * A preferences page for the user profile's map from file extension to launcher application. The
 * constructor fills the table from the profile once. Add, edit and a double-click each open a
 * FileAssociationDialog through updatePreferences, while remove deletes the selected row. Every
 * change to the table model notifies this editor's preference listeners. Nothing reaches the
 * profile until applyChanges rebuilds a map from the table rows and passes it on. The other
 * methods rely on X_setupPanel, which the constructor calls, having created m_table and m_panel.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.applicationlauncher.gui.FileAssociationDialog;
import com.talnoro.applicationlauncher.gui.FileAssociationPanel;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class AppLauncherPreferences extends AbstractPreferencesEditor
{
	private static final ImageIcon FIELD_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/execute.png");

	private JPanel m_panel = null;
	private JTable m_table = null;
	/**
	 * The profile is read once when the panel is built and written only in applyChanges.
	 */
	private UserProfile m_userProfile = null;

	public AppLauncherPreferences(UserProfile userProfile)
	{
		m_userProfile = userProfile;

		X_setupPanel();
	}

	private void X_setupPanel()
	{
    	Vector<Vector<String>> data = new Vector<Vector<String>>();
        // Each map entry becomes a two-column row with the extension first and the application
        // second, and rows follow the map's key iteration order.
        for (Iterator<String> i = m_userProfile.getAppLaunchers().keySet().iterator(); i.hasNext(); )
        {
            String ext = i.next();
            String application = m_userProfile.getAppLaunchers().get(ext);
        	Vector<String> rowData = new Vector<String>();
            rowData.add(0, ext);
        	rowData.add(1, application);
        	data.add(rowData);
        }
        // When the profile holds no launchers, the rows come from X_setupDefaultAssociations
        // instead.
        if (data.size() == 0) {
        	data = X_setupDefaultAssociations();
        }

        Vector<String> headers = new Vector<String>();
        headers.add(GHMessages.AppLauncherPreferences_extension);
        headers.add(GHMessages.AppLauncherPreferences_application);
        DefaultTableModel model = new DefaultTableModel(data, headers)
        {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int row, int column)
            {
                // Cells cannot be edited in place, so every change to the table goes through the
                // dialog or the remove button.
                return false;
            }
        };
        // Any add, remove or edit to the model fires firePreferencesChanged, so listeners hear of
        // every change before it is applied.
        model.addTableModelListener(
            new TableModelListener()
            {
                @Override
				public void tableChanged(TableModelEvent e)
                {
                    firePreferencesChanged(AppLauncherPreferences.this);
                }
            }
        );
        m_table = new JTable(model);
        m_table.addMouseListener(
            new MouseAdapter()
            {
                @Override
				public void mouseClicked(MouseEvent evt)
                {
                    super.mouseClicked(evt);
                    // A double left-click edits the row under the pointer; below the last row,
                    // rowAtPoint gives -1, which updatePreferences treats as adding a new
                    // association.
                    if (evt.getClickCount() == 2 &&
                        SwingUtilities.isLeftMouseButton(evt))
                    {
                        int row = m_table.rowAtPoint(evt.getPoint());
                        updatePreferences(row);
                    }
                }
            }
        );
        m_panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(m_table);
        // add a text field to point out how to add extensions
        JTextArea textArea = new JTextArea(GHMessages.AppLauncherPreferences_enterAnExtension);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMargin(new Insets(3, 5, 3, 5));
        textArea.setFont(m_table.getFont());
        textArea.setBackground(m_panel.getBackground());

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel buttonPanel = new JPanel(new GridLayout(3, 1));
        JButton add = new JButton(GHMessages.AppLauncherPreferences_add);
        add.addActionListener(
            new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent evt)
                {
                    // Passing -1 tells updatePreferences to add a new association rather than edit
                    // one.
                    updatePreferences(-1);
                }

            }
        );
        JButton remove = new JButton(GHMessages.AppLauncherPreferences_remove);
        remove.addActionListener(
            new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent evt)
                {
                    // getSelectedRow returns the lowest selected index, so only one row is removed
                    // even when several are selected.
                    int row = m_table.getSelectedRow();
                    if (row != -1)
                    {
                        ((DefaultTableModel)m_table.getModel()).removeRow(row);
                    }
                }
            }
        );
        JButton edit = new JButton(GHMessages.AppLauncherPreferences_edit);
        edit.addActionListener(
            new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent evt)
                {
                    int row = m_table.getSelectedRow();
                    if (row != -1)
                    {
                        updatePreferences(row);
                    }
                }
            }
        );
        buttonPanel.add(add);
        buttonPanel.add(remove);
        buttonPanel.add(edit);

        bottomPanel.add(buttonPanel, BorderLayout.NORTH);
        // The note goes at the top, the table in the centre and the add, remove and edit column on
        // the right.
        m_panel.add(textArea, BorderLayout.NORTH);
        m_panel.add(scrollPane, BorderLayout.CENTER);
        m_panel.add(bottomPanel, BorderLayout.EAST);
	}

	private Vector<Vector<String>> X_setupDefaultAssociations() {
		Vector<Vector<String>> defaultExtensions = new Vector<Vector<String>>();

		return defaultExtensions;
	}

    // pop up a dialog which the user can use to change the table preferences
    // either a new association or an existing association
    protected void updatePreferences(int row)
    {
        // A row of -1 opens an empty dialog for a new association, and any other row opens one
        // prefilled with that row's extension and application; either way the panel gets the
        // current extensions from X_getExtensions.
        FileAssociationDialog dlg = null;
        FileAssociationPanel panel = null;
        if (row == -1)
        {
            panel = new FileAssociationPanel(
                    X_getExtensions(),
                    GeneralUtils.isWindowsPlatform());
            // The panel's window ancestor is cast to Dialog, so this page must sit inside a
            // Dialog.
            dlg = new FileAssociationDialog(
                    (Dialog)SwingUtilities.getWindowAncestor(m_panel),
                    GHMessages.AppLauncherPreferences_addNewAssociation,
                    panel);
            
            dlg.setVisible(true);
        }
        else
        {
            panel = new FileAssociationPanel(
            		X_getExtensions(),
            		(String)m_table.getValueAt(row, 0),
            		(String)m_table.getValueAt(row, 1),
            		GeneralUtils.isWindowsPlatform());
            dlg = new FileAssociationDialog(
                    (Dialog)SwingUtilities.getWindowAncestor(m_panel),
                    GHMessages.AppLauncherPreferences_editFile,
                    panel);
            GeneralGUIUtils.centreOnParent(dlg, m_panel);
            dlg.setVisible(true);
        }
        // The choice is read as soon as setVisible returns, and only OK changes the table; any
        // other option leaves it as it was.
        if (dlg.getSelectedOption() == JOptionPane.OK_OPTION)
        {
            if (row == -1)
            {
                Vector<String> tmp = new Vector<String>();
                // The extension is trimmed but the application is stored as given; a new row is
                // appended at the end of the table.
                tmp.add(0, panel.getExtensionTextField().getText().trim());
                tmp.add(1, panel.getSelectedApplication());
                ((DefaultTableModel)m_table.getModel()).addRow(tmp);
            }
            else
            {
                ((DefaultTableModel)m_table.getModel()).setValueAt(panel.getExtensionTextField().getText().trim(), row, 0);
                ((DefaultTableModel)m_table.getModel()).setValueAt(panel.getSelectedApplication(), row, 1);
            }
        }
    }

    @Override
	public Icon getIcon()
    {
        return FIELD_ICON;
    }

    @Override
	public String getDescription()
    {
        return GHMessages.AppLauncherPreferences_app;
    }

    @Override
	public JPanel getComponent()
    {
        return m_panel;
    }

    private ArrayList<String> X_getExtensions() {
    	DefaultTableModel tableModel = (DefaultTableModel)m_table.getModel();
        if (m_table.isEditing())
        {
            // Any cell edit in progress is committed first, so the extensions read afterwards
            // match what is shown.
            m_table.getCellEditor().stopCellEditing();
        }
        Vector<Vector> dataVector = tableModel.getDataVector();
        ArrayList<String> extensions = new ArrayList<String>();
        for (int i = 0; i < dataVector.size(); i++)
        {
            Vector rowData = dataVector.get(i);
            // Column 0 holds the extension; the list keeps table order and may contain duplicates.
            extensions.add((String)rowData.get(0));
        }
        return extensions;
    }

    @Override
	public void applyChanges()
    {
        DefaultTableModel tableModel = (DefaultTableModel)m_table.getModel();
        if (m_table.isEditing())
        {
            // Stopping an active edit here makes sure its value is included in the rows read next.
            m_table.getCellEditor().stopCellEditing();
        }
        Vector<Vector> dataVector = tableModel.getDataVector();
        // Because a map is built, duplicate extensions collapse to the last row read: rows
        // ("txt","a") then ("txt","b") give txt mapped to "b".
        HashMap<String, String> newCommands = new HashMap<String, String>();
        for (int i = 0; i < dataVector.size(); i++)
        {
            Vector<String> rowData = dataVector.get(i);
            newCommands.put(rowData.get(0), rowData.get(1));
        }
        // The profile's launcher map is replaced as a whole, so rows removed from the table are
        // gone from the profile too.
        m_userProfile.setAppLaunchers(newCommands);
    }
}
