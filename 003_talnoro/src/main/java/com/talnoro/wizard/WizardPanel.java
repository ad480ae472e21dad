package com.talnoro.wizard;

import java.util.List;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;

/**
 * A page of a {@link Wizard}. The wizard hands it the shared context as it joins
 * (initialiseFromWizardContext), and again each time it is shown (loadWizardContext, then
 * display). Back asks canBack and validateBack. Next asks validateNext, then panelCompleted, then process when requiresProcessing,
 * and moves to next(); Finish asks canFinish and validateFinish, then processFinish. The
 * defaults describe a page that can go on and validates everything.
 */
public abstract class WizardPanel extends JPanel implements GuideAccessibleContainer {

	private static final long serialVersionUID = 1L;

	/** The context shared by the pages, set as the page joins its wizard. */
	protected WizardContext wizardContext;
	private WizardButtonMeditator m_buttonMeditator;

	protected WizardPanel() {
	}

	/** A page that reads the shared context as it is built. */
	protected WizardPanel(final WizardContext wizardContext) {
		this.wizardContext = wizardContext;
	}

	public WizardContext getWizardContext() {
		return wizardContext;
	}

	public void setWizardContext(final WizardContext wizardContext) {
		this.wizardContext = wizardContext;
	}

	/** @return what the page tells when its buttons need to be enabled again */
	public WizardButtonMeditator getButtonMeditator() {
		return m_buttonMeditator;
	}

	public void setButtonMeditator(final WizardButtonMeditator buttonMeditator) {
		m_buttonMeditator = buttonMeditator;
	}

	/** Called once, when the page joins the wizard. */
	public void initialiseFromWizardContext(final WizardContext context) {
	}

	/** Called each time the page is shown, before display. */
	public void loadWizardContext(final WizardContext context) {
	}

	/** Called each time the page is shown. */
	public void display() {
	}

	public boolean hasNext() {
		return true;
	}

	/** @param errors receives the reasons why the wizard cannot go on */
	public boolean validateNext(final List<String> errors) {
		return true;
	}

	/** Called when Next has been validated, before the processing and the next page. */
	protected void panelCompleted() {
	}

	public boolean requiresProcessing() {
		return false;
	}

	/** The work of Next, run with a progress dialog when requiresProcessing. */
	public void process(final IProgressMonitor monitor) {
	}

	/** @return the page that follows, or null for none */
	public WizardPanel next() {
		return null;
	}

	/** @return whether the user may go back from this page */
	public boolean canBack() {
		return true;
	}

	/** @param errors receives the reasons why the wizard cannot go back */
	public boolean validateBack(final List<String> errors) {
		return true;
	}

	/** Called when the user goes back from this page. */
	public void back() {
	}

	public boolean canFinish() {
		return false;
	}

	/** @param errors receives the reasons why the wizard cannot finish */
	public boolean validateFinish(final List<String> errors) {
		return true;
	}

	/** @return whether processFinish runs with a progress dialog, off the event thread */
	public boolean requiresFinishProcessing() {
		return false;
	}

	/**
	 * The work of Finish; the default calls finish.
	 *
	 * @return whether it succeeded
	 */
	public boolean processFinish(final IProgressMonitor monitor) {
		finish();
		return true;
	}

	public void finish() {
	}

	public boolean canCancel() {
		return true;
	}

	/**
	 * Called when the wizard is cancelled after this page was shown, or when the page could not be
	 * prepared: the page undoes what it did. By default nothing.
	 */
	public void cancel() {
	}

	/** Releases what the page holds; called once, when its wizard closes. */
	public void dispose() {
	}

	/** A page registers here the parts that interactive guides may point at; by default none. */
	@Override
	public void registerGuideAccessibles(final RegistrationContext context) {
	}
}
