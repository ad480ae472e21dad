/*
 * Provides the wizard step that asks for the export location and, on finish, writes the testing
 * archive zip. The zip holds the project root directory, passed through the Zipper exclusion for
 * RSH files, plus a META-INF properties file recording the ID of the selected resource. The
 * component tree comes from the wizard context attribute set by ExportTestingArchiveWizard. A
 * successful run stores the chosen location and name in the user profile, so ExportComponent shows
 * them as defaults next time.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardProcessingException;
import com.talnoro.ghTester.testfactory.ui.componentview.Zipper;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExportLocationWizardPanel extends WizardPanel {
    
    private static final String PROPS_FILE_NAME = GHMessages.ExportLocationWizardPanel_0;
    
    /**
     * Panel id that the wizard's panel provider maps to this class.
     */
    static final String NAME = "export_location";
    
    private final ExportComponent m_component;
    
    ExportLocationWizardPanel() {
        m_component = new ExportComponent();
        X_build();
    }
    
    public boolean canBack() {
        return true;
    }

    public boolean canFinish() {
        return true;
    }
    
    /**
     * Finishing is blocked only while the location directory does not exist; the messages list is
     * not filled.
     */
    @Override
    public boolean validateFinish(List<String> messages) {
        return m_component.isValid();
    }

    public boolean requiresFinishProcessing() {
        return true;
    }
    
    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        // UNKNOWN work because the number of files zipped is not computed in advance.
        monitor.beginTask(null, IProgressMonitor.UNKNOWN);
        
        Zipper zipper = null;
        // Set only after every step has succeeded; the finally block uses it to decide whether the
        // partial zip is deleted.
        boolean exported = false;
        // ".zip" is appended here; ExportComponent's path has no extension.
        File f = new File(m_component.getExportPath() + ".zip"); //$NON-NLS-1$
        try {
            
            zipper = new Zipper(new FileOutputStream(f));
            zipper.addProjectDirectory(X_getProjectRoot(), Zipper.EXCLUDE_RSH_FILES);
            zipper.addMetaInfFile(PROPS_FILE_NAME, "The ID of the selected resource", X_buildProps()); //$NON-NLS-1$
            // Profile values are saved only after the archive content has been added, so a failed
            // export keeps the previous defaults.
            UserProfile.getInstance().setConfigurationValue(ExportTestingArchiveConstants.TESTING_ARCHIVE_EXPORT_LOCATION, m_component.getLocation());
            UserProfile.getInstance().setConfigurationValue(ExportTestingArchiveConstants.TESTING_ARCHIVE_EXPORT_NAME, m_component.getFileName());      
            exported = true;
        } catch(IOException e) {
            Logger.getLogger(ExportLocationWizardPanel.class.getName()).severe(
                    new StringBuilder("Failed to create zip file called ") //$NON-NLS-1$
                            .append(m_component.getFileName())
                            .append(" at location ") //$NON-NLS-1$
                            .append(m_component.getLocation())
                            .toString());

            // Failure is reported by throwing rather than returning false; the finally block still
            // runs first.
            throw new WizardProcessingException(e.getLocalizedMessage(), e);
        } finally {
            try {
                // Closing happens on success and on failure, and a close error is only logged, so
                // it neither masks the original exception nor fails a completed export.
                if(zipper != null) {
                    zipper.close();
                }
            } catch (IOException e) {
                Logger.getLogger(ExportLocationWizardPanel.class.getName()).info("failed to close zipper"); //$NON-NLS-1$
            }
            // Deletes the partial file only when the zipper was created. If opening the output
            // stream itself failed, zipper is null and nothing is deleted.
            if(!exported && zipper != null) {
                f.delete();
            }
            monitor.done();
            
        }
        return true;
    }
    
    private Properties X_buildProps() {
        Properties props = new Properties();
        props.setProperty("resource", X_getSelectionId()); //$NON-NLS-1$
        
        return props;
    }
    
    private File X_getProjectRoot() {
        return X_getComponentTree().getProject().getRoot().getLocation().toFile();
    }
    
    /**
     * Uses the ID of the first node of the tree's current selection.
     */
    private String X_getSelectionId() {
        return ComponentTreeUtils.convertPathToNode(X_getComponentTree().getSelectionPaths()).get(0).getID();
    }
    
    /**
     * The wizard stores the tree under COMPONENT_TREE in its constructor; this panel depends on
     * that attribute being set.
     */
    private ComponentTree X_getComponentTree() {
        return (ComponentTree) getWizardContext().getAttribute(ExportTestingArchiveWizard.COMPONENT_TREE);
    }
    
    private void X_build() {
        setLayout(new BorderLayout());
        
        add(X_buildBannerPanel(), BorderLayout.NORTH);
        add(m_component.getComponent(), BorderLayout.CENTER);
    }
    
    private BannerPanel X_buildBannerPanel() {
        return ExportTestingArchiveUtils.buildBannerPanel(GHMessages.ExportLocationWizardPanel_exportLocation, GHMessages.ExportLocationWizardPanel_selectExportLocation);
    }

}
