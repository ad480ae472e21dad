/*
 * Saves the chart's configuration as a .ccf file in the project, with a JPEG screenshot beside it,
 * and then refreshes the template panel. actionPerformed asks for a location with ProjectSavePane,
 * starting in the ChartTemplates folder, derives both file paths, and wraps the config write in an
 * anonymous ChartWriterDAO. An anonymous AbstractSaveChartJob calls that DAO and then writes the
 * image inside a ProgressDialog; an ERROR result is shown in place of the refresh. Existing files
 * are overwritten without a prompt.
 */
package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.gui.project.ProjectSavePane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.gui.ChartTemplatePanel;
import com.talnoro.ghTester.plotting.io.AbstractChartWriterDAO;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartWriterDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This saves the information about the chart (including its styling information)
 * out to a file.
 */
@SuppressWarnings("serial")
public class SaveTemplateAction
	extends AbstractSaveChartAction {

    public static final String CHART_TEMPLATES_FOLDER = "ChartTemplates"; //$NON-NLS-1$
    private final ChartTemplatePanel m_chartTemplatePanel;

    public SaveTemplateAction(ChartManager chartManager, ChartQueryManager queryManager, ChartingSession chartSession, ChartTemplatePanel chartTemplatePanel) {
        super(chartManager, queryManager, chartSession);
        m_chartTemplatePanel = chartTemplatePanel;
    }

    public void actionPerformed(final ActionEvent evt) {
        try {

            final Project theProject = getChartingSession().getProject();

            // May be null when the project has no such folder; it is only passed to the dialog as
            // the starting location.
            final IResource chartTemplatesDirResource = theProject.getRoot().findMember(CHART_TEMPLATES_FOLDER);

            final ProjectSavePane savePane = new ProjectSavePane(theProject);

            final String[][] filters = {{".ccf", GHMessages.SaveTemplateAction_chartingConf}}; //$NON-NLS-1$

            final int ret = savePane.showDialog(getChartManager().getParentFrame(), GHMessages.SaveTemplateAction_saveTemplate, filters, chartTemplatesDirResource, false);
            if (ret != JFileChooser.APPROVE_OPTION) {
                return;
            }

            final IContainer folder = savePane.getFolder();
            // Joins the name and the chosen extension, e.g. "load" and "ccf" give "load.ccf", and
            // the next line turns that into "load.jpg".
            final String newResourceName = savePane.getName() + '.' + savePane.getSelectedExtension();

            String newImageResourceName = newResourceName.replace(".ccf", ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$

            String fullPath = null;
            String imagePath = null;

            // With a parent, the path is the folder's project-relative path plus the name, e.g.
            // "ChartTemplates/load.ccf"; otherwise the bare name is used.
            if(folder.getParent() != null) {
                fullPath = folder.getProjectRelativePath().append(newResourceName).toString();
                imagePath = fullPath.replace(".ccf", ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                fullPath = newResourceName;
                imagePath = fullPath.replace(".ccf", ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Both file handles are resolved before the job starts, so the job only writes
            // contents.
            final IFile chartConfig = X_getResource(theProject, fullPath, folder, newResourceName);
            final IFile imageResource = X_getResource(theProject, imagePath, folder, newImageResourceName);

            // Ignores all three persist arguments and always writes the bytes of
            // saveState().saveToBytes() to the config file, wrapping any failure in
            // ChartIOException.
            final ChartWriterDAO dao = new AbstractChartWriterDAO(getChartManager()) {
                @Override
                public void persist(final boolean overWrite, final String chartTitle, final Object executionId) throws ChartIOException {
                    try {
                        X_createOrReplaceContents(chartConfig, new ByteArrayInputStream(saveState().saveToBytes()));
                    } catch (final Exception e) {
                        throw new ChartIOException(e);
                    }
                }
            };

            final Job monitorable = new AbstractSaveChartJob(GHMessages.SaveTemplateAction_saveChart, getChartManager(), getQueryManager(), dao) {

                @Override
                protected void persistSpecific() throws ChartIOException {
                    // The config file is written first, so a failure here ends the job before the
                    // screenshot is taken.
                    getChartWriterDAO().persist(true, "", null); //$NON-NLS-1$

                    final BufferedImage image = getChartManager().takeScreenShot(ChartManager.getMainChartName(), 0, 0);

                    try {
                        final ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // The image is encoded into memory first, so the project file is touched
                        // only after encoding has finished.
                        ImageIO.write(image, "jpg", os); //$NON-NLS-1$

                        X_createOrReplaceContents(imageResource, new ByteArrayInputStream(os.toByteArray()));

                    } catch (final Exception e) {
                        throw new ChartIOException(MessageFormat.format(GHMessages.SaveTemplateAction_failedWriteImage , e));
                    }
                }
            };

            final ProgressDialog dialog = new ProgressDialog(m_chartTemplatePanel, new JobInfo(GHMessages.SaveTemplateAction_SavingChartDetailsTitle, GHMessages.SaveTemplateAction_SavingChartDetailsBody, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$

            dialog.disableCancel();
            // With cancel disabled, invokeAndWait blocks until the job is done, so its result can
            // be read next.
            dialog.invokeAndWait(monitorable);

            if (monitorable.getResult().getSeverity() == IStatus.ERROR){
                showException(monitorable.getResult().getException());
                return;
            }

            // Refresh the chart template folder
            m_chartTemplatePanel.refreshTemplates();
        } catch(final CoreException e) {
            // A CoreException raised outside the job, such as from the resource lookups, is shown,
            // and the template list is not refreshed.
            showException(e);
        }
    }

    /**
     * Returns the existing resource at the project-relative path, cast to IFile, or else a handle
     * for name inside container, which need not exist on disk yet.
     */
    private IFile X_getResource(final Project project, final String path, final IContainer container, final String name) throws CoreException {
        final IResource resource = project.getRoot().findMember(path);

        if(resource == null) {
            return container.getFile(new Path(name));
        }

        return (IFile)resource;
    }

    private void showException(final Throwable e) {
        GeneralGUIUtils.showError(e.getMessage(), null);
    }

    /**
     * An existing file gets new contents with force set and no local history kept; a missing one
     * is created without force.
     */
    private static void X_createOrReplaceContents(final IFile file, final InputStream source) throws CoreException {
        if(file.exists()) {
            file.setContents(source, true, false, null);
        } else {
            file.create(source, false, null);
        }
    }
}
