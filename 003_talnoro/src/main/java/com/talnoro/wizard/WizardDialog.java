package com.talnoro.wizard;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.talnoro.interactiveguides.GuideModel;

/**
 * The modal dialog that hosts a wizard: it closes when the wizard finishes or is cancelled, and
 * closing the window cancels the wizard.
 */
public class WizardDialog extends JDialog implements WizardListener {

	private static final long serialVersionUID = 1L;

	private final Wizard m_wizard;
	private final String m_guideId;
	private boolean m_guideAccessibleRegistration;
	private GuideModel m_guideModel;

	public WizardDialog(final Component parent, final String title, final Wizard wizard) {
		this(parent, title, wizard, null);
	}

	/** @param guideId the name under which interactive guides find the wizard, or null */
	public WizardDialog(final Component parent, final String title, final Wizard wizard, final String guideId) {
		super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
		m_wizard = wizard;
		m_guideId = guideId;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setContentPane(wizard);
		wizard.addWizardListener(this);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				m_wizard.cancel();
			}
		});
		pack();
		setLocationRelativeTo(getOwner());
	}

	public Wizard getWizard() {
		return m_wizard;
	}

	public String getGuideId() {
		return m_guideId;
	}

	/** The pages' guide-accessible parts are registered while the dialog shows. */
	public void enableGuideAccessibleRegistration() {
		m_guideAccessibleRegistration = true;
		m_wizard.setGuideAccessibleRegistration(true);
	}

	/**
	 * The guide whose current step opened the wizard (null for none): finishing the wizard
	 * completes that step.
	 */
	public void setGuideModel(final GuideModel guideModel) {
		m_guideModel = guideModel;
	}

	public boolean isGuideAccessibleRegistrationEnabled() {
		return m_guideAccessibleRegistration;
	}

	@Override
	public void wizardFinished(final Wizard wizard) {
		dispose();
		if (m_guideModel != null) {
			m_guideModel.completeCurrentStep();
		}
	}

	@Override
	public void wizardCancelled(final Wizard wizard) {
		dispose();
	}
}
