/*
 * Loads chart template descriptions from two places and keeps them as ChartTemplateDetails maps.
 * Installed templates come from the .ccf files in the install directory and are keyed by absolute
 * path. Project templates come from the project's ChartTemplates folder, which is created if
 * absent, and are keyed by file name. Each .ccf is parsed by ChartInfoReader for its title and
 * description and paired with a preview named like the template with .jpg. loadTemplates runs from
 * the constructor and can be rerun; it ends by notifying registered listeners, and instance
 * methods that touch the maps or the listener list synchronize on the manager.
 */
package com.talnoro.ghTester.plotting.util.resources;

import com.talnoro.ghTester.plotting.gui.model.ChartTemplateDetails;
import com.talnoro.ghTester.plotting.io.ChartInfoReader;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Reads in and maintains all charting resources for a project.
 */
public class ChartingResourceManager {

    private final Logger                          log                          = Logger.getLogger("com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager");
    /**
     * Project templates keyed by file name such as "trend.ccf"; emptied and refilled by each
     * loadTemplates.
     */
    private final Map<String, ChartTemplateDetails>             m_templatesDetails           = new HashMap<String, ChartTemplateDetails>();
    /**
     * Installed templates keyed by absolute path; cleanTemplates leaves this map alone, so a
     * reload overwrites entries with the same path.
     */
    private final Map<String, ChartTemplateDetails>             m_defaultTemplatesDetails    = new HashMap<String, ChartTemplateDetails>();
    /**
     * Kept in registration order; nothing stops one listener being added twice, in which case it
     * is notified twice.
     */
    private final List<ChartingResourceManagerListener> m_templateListeners         = new ArrayList<ChartingResourceManagerListener>();
    /**
     * Set only in the constructor, to either the existing member or a newly made folder handle.
     */
    private IContainer                            m_templateFolder;

    /**
     * Creates and sets up the chart resouce manager for this project; the
     * charting resources will be loaded from the correct places.
     *
     * @param project
     *            The project that this charting resources manager will be
     *            managing information for.
     */
    public ChartingResourceManager(Project project) {
        IContainer root = project.getRoot();
        IResource templateFolder = root.findMember("ChartTemplates");
        if (templateFolder == null) {
            // getFolder only makes a handle; create with force false and local true makes the
            // folder on disk.
            IFolder folder = root.getFolder(new Path("ChartTemplates"));
            //we need to create the folder
            try {
                folder.create(false, true, null);
            } catch (CoreException e) {
                // The handle is kept even when creation fails; members() on it then throws
                // CoreException, which loadTemplates logs.
                Logger.getLogger(ChartingResourceManager.class.getName()).log(Level.WARNING, null, e);
            }
            m_templateFolder = folder;
        } else {
            //we have discovered the projects own template folder
            m_templateFolder = (IContainer) templateFolder;
        }

        // No listener can be registered yet, so this first load's notification reaches nobody.
        loadTemplates();
    }

    public synchronized void addChartResourceListener(ChartingResourceManagerListener listener) {
        m_templateListeners.add(listener);
    }

    public synchronized void cleanTemplates() {
        m_templatesDetails.clear();
    }

    public synchronized void fireTemplatesModified() {
        // Iterates while holding the lock; a listener that adds or removes listeners from
        // templatesModified changes the list mid-iteration and causes
        // ConcurrentModificationException.
        for (ChartingResourceManagerListener listener : m_templateListeners) {
            if (listener != null) {
                listener.templatesModified();
            }
        }
    }

    public synchronized Map<String, ChartTemplateDetails> getTemplateDetails() {
        // A read-only view of the live map, so holders see later reloads.
        return Collections.unmodifiableMap(m_templatesDetails);
    }

    public synchronized Map<String, ChartTemplateDetails> getDefaultTemplateDetails() {
        return Collections.unmodifiableMap(m_defaultTemplatesDetails);
    }

    /**
     * Revokes knowledge of the current template list, reloading the
     * information
     */
    public synchronized void loadTemplates() {
        // Order matters: clear project entries, load installed ones, read the project folder, and
        // only then notify.
        cleanTemplates();

        // Firstly, read in default templates
        X_loadDefaultTemplates();

        // Secondly, read in current project templates
        if (m_templateFolder != null) {
            try {
                for (IResource resource : m_templateFolder.members()) {
                    // The suffix test is case-sensitive here and folders are skipped.
                    if (resource.getName().endsWith(".ccf") && (resource instanceof IFile)) {

                        ChartInfoReader infoReader = new ChartInfoReader();
                        InputStream source = ((IFile) resource).getContents();
                        try {
                            infoReader.load(source, resource.getName());
                        } catch (GHException e) {
                            log.fine("Template file: " + resource.getName() + " bad - skipping");
                            // The finally block still closes the stream before the loop moves on.
                            continue;
                        } finally {
                            try {
                                source.close();
                            } catch (IOException e) {
                                Logger.getLogger(ChartingResourceManager.class.getName()).log(Level.SEVERE, null, e);
                            }
                        }
                        // now build up the ChartTemplateDetails that will be used for
                        // display
                        ChartTemplateDetails details = new ChartTemplateDetails(infoReader.getTitle(), infoReader.getDescription(), resource.getName(),
                                X_getPreviewResource(resource));
                        // A later file with the same name replaces an earlier entry.
                        m_templatesDetails.put(resource.getName(), details);
                    }
                }
            } catch (CoreException e) {
                // A CoreException from members() or getContents() ends the loop early, leaving the
                // project map partly filled.
                Logger.getLogger(ChartingResourceManager.class.getName()).log(Level.WARNING, null, e);
            }
        } else {
            Logger.getLogger(ChartingResourceManager.class.getName()).log(Level.SEVERE,
                    "Unable to load templates as 'ChartTemplates' folder is not present / can't be created.");
        }
        // Listeners are told even when loading failed or found nothing.
        fireTemplatesModified();
    }

    /**
     * Default chart template files.
     *
     * @return The ".ccf" files in the installed chart templates directory.
     */
    public static File[] getDefaultChartTemplateFiles() {
        // listFiles returns null when the directory is missing or unreadable, so callers must
        // check.
        File root = InstallLocation.getChartTemplatesDirectory();
        return root.listFiles(new FileFilter(){
            @Override
            public boolean accept(File pathname) {
                // Lowercasing first means "Trend.CCF" is accepted as well as "trend.ccf".
                return pathname.getName().toLowerCase().endsWith(".ccf");
            }});
    }

    /**
     * Files that cannot be opened or parsed are logged at fine level and skipped.
     */
    private void X_loadDefaultTemplates() {
        File[] templateFiles = getDefaultChartTemplateFiles();

        if (templateFiles != null) {
            for (File file : templateFiles) {
                String fileName = file.getName();
                ChartInfoReader infoReader = new ChartInfoReader();
                // Starts as null so the finally block can tell whether the stream was opened.
                FileInputStream source = null;
                try {
                    source = new FileInputStream(file);
                    infoReader.load(source, fileName);
                } catch (GHException e) {
                    log.fine("Template file: " + fileName + " bad - skipping");
                    continue;
                } catch (FileNotFoundException e) {
                    log.fine("Template file: " + fileName + " file not found in " + file);
                    continue;
                } finally {
                    try {
                        if (source != null) {
                            source.close();
                        }
                    } catch (IOException e) {
                        Logger.getLogger(ChartingResourceManager.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
                // "trend.ccf" gives "trend.jpg"; the preview file is not checked for existence.
                String previewFileName = fileName.replace(".ccf", ".jpg");
                // now build up the ChartTemplateDetails that will be used for
                // display
                ChartTemplateDetails details = new ChartTemplateDetails(infoReader.getTitle(), infoReader.getDescription(), file.getAbsolutePath(), new File(
                        InstallLocation.getChartTemplatesDirectory(), previewFileName));
                m_defaultTemplatesDetails.put(file.getAbsolutePath(), details);
            }
        }
    }

    private IFile X_getPreviewResource(IResource templateResource) {
        String previewResourceName = templateResource.getName().replace(".ccf", ".jpg");
        return (IFile) templateResource.getParent().findMember(previewResourceName);
    }

    /**
     * List.remove drops only the first equal entry.
     */
    public synchronized void removeChartResourceListener(ChartingResourceManagerListener listener) {
        m_templateListeners.remove(listener);
    }

}
