/*
 * Shows three editable text fields (description, owner and notes) in a table layout. A single
 * document listener is attached to all three fields, so every insert, remove or attribute change
 * fires a "changed" property change with null old and new values. The setters call setText, which
 * also goes through the document, so setting values in code fires the same notification as typing.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The details panel works just like a JPanel - use addPropertyChangeListener
 * with the property "changed" to find out if any of the details changes.
 */
public class GenericDetailsPanel extends JPanel
{
    public static final String   CHANGE_PROPERTY = "changed";                             //$NON-NLS-1$

    private final JTextField     m_jtfDescription     = new JTextField();
    private final JTextField     m_jtfOwner           = new JTextField();
    private final JTextArea      m_jtaNotes           = new JTextArea();

    public GenericDetailsPanel()
    {
        super();

        X_layoutGUI();

        // One listener instance serves all three documents, so every field reports its changes the
        // same way.
        DocumentListener dl = new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                X_fireChanged();
            }

            public void insertUpdate(DocumentEvent e)
            {
                X_fireChanged();
            }

            public void removeUpdate(DocumentEvent e)
            {
                X_fireChanged();
            }
        };

        m_jtaNotes.getDocument().addDocumentListener(dl);
        m_jtfOwner.getDocument().addDocumentListener(dl);
        m_jtfDescription.getDocument().addDocumentListener(dl);
    }

    public String getDescription()
    {
        return m_jtfDescription.getText();
    }

    public String getOwner()
    {
        return m_jtfOwner.getText();
    }

    public String getNotes()
    {
        return m_jtaNotes.getText();
    }

    /**
     * setText replaces the document content, which can fire both a remove and an insert event, and
     * so two change notifications.
     */
    public void setDescription(String desc)
    {
        m_jtfDescription.setText(desc);
    }

    public void setOwner(String owner)
    {
        m_jtfOwner.setText(owner);
    }

    public void setNotes(String notes)
    {
        m_jtaNotes.setText(notes);
    }

    private void X_fireChanged()
    {
        // Passing null as both old and new value matters: property change support fires when the
        // two values are equal only if they are null, so a non-null equal pair would be dropped.
        firePropertyChange(CHANGE_PROPERTY, null, null);
    }

    private void X_layoutGUI()
    {
        // Columns are labels at preferred width, a 5-pixel gap, then fields filling the rest. Rows
        // are three preferred rows separated by 5-pixel gaps, followed by a final fill row.
        double size[][] =
        { { TableLayout.PREFERRED, 5.0, TableLayout.FILL }, // column
          { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL } }; // Rows

        this.setLayout(new TableLayout(size));

        this.add(new JLabel(GHMessages.GenericDetailsPanel_description), "0,0"); //$NON-NLS-1$
        this.add(m_jtfDescription, "2,0"); //$NON-NLS-1$

        this.add(new JLabel(GHMessages.GenericDetailsPanel_owner), "0,2"); //$NON-NLS-1$
        this.add(m_jtfOwner, "2,2"); //$NON-NLS-1$

        this.add(new JLabel(GHMessages.GenericDetailsPanel_notes), "0,4"); //$NON-NLS-1$
        // The notes scroll pane spans rows 4 to 6 of column 2, so it grows into the final fill row
        // while the other fields keep their preferred height.
        this.add(new JScrollPane(m_jtaNotes), "2,4,2,6"); //$NON-NLS-1$

        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
}
