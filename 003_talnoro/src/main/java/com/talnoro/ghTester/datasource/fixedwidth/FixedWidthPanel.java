/*
 * Swing editor for fixed-width settings: a table of column definitions, a choice between
 * offset/width and start/end parsing, and a trim-padding toggle with its padding text.
 * setProperties loads a copy of the given settings into the controls, and getProperties writes the
 * controls back into a caller's object, so edits stay local until then. The import button opens a
 * text dialog, parses the pasted definitions with the selected type and replaces the table's
 * columns. Control changes are reported to the owning editor through fireConfigurationChanged.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FixedWidthPanel extends JPanel {
    
    private final JTable m_configTable = new JTable();
    private final JButton m_jbImport = new JButton(GHMessages.FixedWidthPanel_import);
    private final JRadioButton m_jrbOffsetLength = new JRadioButton(GHMessages.FixedWidthPanel_offsetWidth);
    /**
     * Created on the first setProperties call; the import action and getProperties read it.
     */
    private FixedWidthTableModel m_tableModel;
    private final JRadioButton m_jrbStartCharEndChar = new JRadioButton(GHMessages.FixedWidthPanel_startCharEndChar);
    private final JCheckBox m_jcbTrim = new JCheckBox(GHMessages.FixedWidthPanel_trimCellPadding);
    private final JTextField m_jtfPaddingChar = new JTextField(10);
    private final SimpleDataSourceEditor m_editor;
    
    public FixedWidthPanel(final SimpleDataSourceEditor editor) {
        m_editor = editor;
        buildPanel();
        setActions();
        m_jbImport.setToolTipText(GHMessages.FixedWidthPanel_importTheColumnNamesAndValues);
        // The group makes the two parsing choices mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(m_jrbOffsetLength);
        bg.add(m_jrbStartCharEndChar);
        
        // Syncs the padding field's enabled state with the checkbox, which starts unchecked, so
        // the field starts disabled.
        buildState();
    }

    public void setProperties(final FixedWidthProperties properties) {
        // Works on a copy, so imports do not alter the caller's object until getProperties copies
        // the result back.
        FixedWidthProperties p = properties.cloneProperties();
        if (m_tableModel == null) {
            m_tableModel = new FixedWidthTableModel(p);
            m_configTable.setModel(m_tableModel);
        }
        else {
            m_tableModel.setModel(p);
        }
        
        // Any type other than OffsetLength selects the start/end button.
        if (properties.getType() == FixedWidthConfigType.OffsetLength) {
            m_jrbOffsetLength.setSelected(true);
        } else {
            m_jrbStartCharEndChar.setSelected(true);
        }
        
        m_jtfPaddingChar.setText(p.getCellPaddingChar());
        m_jcbTrim.setSelected(p.isTrimCellPadding());
        
        buildState();
        
        
        // Called after every control is filled, so it follows the change events that setText on
        // the padding field raises through the document listener.
        m_editor.clearDirty();
    }
    
    public void getProperties(final FixedWidthProperties properties) {
        // Columns are replaced only once a model exists; the same column objects are added, not
        // copies.
        if (m_tableModel != null) {
            properties.clearColumns();
            properties.addColumns(m_tableModel.getModel().getColumns());
        }
        if (m_jrbOffsetLength.isSelected()) {
            properties.setType(FixedWidthConfigType.OffsetLength);
        } else {
            properties.setType(FixedWidthConfigType.StartCharEndChar);
        }
        properties.setCellPaddingChar(m_jtfPaddingChar.getText());
        properties.setTrimCellPadding(m_jcbTrim.isSelected());
        
    }
    
    protected void setActions() {
        m_jbImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // saveState returns the typed text, or null when the dialog was cancelled.
                ParsingPane pane = new ParsingPane();
                Reader in = pane.saveState(FixedWidthPanel.this);
                if (in != null) {
                    FixedWidthConfigType type;
                    if (m_jrbOffsetLength.isSelected()) {
                        type = FixedWidthConfigType.OffsetLength;
                    } else {
                        type = FixedWidthConfigType.StartCharEndChar;
                    }
                    
                    FixedWidthConfigParser parser = new FixedWidthConfigParser();
                    try {
                        Collection<FixedWidthColumn> columns = parser.parse(in, type);
                        // The column list is swapped on a fresh copy and the copy installed, so
                        // the table is told to refresh through setModel.
                        FixedWidthProperties props = m_tableModel.getModel().cloneProperties();
                        props.clearColumns();
                        // Imported start/end pairs arrive already converted to offset and width,
                        // which is what the table shows.
                        props.addColumns(columns);
                        m_tableModel.setModel(props);
                        m_editor.fireDirty();
                    } catch (IOException e1) {
                        // A parse error leaves the existing columns unchanged.
                        GeneralGUIUtils.showError(e1.getMessage(), FixedWidthPanel.this);
                    }
                }
                
                // Sent even when the dialog was cancelled or parsing failed.
                m_editor.fireConfigurationChanged();
            }
        });
        
        m_jrbOffsetLength.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_editor.fireConfigurationChanged();
            }
        });
        
        m_jrbStartCharEndChar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_editor.fireConfigurationChanged();
            }
        });
        
        m_jcbTrim.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enables or disables the padding field before announcing the change.
                buildState();
                m_editor.fireConfigurationChanged();
            }
        });
        
        // All three document events report a change, so each typed or deleted character announces
        // a configuration change.
        m_jtfPaddingChar.getDocument().addDocumentListener(new DocumentListener() {
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                m_editor.fireConfigurationChanged();
            }
            
            @Override
            public void insertUpdate(DocumentEvent e) {
                m_editor.fireConfigurationChanged();
            }
            
            @Override
            public void removeUpdate(DocumentEvent e) {
                m_editor.fireConfigurationChanged();
            }
        });
    }
    
    protected void buildState() {
        m_jtfPaddingChar.setEnabled(m_jcbTrim.isSelected());
    }

    protected void buildPanel() {
        // Three columns (stretching area, 5-pixel gap, preferred width) by three rows (preferred
        // height, 5-pixel gap, stretching area).
        double[][] size = {
                { TableLayout.FILL, 5.0, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5.0, TableLayout.FILL }
        };
        
        JPanel radioButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        radioButtons.add(m_jrbOffsetLength);
        radioButtons.add(m_jrbStartCharEndChar);
        radioButtons.add(m_jcbTrim);
        radioButtons.add(m_jtfPaddingChar);
        
        JPanel importButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
        importButton.add(m_jbImport);
        
        JPanel table = new JPanel(new BorderLayout());
        table.add(new JScrollPane(m_configTable), BorderLayout.CENTER);
        
        setLayout(new TableLayout(size));
        add(radioButtons, "0,0");
        add(importButton, "2,0");
        // The table spans all three columns of the bottom row.
        add(table,"0,2,2,2");
    }

}
