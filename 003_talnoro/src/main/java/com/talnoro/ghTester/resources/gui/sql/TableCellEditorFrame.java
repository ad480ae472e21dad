/*
 * Provides a window for editing the field actions of one table cell or column, and optionally the
 * column's name and type. The constructor copies the node's action group through a save and
 * restore, and all editing happens on that copy. OK commits pending edits and validates the
 * enabled actions. Only when no warnings arise does it hand the copy to the node, write the name
 * and type back if allowed, record OK_OPTION and close. Cancel, or closing an unchanged window,
 * discards the copy; callers read getOption and getCoords to learn the outcome.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.ActionsEditorPanel;
import com.talnoro.fieldactions.gui.DefaultActionsEditorPanel;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.resources.sql.TableColumn;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TableCellEditorFrame extends GHJFrame implements FieldActionEditorListener
{
	/**
	 * Types offered in the type combo box, in display order.
	 */
	private static com.talnoro.type.Type[] ALLOWED_TYPES = {
		NativeTypes.STRING.getInstance(),
		NativeTypes.DOUBLE.getInstance(),
		NativeTypes.BOOLEAN.getInstance(),
		NativeTypes.INT.getInstance(),
		NativeTypes.LONG.getInstance(),
		NativeTypes.FLOAT.getInstance(),
		NativeTypes.DATE.getInstance(),
		NativeTypes.TIME.getInstance(),
		NativeTypes.DATETIME.getInstance(),
		NativeTypes.BYTE_ARRAY.getInstance(),
		NativeTypes.OBJECT.getInstance(),
	};
	
	private final TagDataStore m_tagDataStore;
	private final TableColumn m_tableColumn;
	private final MessageFieldNode m_node;
	private final FieldActionGroup m_clonedGroup;
	private ActionsEditorPanel m_actionsEditorPanel;
	private final JButton m_jbOK = new JButton(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_ok);
	private final JButton m_jbCancel = new JButton(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_cancel);
	/**
	 * Stays CANCEL_OPTION unless onOk succeeds, so any other way of closing reports a cancel.
	 */
	private int m_option = JOptionPane.CANCEL_OPTION;
	private final JComboBox m_jcbType = new JComboBox();
	private final FieldActionCategory m_initialEditorTab;
	/**
	 * Set by fieldActionEditorChanged once the actions panel reports an edit; decides whether
	 * closing the window asks to save.
	 */
	private boolean m_hasChanged = false;
	private final SQLSelectTable.CellEditorCoords m_coords;
	/**
	 * When false, the name field and type box are disabled and onOk leaves the column's name and
	 * type alone.
	 */
	private final boolean m_enabledColumnDetailEditing;	
	private final JTextField m_jtfName = new JTextField();
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
	private final int DEFAULT_HEIGHT = 600;
	private final int DEFAULT_WIDTH = 450;

	/**
	 * Order matters here: the name, the copied group and the type selection are set before
	 * X_layoutGUI builds the panel around them, and the button and window listeners are attached
	 * after it.
	 */
	public TableCellEditorFrame(Component parent, MessageFieldNode cell, TableColumn column, SQLSelectTable.CellEditorCoords coords, TagDataStore tds, FieldActionCategory initialEditorTab, boolean enableColumnDetailEditing,TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super("TableCellEditorFrame", "TableCellEditorFrame");
		this.m_node = cell;
		this.m_coords = coords;
		this.m_tagDataStore = tds;
		this.m_tableColumn = column;
		this.m_initialEditorTab = initialEditorTab;
		this.m_enabledColumnDetailEditing = enableColumnDetailEditing;
		this.m_baseDirectory=baseDirectory;
		
		this.m_jtfName.setText(column.getColumnName());

		// Editing works on a copy, so the node's own group is untouched until OK succeeds.
		this.m_clonedGroup = X_cloneFieldActionGroup(m_node.getFieldActionGroup());
		
		for (com.talnoro.type.Type type : ALLOWED_TYPES) {
			this.m_jcbType.addItem(type);
		}
		// If the column's type equals none of the allowed types, the non-editable combo box keeps
		// its current selection, which is the first type added.
		this.m_jcbType.setSelectedItem(this.m_tableColumn.getColumnType());

		X_layoutGUI();

		this.m_jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { onOk(); }
		});
		
		this.m_jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { onCancel(); }
		});
		// Closing is handled by the listener below. With unsaved changes, Yes runs onOk, No runs
		// onCancel, and Cancel or dismissing the prompt leaves the window open; without changes it
		// simply cancels.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {
	        	if (TableCellEditorFrame.this.m_hasChanged){
	        		int reply = JOptionPane.showConfirmDialog(TableCellEditorFrame.this,
	        				 com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_contentsOfThisEditor,
		                        com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_saveChanges, JOptionPane.YES_NO_CANCEL_OPTION , JOptionPane.WARNING_MESSAGE);
		                if (reply == JOptionPane.YES_OPTION)
		                {
		                	TableCellEditorFrame.this.onOk();
		                }
		                else if(reply == JOptionPane.NO_OPTION)
		                {
		                	TableCellEditorFrame.this.onCancel();
		                }
	        	} else {
	        		TableCellEditorFrame.this.onCancel();
	        	}
	        }
	    });

		StringBuilder title = new StringBuilder();
		// A row of -1 marks a column-level edit, so the title names only the column.
		if (coords.getRow() != -1) {
			title.append(MessageFormat.format(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_columnAndRow, this.m_tableColumn.getColumnName(), Integer.valueOf(coords.getRow())));
		} else {
			title.append(MessageFormat.format(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_column, this.m_tableColumn.getColumnName()));
		}
		setTitle(title.toString());
		// The window icon follows the column's type, not the type chosen later in the box.
		setIconImage(GeneralGUIUtils.getIcon(m_tableColumn.getColumnType().getTypeInfo().getIconPath()).getImage());
		this.pack();
		GeneralGUIUtils.centreOnParent(this, GeneralGUIUtils.getWindowForParent(parent));
	}

	private void onCancel() {
		m_actionsEditorPanel.cancelEditing();
		dispose();
	}

	private void onOk() {
		// Pending edits in the actions panel are committed to the copy first, or validation would
		// miss them.
		m_actionsEditorPanel.stopEditing();
		
		// On a validation warning the window stays open with the copy intact, so the user can
		// correct it.
		if (X_validateValues(m_clonedGroup)) {
			this.m_node.setFieldActionGroup(m_clonedGroup);
			if (m_enabledColumnDetailEditing) {
				this.m_tableColumn.setColumnName(this.m_jtfName.getText());
				this.m_tableColumn.setColumnType((com.talnoro.type.Type) m_jcbType.getSelectedItem());
			}
			this.m_option = JOptionPane.OK_OPTION;
			dispose();
		}
	}
	protected int getDefaultHeight() {
		return DEFAULT_HEIGHT;
	}

	protected int getDefaultWidth() {
		return DEFAULT_WIDTH;
	}
	public SQLSelectTable.CellEditorCoords getCoords() {
		return this.m_coords;
	}
	public int getOption() {
		return this.m_option;
	}
	/**
	 * Called by the actions panel through the listener registered in X_layoutGUI.
	 */
	public void fieldActionEditorChanged() {
		this.m_hasChanged = true;
	}
	/**
	 * Releases the actions panel and its listener registration before the frame itself is
	 * disposed; both onOk and onCancel end here.
	 */
	public void dispose() {
		m_actionsEditorPanel.removeFieldActionEditorListener(this);
		m_actionsEditorPanel.dispose();
		super.dispose();
	}
	private void X_layoutGUI() {

		final SQLQueryActionTypeMediator mediator = new SQLQueryActionTypeMediator();
		// The panel edits the copied group, offers only the VALIDATE and STORE categories, and
		// opens on the tab the caller chose.
		m_actionsEditorPanel = new DefaultActionsEditorPanel(new ActionEditorPanelFactory(UserProfile.getInstance(), m_tagDataStore,this.m_baseDirectory).actions(mediator), m_clonedGroup, mediator, new FieldActionCategory[] {FieldActionCategory.VALIDATE, FieldActionCategory.STORE});
		m_actionsEditorPanel.setCategoryVisible(m_initialEditorTab);	
		m_actionsEditorPanel.addFieldActionEditorListener(this);
		
		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		// Two columns, label then field, with a 5-pixel gap between them; rows 0 and 2 hold the
		// name and the type, with a gap row between, matching the "column,row" constraints below.
		JPanel typePanel = new JPanel(new TableLayout(new double[][] { {TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		typePanel.add(new JLabel(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_name), "0,0"); //$NON-NLS-1$
		typePanel.add(m_jtfName, "2,0"); //$NON-NLS-1$
		
		typePanel.add(new JLabel(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_type), "0,2"); //$NON-NLS-1$
		typePanel.add(m_jcbType, "2,2"); //$NON-NLS-1$
		typePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_jbOK);
		buttons.add(m_jbCancel);

		main.add(typePanel, BorderLayout.NORTH);
		main.add(m_actionsEditorPanel.getComponent(), BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		
		// Shows each type by its name and icon instead of its toString text.
		m_jcbType.setRenderer(new  DefaultListCellRenderer() {
			public	 Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				com.talnoro.type.Type col = (com.talnoro.type.Type) value;
				setText(col.getName());
				setIcon(GeneralGUIUtils.getIcon(col.getTypeInfo().getIconPath()));
				return this;
			}
		});
		

		// Name and type are shown either way, but they are editable only when column detail
		// editing is enabled.
		this.m_jcbType.setEnabled(this.m_enabledColumnDetailEditing);		
		this.m_jtfName.setEnabled(this.m_enabledColumnDetailEditing);
	}
	private FieldActionGroup X_cloneFieldActionGroup(FieldActionGroup group) {
		// Copies the group by saving its state into a fresh XML config and restoring that state
		// into a new, empty group.
		Config config = new SimpleXMLConfig();
		group.saveState(config);
		FieldActionGroup clone = new FieldActionGroup();
		clone.restoreState(config);
		return clone;
	}

	
	private boolean X_validateValues(FieldActionGroup group) {
        // Only enabled actions are validated, each with a null first argument, and all results go
        // into one result list.
        ActionResultCollection results = new ActionResultList();
        results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        for (int i=0; i<group.size(); i++) {
            FieldAction action = group.get(i);
            if (action.isEnabled()) {
            	action.validate(null, results);
            }
        }
        
        // Any warning-level result rejects the values: every result's message is listed in one
        // warning dialog and false is returned.
        if (results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0) {
        	StringBuilder buffer = new StringBuilder();
        	buffer.append(com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_validationWarningOccurred);
            
        	for (ActionResult result : results.asCollection()) {
        		if (result.getFieldAction().getName() != null && result.getFieldAction().getName().length() != 0) {
        			buffer.append(result.getFieldAction().getName() + " (" + result.getFieldAction().getName() + "): " + result.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        		} else {
        			String name = result.getFieldAction().getName();
        			if (name != null && name.length() != 0) {
        				buffer.append(name + ": "); //$NON-NLS-1$
        			}
        			buffer.append(result.getMessage() + "\n"); //$NON-NLS-1$
        		}
        	}
            GeneralGUIUtils.showWarningWithTitle(buffer.toString(), com.talnoro.ghTester.nls.GHMessages.TableCellEditorFrame_validationWarning, this);
            return false;
        }
        return true;
	}
}
