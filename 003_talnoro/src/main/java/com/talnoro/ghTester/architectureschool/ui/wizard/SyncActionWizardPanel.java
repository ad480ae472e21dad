/*
 * Final page of the new editable resource wizard, letting the user choose what happens about
 * synchronisation after the resource is saved. Four mutually exclusive radio buttons map
 * one-to-one to the integer constants below. loadWizardContext selects the button matching the
 * SYNCHRONISE_RESOURCE_ACTION attribute, and validateNext, also reached from validateFinish,
 * writes the chosen constant back to that attribute. hasNext is false and canFinish is true, so
 * this panel ends the wizard.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SyncActionWizardPanel extends WizardPanel {

	/**
	 * Values 0 to 3 are what gets stored in the wizard context; any other number read back is
	 * treated like DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC (3), which is also DEFAULT_OPTION.
	 */
	public static final int DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC = 0; // do not
																	// sync
																	// after
																	// save
	public static final int SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS = 1; // show sync
																// view only
																// after save
	public static final int SHOW_SYNC_VIEW_PERFORM_SYNC = 2; // auto sync the
																// item after
																// save and show
																// sync view
	public static final int DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC = 3; // auto
																		// sync
																		// the
																		// item
																		// after
																		// save

	public static final int DEFAULT_OPTION = DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC;

	private final JRadioButton m_jcbDontSync = new JRadioButton(GHMessages.SyncActionWizardPanel_doNothing);

	private final JRadioButton m_jcbShowSyncView = new JRadioButton(GHMessages.SyncActionWizardPanel_openSync1);

	private final JRadioButton m_jcbShowSyncViewAndSync = new JRadioButton(GHMessages.SyncActionWizardPanel_openSync2);

	private final JRadioButton m_jcbPerformSync = new JRadioButton(GHMessages.SyncActionWizardPanel_performTheSync);

	/**
	 * The ButtonGroup makes the four buttons mutually exclusive; none is selected until
	 * loadWizardContext runs.
	 */
	public SyncActionWizardPanel() {
		X_build();

		ButtonGroup bgroup = new ButtonGroup();
		bgroup.add(m_jcbDontSync);
		bgroup.add(m_jcbShowSyncView);
		bgroup.add(m_jcbShowSyncViewAndSync);
		bgroup.add(m_jcbPerformSync);

		final String guideAccessibleName = "sync";//$NON-NLS-1$
		GuideAccessibles.setGuideAccessibleContainerName(this, guideAccessibleName);
	}

	private void X_build() {
		setLayout(new BorderLayout());
		BannerPanel jpBanner = new BannerPanel();
		jpBanner.setTitle(GHMessages.SyncActionWizardPanel_syncOption);
		jpBanner.setSubtitle(GHMessages.SyncActionWizardPanel_chooseAnAction);

		// Column 0 holds the buttons, then comes a 5-pixel gap and a filling column. Rows
		// alternate preferred height with 5-pixel gaps, and a final FILL row takes spare height,
		// which is why the buttons go in rows 0, 2, 4 and 6.
		double[][] sep5Double = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL } };
		JPanel jp = new JPanel(new TableLayout(sep5Double));
		jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		jp.add(m_jcbDontSync, "0,0");//$NON-NLS-1$
		jp.add(m_jcbShowSyncView, "0,2");//$NON-NLS-1$
		jp.add(m_jcbShowSyncViewAndSync, "0,4");//$NON-NLS-1$
		jp.add(m_jcbPerformSync, "0,6");//$NON-NLS-1$

		add(jpBanner, BorderLayout.NORTH);
		add(jp, BorderLayout.CENTER);
	}

	public boolean hasNext() {
		return false;
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {

	}

	public void loadWizardContext(WizardContext wizardContext) {
		// Starts at 3 so that a missing or unparsable attribute still selects the perform-sync
		// button.
		int configValue = DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC;
		try {
			Object value = wizardContext.getAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION);
			// Going through String.valueOf accepts either an Integer or a numeric String. A null
			// attribute becomes "null", Integer.valueOf throws, and the default is kept. For
			// example, a stored 1 gives "1", then 1, and selects the show-sync-view button.
			String stringOfValue = String.valueOf(value);
			Integer integerOfValue = Integer.valueOf(stringOfValue);
			configValue = integerOfValue;
		} catch (Exception e) {
			// if any exceptions just default to performing the sync
		}

		switch (configValue) {
		case DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC: {
			m_jcbDontSync.setSelected(true);
			break;
		}

		case SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS: {
			m_jcbShowSyncView.setSelected(true);
			break;
		}

		case SHOW_SYNC_VIEW_PERFORM_SYNC: {
			m_jcbShowSyncViewAndSync.setSelected(true);
			break;
		}

		case DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC: {
			m_jcbPerformSync.setSelected(true);
			break;
		}

		// An out-of-range number such as 7 falls here and selects perform-sync, the same as value
		// 3.
		default:
			m_jcbPerformSync.setSelected(true);
			break;
		}
	}

	@Override
	public WizardPanel next() {
		return null;
	}

	/**
	 * The group allows one selection, so at most one branch writes the attribute; with nothing
	 * selected the attribute is left as it was. The errors list is not touched, and true is
	 * returned on every path.
	 */
	@Override
	public boolean validateNext(List errors) {
		if (m_jcbDontSync.isSelected()) {
			getWizardContext().setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC);
		}

		if (m_jcbPerformSync.isSelected()) {
			getWizardContext().setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC);
		}

		if (m_jcbShowSyncView.isSelected()) {
			getWizardContext().setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS);
		}

		if (m_jcbShowSyncViewAndSync.isSelected()) {
			getWizardContext().setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, SHOW_SYNC_VIEW_PERFORM_SYNC);
		}

		return true;
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List errors) {
		return validateNext(errors);
	}

	public void registerGuideAccessibles(RegistrationContext registrationContext) {
		registrationContext.register("nosync", new GuideAccessible(m_jcbDontSync));
		registrationContext.register("opensync", new GuideAccessible(m_jcbShowSyncView));
		registrationContext.register("opensyncperform", new GuideAccessible(m_jcbShowSyncViewAndSync));
		registrationContext.register("perform", new GuideAccessible(m_jcbPerformSync));
	}

}
