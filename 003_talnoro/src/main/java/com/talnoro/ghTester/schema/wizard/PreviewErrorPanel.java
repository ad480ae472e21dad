/*
 * Shows a one-line preview failure message in the workspace console error colour, next to a button
 * that opens details. The panel holds two independent values, which it can hold at the same time.
 * One is a pair of mapping parameters and message node that describes processing problems. The
 * other is a pair of message and Throwable that describes an error. Each setter updates the label
 * text and tooltip only when given a non-null value. The button chooses a dialog from whichever
 * values are present at click time.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.messageprocessing.SchemaProcessingUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PreviewErrorPanel extends JPanel {

    private static final String DEFAULT_PROBLEMS_MESSAGE = GHMessages.PreviewErrorPanel_0;
    
    private static final Color  DEFAULT_ERROR_COLOR = Color.red.darker();
    
    private final Color errorColor;
    private PairValue<MappingParams, MessageFieldNode> problems;
    private PairValue<String, Throwable> error;
    private final JLabel label;
    
    public PreviewErrorPanel() {
        super(new BorderLayout());
        // Reads the colour from the workspace preference, falling back to a darker red when none
        // is set.
        this.errorColor = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor", DEFAULT_ERROR_COLOR);  //$NON-NLS-1$
        this.label = new JLabel();
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        label.setForeground(this.errorColor);
        
        Action errorDetailsAction = new AbstractAction(GHMessages.PreviewErrorPanel_1) {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Problems take precedence: if both values are set, the problems dialog is shown.
                // With neither set, a generic error message appears.
                if(PreviewErrorPanel.this.problems == null && PreviewErrorPanel.this.error != null) {
                    GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(error.getSecond(), error.getFirst());
                    b.parent(PreviewErrorPanel.this);
                    GHExceptionDialog.showDialog(b);
                }
                else if(problems != null) {
                    SchemaProcessingUtils.showProblemsDialog(PreviewErrorPanel.this, problems.getSecond(), problems.getFirst());
                }
                else {
                    JOptionPane.showMessageDialog(PreviewErrorPanel.this, 
                            GHMessages.PreviewErrorPanel_2, 
                            GHMessages.PreviewErrorPanel_3, 
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        errorDetailsAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.PreviewErrorPanel_4);
        JButton details = new JButton(errorDetailsAction);
        
        add(label, BorderLayout.CENTER);
        add(details, BorderLayout.EAST);
    }
    
    public PairValue<MappingParams, MessageFieldNode> getProblems() {
        return problems;
    }

    public void setProblems(PairValue<MappingParams, MessageFieldNode> problems) {
        this.problems = problems;
        // A null argument clears the field but leaves the label showing its previous text.
        if(problems != null) {
            label.setText(DEFAULT_PROBLEMS_MESSAGE);
            label.setToolTipText("<html><p>" + DEFAULT_PROBLEMS_MESSAGE  +"</p></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    public PairValue<String, Throwable> getError() {
        return error;
    }

    public void setError(PairValue<String, Throwable> error) {
        this.error = error;
        if(error != null) {
            // The throwable's toString wins over the message. For example, ("Timeout", null) shows
            // "Timeout", a null message with no throwable shows an empty label, and any throwable
            // replaces the message entirely.
            String value = error.getFirst() != null ? error.getFirst() : "";  //$NON-NLS-1$
            if(error.getSecond() != null) {
                value = error.getSecond().toString();
                error.getSecond().printStackTrace();
            }
            label.setText(value);
            // The tooltip is HTML, so newlines are turned into BR tags to keep multi-line errors
            // readable.
            label.setToolTipText("<html><p>" + value.replaceAll("\n", "<BR>") +"</p></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
    
    public Color getErrorColor() {
        return errorColor;
    }
}
