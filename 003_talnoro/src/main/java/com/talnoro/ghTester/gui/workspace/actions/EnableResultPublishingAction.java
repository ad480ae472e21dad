/*
 * Toolbar toggle that shows and edits the project definition's flag for turning off all result
 * publishing. The constructor reads the ResultPublishers and checks the action when publishing is
 * not disabled, or when no publishers object exists. Each run stores the inverse of the checked
 * state as the disable flag and marks the definition changed. X_setChecked keeps the tooltip in
 * step with the checked state and changes the checked state itself only when asked.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class EnableResultPublishingAction extends Action {
    private static final String ID = "com.talnoro.ghtester.gui.workspace.disableresultpublishingaction";
    private static final String LABEL = GHMessages.EnableResultPublishingAction_disableResult;
    private static final String PATH = "com/talnoro/ghTester/images/resultPublisher16.png";
    private static final String ENABLE_DESCRIPTION = GHMessages.EnableResultPublishingAction_resultPublishingDisabled;
    private static final String DISABLE_DESCRIPTION = GHMessages.EnableResultPublishingAction_resultPublishingEnabled;

    private final Project m_project;

    /**
     * Constructs a new <code>EnableResultPublishingAction</code>. 
     * 
     * @param workspace
     *            the workspace in which this action is contributed. This cannot be
     *            <code>null</code>.
     */
    public EnableResultPublishingAction(GHTesterWorkspace workspace) {
        this.m_project = workspace.getProject();

        this.setId(ID);
        this.setText(LABEL);
        this.setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        ResultPublishers resultPublishers = this.m_project.getProjectDefinition().getResultPublishers();
        if ( resultPublishers != null ) {
            // Passes true so the checked state is set as well as the tooltip; checked means
            // publishing is active.
            this.X_setChecked(true, !resultPublishers.isDisableAllPublishing());
        } else {
            // With no ResultPublishers object the action starts checked, showing publishing as
            // enabled.
            this.X_setChecked(true, true);
        }
        
        this.setEnabled(true);
        this.setGuideAccessibleName("disableresultpublishing");
    }

    /**
     * Returns the fixed style value 2 no matter what; the constructor makes no setStyle call.
     */
    public int getStyle() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        runWithEvent(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runWithEvent(ActionEvent event) {
        // Passes false, so only the tooltip is brought in line with the current checked state and
        // the checked state is left as it is.
        this.X_setChecked(false, this.isChecked());
        ResultPublishers resultPublishers = this.m_project.getProjectDefinition().getResultPublishers();
        if ( resultPublishers != null ) {
            // Checked means publishing on, so the stored flag is the inverse: checked true stores
            // disableAllPublishing false.
            resultPublishers.setDisableAllPublishing(!this.isChecked());
            // Done only when publishers exist; with none, a run changes the tooltip but stores
            // nothing.
            this.m_project.getProjectDefinition().setHasChanged(true);
        }
    }

    /**
     * effectComponent false updates the tooltip alone.
     */
    private void X_setChecked(boolean effectComponent, boolean isChecked) {
        this.setToolTipText(isChecked ? DISABLE_DESCRIPTION : ENABLE_DESCRIPTION);
        if (effectComponent) {
            this.setChecked(isChecked);
        }
    }
}
