/*
 * Wizard page that hosts the project details form, enables its buttons from the form's contents,
 * and hands the entered values on through the wizard context. It listens for the form's NAME and
 * PATH events to refresh the buttons, and fills the form from context attributes in
 * loadWizardContext. validateNext checks the form, sets the default project parent directory, and
 * writes the four values back under the ProjectDetails keys. Finishing runs the same validation,
 * then creates the project and stores the resulting connection profile in the context.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.licence.Product;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectDetailsWizardPanel extends WizardPanel implements PropertyChangeListener {
	private final ProjectDetails	details	= new ProjectDetails();

	public ProjectDetailsWizardPanel() {
		super();
		setLayout( new BorderLayout() );
		BannerPanel.BannerBuilder banner = new BannerPanel.BannerBuilder();
		
		banner.title(GHMessages.ProjectDetailsWizardPanel_newRITProjectdetails);
		if(Product.getProduct().startedFromContainer()){
			banner.text(GHMessages.Containerd_ProjectDetailsWizardPanel_enterYourDetailsToCreateRIT);
		}else{
			banner.text(GHMessages.ProjectDetailsWizardPanel_enterYourDetailsToCreateRIT);
		}

		banner.icon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/RIT_16.png" ) );
		add( banner.build(), BorderLayout.NORTH );

		add( details.getComponent(), BorderLayout.CENTER );

		PropertyChangeSupport changeSupport = details.getPropertyChangeSupport();
		// Registered once in the constructor; from then on every name or path edit reaches
		// propertyChange.
		changeSupport.addPropertyChangeListener( this );
	}

	@Override
	public boolean canFinish() {
		// Only emptiness is checked here. The full checks, including the disk prompt, wait for
		// validateFinish.
		if( StringUtils.isBlankOrNull( details.getName() ) || StringUtils.isBlankOrNull( details.getPath() ) ) {
			return false;
		}

		return true;
	}

	@Override
	public boolean hasNext() {
		// Inside the container this page has no next page, so finishing is the only way forward.
		if (Product.getProduct().startedFromContainer()) {
			return false;
		} else if (StringUtils.isBlankOrNull(details.getName()) || StringUtils.isBlankOrNull(details.getPath())) {
			return false;
		}
		return true;
	}

	@Override
	public void loadWizardContext(WizardContext context) {

		// The name is applied before the path because setName rewrites the path field with a
		// suggestion; a stored PATH then overrides that suggestion.
		String name = (String)context.getAttribute( ProjectDetails.NAME );
		if( isntBlank( name ) ) {
			details.setName( name );
		}

		String owner = (String)context.getAttribute( ProjectDetails.OWNER );
		if( isntBlank( owner ) ) {
			details.setOwner( owner );
		}

		String comments = (String)context.getAttribute( ProjectDetails.COMMENTS );
		if( isntBlank( comments ) ) {
			details.setComments( comments );
		}

		String directory = (String)context.getAttribute( ProjectDetails.PATH );
		if( isntBlank( directory ) ) {
			details.setPath( directory );
		}
	}

	/**
	 * Only null and the empty string count as blank here, so a value made of spaces is still
	 * copied into the form.
	 */
	private boolean isntBlank( String value ) {
		if (value == null || value.equals("")) { //$NON-NLS-1$
			return false;
		}

		return true;
	}

	@Override
	public WizardPanel next() {
		// The next page is created by the wizard's panel provider under the key DB_PANEL.
		return getWizardContext().getWizardPanelProvider().createNewPanel( "DB_PANEL" ); //$NON-NLS-1$
	}

	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		monitor.beginTask( null, IProgressMonitor.UNKNOWN );
		// The profile is stored even when it is null; the finish succeeds only for a non-null
		// profile.
		ConnectionProfile createNewProject = NewProjectWizard.createNewProject(this, getWizardContext());
		getWizardContext().setAttribute("PROJECT_CONNECTION_PROFILE", createNewProject); //$NON-NLS-1$
		if (createNewProject != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> list) {
		// Finishing checks and stores exactly what moving to the next page would.
		return validateNext(list);
	}

	@Override
	public boolean validateNext(List<String> list) {
		// Check the input.
		if(!details.isValid(list)){
			// Details are invalid so finish here (errors are dealt with and
			// user feedback given via a List<String>)
			return false;
		}
		
		// If it started from the container and contains a defined property for container.fs.root then
		// set the default project parent directory to be the value of the property.
		if (Product.getProduct().startedFromContainer() && !StringUtils.isBlankOrNull(System.getProperty("container.fs.root"))) { //$NON-NLS-1$ 
			// Sets the parent directory that later suggestions start from. This is the container
			// root when one is configured, and otherwise the parent of the chosen project folder,
			// for example /work for /work/proj.
			Projects.setDefaultProjectParentDirectory( new File( System.getProperty("container.fs.root")) );
		} else {
			Projects.setDefaultProjectParentDirectory(new File(details.getPath()).getParentFile());
		}
				
		WizardContext context = getWizardContext();
		// loadWizardContext reads back these same four keys.
		context.setAttribute(ProjectDetails.NAME, details.getName());
		context.setAttribute(ProjectDetails.OWNER, details.getOwner());
		context.setAttribute(ProjectDetails.COMMENTS, details.getComments());
		context.setAttribute(ProjectDetails.PATH, details.getPath());
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// update the buttons if the name/path change
		String propName = evt.getPropertyName();
		// A NAME or PATH change may flip canFinish or hasNext, so the wizard's button mediator is
		// asked to refresh the buttons.
		if( ProjectDetails.NAME.equals( propName ) || ProjectDetails.PATH.equals( propName ) ) {

			getButtonMeditator().updateButtons();
		}
	}
}
