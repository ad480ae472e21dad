package com.talnoro.ghTester.gui.wizards.clone;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.wizards.WizardPanelConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.stringparser.RegExStringParser;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Walks a user through the cloning of a project.
 */
public class CloneProjectWizard extends Wizard implements WizardListener {
    /**
     * Set by the listener callbacks below; getConnectionProfile skips the clone when it is true.
     */
    private boolean m_cancelled = false;

    /**
     * @param source the project the user is attempting to clone.
     */
    public CloneProjectWizard( ConnectionProfile source ) {
        // Set the base path according to the last folder a project was opened.
        String directory = UserProfile.getInstance().getLastFolderOpened();
        // These defaults are set before start so the first panel sees them. PATH and
        // ORIGINAL_DIRECTORY both begin as the last folder opened. DOMAIN is not seeded here.
        WizardContext wc = getWizardContext();
        wc.setAttribute( "NAME", "Cloned Project" ); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute( "OWNER", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute( "COMMENTS", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute( WizardPanelConstants.PATH, directory );
        wc.setAttribute( WizardPanelConstants.ORIGINAL_DIRECTORY, directory );
        // Registered before start so that finish or cancel is recorded on this instance.
        addWizardListener(this);
        start(new SourcePanel( source ) );
    }

    /**
     * Load this project from here.
     *
     * @return the original directory path.
     */
    public String getOriginalDirectory() {
        return (String) getWizardContext().getAttribute(WizardPanelConstants.ORIGINAL_DIRECTORY);
    }

    /**
     * Load this project definition file from here.
     *
     * @return the file path for this project's original project file.
     */
    public String getOriginalProjectFile() {
        // Not seeded by the constructor, so a panel must set it before the clone job loads it.
        return (String) getWizardContext().getAttribute( WizardPanelConstants.ORIGINAL_PROJECT_FILE );
    }

    /**
     * Clone the project into this folder.
     */
    public File getTargetDirectory() {
        // PATH must hold a non-null string, because new File(null) throws NullPointerException.
        return new File((String) getWizardContext().getAttribute(WizardPanelConstants.PATH));
    }

    /**
     * This will be the name of the cloned project.
     */
    public String getProjectName() {
        return (String) getWizardContext().getAttribute( "NAME" ); //$NON-NLS-1$
    }

    /**
     * This will be the owner of the cloned project.
     */
    public String getProjectOwner() {
        return (String) getWizardContext().getAttribute( "OWNER" ); //$NON-NLS-1$
    }

    /**
     * @return the domain of this project.
     */
    public String getProjectDomain() {
        return (String) getWizardContext().getAttribute( "DOMAIN" ); //$NON-NLS-1$
    }

    /**
     * This will be the comments of the cloned project.
     */
    public String getProjectComments() {
        return (String) getWizardContext().getAttribute( "COMMENTS" ); //$NON-NLS-1$
    }

    // WizardListener
    public void wizardFinished(Wizard wizard) {
        // Reset on finish, so a cancel followed by a finish still clones.
        m_cancelled = false;
    }

    public void wizardCancelled(Wizard wizard) {
        m_cancelled = true;
    }

    public void wizardPanelChanged(Wizard wizard) {
    	// Don't currently care.
    }


    private boolean wasCancelled() {
    	return m_cancelled;
    }

    /**
     * Returns null when the wizard was cancelled or when the job result is anything but OK_STATUS,
     * whether cancelled or failed. The holder is read only after invokeAndWait returns.
     */
    public ConnectionProfile getConnectionProfile() {
        if (!wasCancelled()) {
    		Holder<ConnectionProfile> item = new Holder<ConnectionProfile>();
        	ProgressDialog dialog = new ProgressDialog( null, new JobInfo(GHMessages.CloneProjectWizard_cloningProj, GHMessages.CloneProjectWizard_pleasewaitWhilstSource, null ) );
        	CloneProjectJob job = new CloneProjectJob(item);
			dialog.invokeAndWait( job ) ;
			// Compared by reference, which works because run returns the OK_STATUS constant
			// itself.
			if ( job.getResult() == Status.OK_STATUS ) {
				return item.value;
			}
        }
    	return null;
    }

    /**
     * Copies the original project into the target directory and writes a new project definition.
     */
    private class CloneProjectJob extends org.eclipse.core.runtime.jobs.Job {

		/**
		 * The job fills this slot on success, and the caller reads it once the job has ended.
		 */
		private final Holder<? super ConnectionProfile> m_profile;

    	public CloneProjectJob( Holder<? super ConnectionProfile> profile ) {
    		super("Copying"); //$NON-NLS-1$
    		this.m_profile = profile;
    	}

    	@Override
    	protected IStatus run(IProgressMonitor monitor) {
        	monitor.beginTask(GHMessages.CloneProjectWizard_cloneProj, IProgressMonitor.UNKNOWN);
    		try {
    	        // Copy the project, skipping SVN/CVS metadata and the project definition file.
    	        final String sourceDirectoryPath = getOriginalDirectory();
    	        File sourceDirectory = new File(sourceDirectoryPath);
    	        // Creates the target and any missing parents before anything is copied into it.
    	        getTargetDirectory().mkdirs();
    	        // pattern to skip SVN/CVS files
    	        final RegExStringParser.ExecutableRegularExpression scmIgnoreRegex = RegExStringParser.createExecutableWithNoExceptions("^.*\\.(([sS][vV][nN])|([cC][vV][sS])).*$"); //$NON-NLS-1$
				FileUtilities.copyFiles(monitor, sourceDirectory, getTargetDirectory(), new FileFilter() {
					public boolean accept(File pathname) {
						boolean accept = false;
						if ( !scmIgnoreRegex.match(pathname.getName()) ) {
							// Don't copy SCM data or the original project definition.
							accept = !ProjectDefinition.isProjectFile(pathname);
						}
						return accept;
					}});

				// Built from the original definition file, not the copy, because the filter above
				// kept project files out of the target.
				ProjectDefinition projectDefinition = createProjectDefinition();

				// Write the new project definition file.
				File clonedProjectFile = createNewProjectFile(projectDefinition);

				// Filled before the .project update and the cancel check. On cancel the holder
				// still has a value, but the caller ignores it because the status is not OK.
				m_profile.value = new ConnectionProfile( clonedProjectFile.getParentFile().getAbsolutePath(), getProjectName(), projectDefinition.getUUID(), null );

				updateDotProjectFile(clonedProjectFile.getParentFile(),
						projectDefinition);

    			// Cancellation is checked only once, after all the work. The whole target
    			// directory is then deleted, including anything it held before the copy.
    			if (monitor.isCanceled()) {
    				monitor.subTask(GHMessages.CloneProjectWizard_removingClonedProj);
    				FileUtilities.deleteDirectoryAndContents(getTargetDirectory());
    				return Status.CANCEL_STATUS;
    			}

    			return Status.OK_STATUS;
    		} catch (Exception e) {
    			Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.SEVERE, null, e );
    			return new Status(Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e); //$NON-NLS-1$
    		} finally {
    			// Runs on success, cancel and error alike.
    			monitor.done();
    		}
    	}

		/**
		 * Called with the cloned directory. Every failure here is logged rather than thrown, so
		 * the clone still succeeds with an unrenamed .project.
		 */
		private void updateDotProjectFile(File sourceDirectory,
				ProjectDefinition projectDefinition) {

			File dotProjFile = new File( sourceDirectory, ".project" ); //$NON-NLS-1$
			if ( dotProjFile.exists() && dotProjFile.canWrite() ) {
				// Update the project name
				try {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities or DTDs.
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					// A parser that does not support one of these features makes setFeature throw
					// ParserConfigurationException. That exception is caught below, and the rename
					// is skipped.
					docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
					docBuilderFactory.setExpandEntityReferences(false);
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					Document doc = docBuilder.parse( dotProjFile );
					Element root = doc.getDocumentElement();
					if ( root != null ) {
						// Find the name children of the root element.
						boolean changed = false;
						// getElementsByTagName searches the whole document, so the parent check
						// limits renaming to direct children of the root. Nested name elements
						// keep their values. If there are several direct children, all are
						// overwritten.
						NodeList nList = doc.getElementsByTagName("name"); //$NON-NLS-1$
						for (int i = 0; i < nList.getLength(); i++) {
							Node node = nList.item(i);
							if (node.getNodeType() == Element.ELEMENT_NODE) {
								if (node.getParentNode() == root) {
									node.setTextContent(projectDefinition.getName());
									changed = true;
								}
							}
						}
						if ( !changed ) {
							// The name has not been provided, so add it to the project definition.
							Element nameElement = doc.createElement("name"); //$NON-NLS-1$
							nameElement.appendChild(doc.createTextNode(projectDefinition.getName()));
							root.appendChild(nameElement);
						}
						// The file is rewritten whether an existing name was replaced or a new one
						// was appended.
						saveDotProjectFile(dotProjFile, doc);
					} else {
						Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.WARNING, "The '.project' file has no root element." ); //$NON-NLS-1$
					}
				} catch (ParserConfigurationException e) {
					Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.WARNING, "A problem occurred parsing the '.project' file.", e ); //$NON-NLS-1$
				} catch (SAXException e) {
					Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.WARNING, "A problem occurred parsing the '.project' file.", e ); //$NON-NLS-1$
				} catch (IOException e) {
					Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.WARNING, "A problem occurred reading the '.project' file.", e ); //$NON-NLS-1$
				}
			} else {
				Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.WARNING, "Could not locate or write to the '.project' file in " + sourceDirectory.getAbsolutePath() ); //$NON-NLS-1$
			}
		}

		/**
		 * @param file file to be overwritten.
		 * @param doc document to be written into the file.
		 */
		private void saveDotProjectFile(File file, Document doc) {
			try {
				// write the content into the .project file.
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(file);
				transformer.transform(source, result);
			} catch (TransformerException e) {
				Logger.getLogger( CloneProjectWizard.class.getName() ).log( Level.WARNING, "A problem occurred saving changes to the '.project' file.", e ); //$NON-NLS-1$
			}
		}

		/**
		 * @return a project definition in memory.
		 * @throws GHException if the original project file cannot be loaded.
		 */
		private ProjectDefinition createProjectDefinition() throws GHException {

			// Clone the projectDefinition metadata and overwrite the new metadata.
			SimpleXMLConfig existing = new SimpleXMLConfig();
			// A load failure throws GHException, which run turns into an ERROR status.
			existing.loadFromFile( getOriginalProjectFile() );

			// Remove existing UUID
			existing.set( "uuid", ( String ) null ); //$NON-NLS-1$

			// The loaded values overlay a fresh definition. The wizard's name, domain, owner and
			// comments are set afterwards, so they replace the copied ones.
			ProjectDefinition projectDefinition = ProjectDefinition.createNew();
			projectDefinition.load( existing );
			// Ensure the name is correct.
			projectDefinition.setName( getProjectName() );
			projectDefinition.setDomain( getProjectDomain() );
			projectDefinition.setOwner(getProjectOwner());
			projectDefinition.setComments(getProjectComments());

			// Regenerate the metadata now the UUID has been cleared.
			projectDefinition.regenerateMetadata();
			return projectDefinition;
		}

		/**
		 * Writes the project definition to a .ghp file in the target directory.
		 *
		 * @param projectDefinition definition object to be created on disk.
		 * @return the file of the project definition on disk.
		 * @throws IOException if a problem occurs creating the file.
		 */
		private File createNewProjectFile(ProjectDefinition projectDefinition)
				throws IOException {

			SimpleXMLConfig replacement = new SimpleXMLConfig();
			projectDefinition.save( replacement );
			String projectName = getProjectName();
			// The project name is used unchanged as the file name: "Cloned Project" becomes
			// "Cloned Project.ghp" in the target directory.
			File clonedProjectFile = new File(getTargetDirectory(), projectName + ".ghp"); //$NON-NLS-1$
			replacement.saveToFile(clonedProjectFile.getAbsolutePath());
			return clonedProjectFile;
		}
    }
}
