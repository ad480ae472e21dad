package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This is a dialog that enables the editing of response times
 */
public class ResponseTimesDialog extends GHGenericDialog {


    private SleepActionPanel   m_rtPanel;

    /** Has a clear been requested? */
    private boolean            m_cleared      = false;

    private final String m_title;

    /**
     * Construct the response times dialog.
     * 
     * @param parent
     *            the parent component
     * @param project 
     * @param input 
     * @param tds 
     * @param title the title of the dialog
     */
    public ResponseTimesDialog(Component parent, Project project, IAdaptable input, TagDataStore tds, String title) {
        this(parent, project, input, tds, title, false);
    }

    /**
     * Construct the response times dialog.
     *
     * @param parent
     *            the parent component
     * @param project 
     * @param input 
     * @param tds 
     * @param title the title of the dialog
     * @param withClear true if the dialog should have a clear button
     */
    public ResponseTimesDialog(Component parent, Project project, IAdaptable input, TagDataStore tds, String title, boolean withClear) {
        super(JOptionPane.getFrameForComponent(parent),
                title, OK_CANCEL, true);
        m_title=title;
        // init runs before build(), which reads m_rtPanel, so an override of init must assign
        // m_rtPanel. It is called from the constructor, so a subclass's own field initialisers
        // have not run yet.
        init(parent, project, input, tds);

        add(createBanner(),BorderLayout.NORTH);
        add(build(),BorderLayout.CENTER);

        if (withClear){
        	X_addClearButton();
        }

        // Pack first, then raise the floor, so a small packed size is never shown below 400 x 200.
        pack();
        setMinimumSize(new Dimension(400, 200));
    }


    /**
     * Override to perform some initialisation.
     *
     * @param parent
     *            the parent component
     * @param project 
     * @param input 
     * @param tds 
     */
    protected void init(Component parent, Project project, IAdaptable input, TagDataStore tds) {
        m_rtPanel = new SleepActionPanel(null, false, tds);
    }


    protected JComponent build() {
        m_rtPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.ResponseTimesDialog_overrideRes));
        return m_rtPanel;
    }

    protected Component createBanner() {
    	BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
    	b.title(m_title);
    	b.text(GHMessages.ResponseTimesDialog_enterValues);
    	return b.build();
	}


    /**
     * Indicate that a clear has been requested
     *
     * @param cleared  true if a clear has been requested
     */
    protected void setCleared(boolean cleared) {
        m_cleared = cleared;
    }

    /**
     * Set the properties that should be displayed in this dialog
     * @param rtProps
     */
    final public void setProperties(SleepActionProperties rtProps) {
        m_rtPanel.setProperties(rtProps);
    }

    /**
     * Get the properties for this dialog
     * 
     * @return the properties
     */
    final public SleepActionProperties getProperties() {
        // Editors in the panel are saved first, so the returned properties hold the user's latest
        // edits rather than the values last set.
        m_rtPanel.save();
        return m_rtPanel.getProperties();
    }

    /**
     * Determine if a clear was requested
     *
     * @return true if the user requested a clear
     */
    public boolean isCleared() {
        return m_cleared;
    }

    private void X_addClearButton() {
        JButton clearButton = new JButton(GHMessages.ResponseTimesDialog_clear);
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is set before dispose so that a caller checking isCleared() after the
                // dialog closes sees true.
                setCleared(true);
                dispose();
            }
        });
        getDialogButtonPanel().addToRightSide(clearButton);
    }

}
