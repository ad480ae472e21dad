/*
 * Swing editor panel for fixed-width settings: the choice of offset/width or start/end
 * definitions, optional trimming of a padding string, and a table of column definitions that an
 * import of pasted text can replace. setProperties loads a copy of the caller's settings into a
 * FixedWidthTableModel and the controls. getProperties writes the edited state back into a
 * caller-supplied object. Every user change is reported to the owning SimpleDataSourceEditor.
 * setProperties must run before the import button is used, because the import handler reads the
 * table model that setProperties creates.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;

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

public class FixedWidthPanel extends JPanel
{
	private final JTable         m_configTable       = new JTable();
	private final JButton        m_jbImport          = new JButton(GHMessages.FixedWidthPanel_import);
	private final JRadioButton   m_jrbOffsetLength   = new JRadioButton(GHMessages.FixedWidthPanel_offsetWidth);
	private final JRadioButton   m_jrbStartCharEndChar = new JRadioButton(GHMessages.FixedWidthPanel_startCharEndChar);
	private final JCheckBox m_jcbTrim          = new JCheckBox(GHMessages.FixedWidthPanel_trimCellPadding);
	private final JTextField m_jtfPaddingChar  = new JTextField(10);
	private       FixedWidthTableModel      m_tableModel;
	private final SimpleDataSourceEditor    m_editor;
	
    public FixedWidthPanel(final SimpleDataSourceEditor editor)
    {
    	m_editor = editor;
    	buildPanel();
    	setActions();
    	m_jbImport.setToolTipText(GHMessages.FixedWidthPanel_importTheColumnNamesAndValues);
    	// The group makes the two type buttons mutually exclusive, which getProperties relies on
    	// when it treats an unselected offset button as start/end.
    	final ButtonGroup bg = new ButtonGroup();
    	bg.add(m_jrbOffsetLength);
    	bg.add(m_jrbStartCharEndChar);
        buildState();
    }

    public void setProperties(final FixedWidthProperties properties)
    {
    	// Works on a copy, so table edits never reach the caller's object until getProperties
    	// copies them back.
    	final FixedWidthProperties cloned = properties.cloneProperties();
    	// The table model is created on the first call and reused afterwards, so the JTable keeps
    	// one model and only refreshes.
    	if (m_tableModel==null)
    	{
    		m_tableModel = new FixedWidthTableModel(cloned);
    		m_configTable.setModel(m_tableModel);
    	}
    	else
    	{
    		m_tableModel.setModel(cloned);
    	}
    	if (properties.getType()==FixedWidthConfigType.OffsetLength)
    	{
    		m_jrbOffsetLength.setSelected(true);
    	}
    	else
    	{
    		m_jrbStartCharEndChar.setSelected(true);
    	}
    	m_jtfPaddingChar.setText(cloned.getCellPaddingChar());
    	m_jcbTrim.setSelected(cloned.isTrimCellPadding());
        buildState();
    	// Clearing the dirty flag last makes the just-loaded values the unchanged baseline.
    	m_editor.clearDirty();
    }
    
    public void getProperties(final FixedWidthProperties properties)
    {
    	if (m_tableModel != null)
    	{
    		// Columns are replaced, not merged. They are the model's own column objects, so the
    		// target shares them with the panel.
    		properties.clearColumns();
    		properties.addColumns(m_tableModel.getModel().getColumns());
    	}
    	if (m_jrbOffsetLength.isSelected())
    	{
    		properties.setType(FixedWidthConfigType.OffsetLength);
    	}
    	else
    	{
    		properties.setType(FixedWidthConfigType.StartCharEndChar);
    	}
    	properties.setCellPaddingChar(m_jtfPaddingChar.getText());
    	properties.setTrimCellPadding(m_jcbTrim.isSelected());
    }
    
    protected void setActions()
    {
    	m_jbImport.addActionListener(new ActionListener()
    	{
			public void actionPerformed(ActionEvent e)
			{
                // saveState shows the paste dialog and returns null when it is cancelled.
                final ParsingPane pane = new ParsingPane();
                final Reader in = pane.saveState(FixedWidthPanel.this);
				if (in != null)
				{
					final FixedWidthConfigType type;
	    			if (m_jrbOffsetLength.isSelected())
	    			{
	    				type = FixedWidthConfigType.OffsetLength;
	    			}
	    			else
	    			{
	    				type = FixedWidthConfigType.StartCharEndChar;
	    			}
					final FixedWidthConfigParser parser = new FixedWidthConfigParser();
	    			try
	    			{
						final Collection<FixedWidthColumn> columns = parser.parse(in, type);
	        			// A clone of the current settings keeps type, padding and trim; only its
	        			// column list is swapped for the parsed one before the model is replaced
	        			// and the table refreshes.
	        			FixedWidthProperties props = m_tableModel.getModel().cloneProperties();
		    			props.clearColumns();
		    			props.addColumns(columns);
		    			m_tableModel.setModel(props);
		    			m_editor.fireDirty();
					}
	    			catch (IOException e1)
	    			{
	    				// On a parse error the table keeps its previous columns.
	    				GeneralUtils.showError(e1.getMessage(), FixedWidthPanel.this);
					}
				}
				// Runs whether the import succeeded, failed or was cancelled.
				m_editor.fireConfigurationChanged();
			}
		});
    	
    	m_jrbOffsetLength.addActionListener(new ActionListener()
    	{
			public void actionPerformed(ActionEvent e)
			{
				// Switching type does not convert the columns already in the table; it changes how
				// a later import reads its numbers and which type getProperties stores.
				m_editor.fireConfigurationChanged();
			}
    	}); 
    	
    	m_jrbStartCharEndChar.addActionListener(new ActionListener()
    	{
			public void actionPerformed(ActionEvent e)
			{
				m_editor.fireConfigurationChanged();
			}
    	}); 
    	
    	m_jcbTrim.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
    			// Refreshes the padding field so it is editable only while trimming is on.
    			buildState();
    			m_editor.fireConfigurationChanged();
    		}
    	});
    	
    	m_jtfPaddingChar.getDocument().addDocumentListener(new DocumentListener()
    	{
    		public void changedUpdate(DocumentEvent e)
    		{
    			m_editor.fireConfigurationChanged();
    		}

    		public void insertUpdate(DocumentEvent e)
    		{
    			m_editor.fireConfigurationChanged();
    		}

    		public void removeUpdate(DocumentEvent e)
    		{
    			m_editor.fireConfigurationChanged();
    		}
    	});
    }
    
    protected void buildState()
    {
        m_jtfPaddingChar.setEnabled(m_jcbTrim.isSelected());
    }
    
    protected void buildPanel()
    {
        // Three columns (fill, 5-pixel gap, preferred) by three rows (preferred, gap, fill): the
        // option row sits top left, the import button top right, and the table spans the full
        // width of the bottom row.
        final double size[][] =
        {
            {
                TableLayout.FILL,
                5,
                TableLayout.PREFERRED},
            {
                TableLayout.PREFERRED,
                5,
                TableLayout.FILL
            }
        };

        final JPanel radioButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        radioButtons.add(m_jrbOffsetLength);
        radioButtons.add(m_jrbStartCharEndChar);
        radioButtons.add(m_jcbTrim);
        radioButtons.add(m_jtfPaddingChar);
        
        final JPanel importButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
        importButton.add(m_jbImport);

        final JPanel table = new JPanel(new BorderLayout());
        table.add(new JScrollPane(m_configTable), BorderLayout.CENTER);
        
        this.setLayout(new TableLayout(size));
        this.add(radioButtons, "0,0");
        this.add(importButton, "2,0");
        this.add(table,        "0,2,2,2");
    }
}
