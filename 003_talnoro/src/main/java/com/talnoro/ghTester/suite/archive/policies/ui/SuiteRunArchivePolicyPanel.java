/*
 * Builds a two-column Swing panel for choosing when an archived suite run expires and whether that
 * choice should be remembered for later runs. The left group turns a policy choice into an expiry
 * time in milliseconds through getExpirationDate, with -1 meaning keep forever. The right group,
 * which the "remember" checkbox enables, records that expiry for a session, for today or for a
 * number of minutes through applyFuturePolicySettings. The checkbox and the chosen period are
 * stored in the user preferences node for this package: they are loaded on construction and
 * written back by savePreferences.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.EnumButtonGroup;
import com.talnoro.utils.genericGUI.JRadioButtonProvider;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.time.DateUtils;

/*
 * A quick panel to set the expiration date of a suite run archive policy.
 *
 */
public class SuiteRunArchivePolicyPanel {

    /**
     * Each constant is tied to one radio button in the left group, and getExpirationDate switches
     * on the selected one.
     */
    private enum PolicyType {
        KeepForever, Today, OneWeek, OneMonth, Until
    }

    private enum FuturePeriod {
        Session, Today, Minutes
    }

    /**
     * Keys under the package preferences node; savePreferences writes them and X_loadPreferences
     * reads them.
     */
    private final static String MINUTES = "minutes";
    private final static String FUTURE_PERIOD = "period";

    private final static String USE_FUTURE_SETTINGS = "use-settings";

    private final JPanel m_panel = new JPanel();

    private EnumButtonGroup<PolicyType> m_policyBG;
    private EnumButtonGroup<FuturePeriod> m_futureBG;

    private DateButtonProvider m_dateProvider;

    private JCheckBox m_useFutureSettings;
    private MinutesButtonProvider m_minutesProvider;

    /**
     * Stays null unless the constructor was asked to show the checkbox, so isDontShowAgain checks
     * for null.
     */
    private JCheckBox m_dontShowAgain = null;

    /**
     * CONSTRUCTOR
     *
     * @param p
     */
    public SuiteRunArchivePolicyPanel(Project p, boolean showDontShowAgain) {

        X_initUI(p, showDontShowAgain);

    }

    /**
     * Initialise GUI components.
     */
    private void X_initUI(Project p, boolean showDontShowAgain) {

        // Five columns give two equal FILL columns with 5 pixel gutters; the rows give a filling
        // content row and a preferred-height row for the optional checkbox, addressed as
        // "column,row".
        m_panel.setLayout(new TableLayout(new double[][] {
            {5, TableLayout.FILL, 5, TableLayout.FILL, 5},
            {5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5}}));

        m_panel.add(X_createLeftPanel(p), "1,1");
        m_panel.add(X_createRightPanel(), "3,1");

        if (showDontShowAgain) {
            m_dontShowAgain = new JCheckBox(GHMessages.SuiteRunArchivePolicyPanel_doNotAskMeAgain);
            m_panel.add(m_dontShowAgain, "1,3");
        }

        // Must run last, because it sets the checkbox, the future group and the minutes field that
        // X_createRightPanel has just created.
        X_loadPreferences();
    }

    /**
     * Create the left hand panel which has the archive/keep policy.
     *
     * @return
     */
    private Component X_createLeftPanel(Project p) {

        m_policyBG = new EnumButtonGroup<PolicyType>();

        m_policyBG.add(new JRadioButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_keepForever), PolicyType.KeepForever);
        m_policyBG.add(new JRadioButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_keepToday),    PolicyType.Today);
        m_policyBG.add(new JRadioButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_keepOneWeek),  PolicyType.OneWeek);
        m_policyBG.add(new JRadioButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_keepOneMonth),  PolicyType.OneMonth);

        // Editing the date selects the Until option; the isDisplayable check stops this while the
        // component is not yet part of a shown window.
        m_dateProvider = new DateButtonProvider(p, GHMessages.SuiteRunArchivePolicyPanel_keepUntil, null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(m_dateProvider.getComponent().isDisplayable()) {
					m_policyBG.setSelection(PolicyType.Until);
				}
			}
        });
        m_policyBG.add(m_dateProvider, PolicyType.Until);

        // Keep forever is the default, so getExpirationDate returns -1 unless the user picks
        // another option.
        m_policyBG.setSelection(PolicyType.KeepForever);

        return m_policyBG.buildComponent(GHMessages.SuiteRunArchivePolicyPanel_suiteRunArchivePolicy);
    }

    /**
     * Create the right hand panel which has the 'this run' and 'all future
     * runs' options categories.
     *
     * @return
     */
    private Component X_createRightPanel() {

        m_useFutureSettings = new JCheckBox(X_getUseFutureAction());

        // The minutes field starts at 60 unless X_loadPreferences later sets a stored value.
        m_minutesProvider = new MinutesButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_nect, 60);

        m_futureBG = new EnumButtonGroup<FuturePeriod>();
        m_futureBG.add(new JRadioButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_thisSession),     FuturePeriod.Session);
        m_futureBG.add(new JRadioButtonProvider(GHMessages.SuiteRunArchivePolicyPanel_today),       FuturePeriod.Today);
        m_futureBG.add(m_minutesProvider,      FuturePeriod.Minutes);

        // Session is the default period, and X_loadPreferences may replace it.
        m_futureBG.setSelection(FuturePeriod.Session);

        JPanel p = new JPanel(new BorderLayout());
        p.add(m_useFutureSettings, BorderLayout.NORTH);
        JComponent c = m_futureBG.buildComponent();
        c.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
        p.add(c, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(GHMessages.SuiteRunArchivePolicyPanel_futureRuns),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        return p;
    }

    private Action X_getUseFutureAction() {
        return new AbstractAction(GHMessages.SuiteRunArchivePolicyPanel_rememberThisFor) {

            public void actionPerformed(ActionEvent e) {
                // Keeps the period choices enabled only while "remember" is ticked, both on click
                // and as X_loadPreferences sets them up.
                m_futureBG.setEnabled(m_useFutureSettings.isSelected());
            }
        };
    }

    /**
     * @return the UI component
     */
    public JPanel getComponent() {
        return m_panel;
    }

    /**
     * @return the expiration data, -1 indicates to keep the suite forever.
     */
    public Long getExpirationDate() {
        Long policyDate = null;
        // OneWeek and OneMonth add a fixed 7 or 30 days to now; 30 days from 31 January lands on 2
        // March, not 28 February. getEndOfDayOnDate then turns that date into the time returned.
        switch (m_policyBG.getSelection()) {

            case Today:
                policyDate = ArchivePolicyUserSettings.getEndOfDayOnDate(new Date()).getTime();
                break;

            case OneWeek:
                policyDate = ArchivePolicyUserSettings.getEndOfDayOnDate(DateUtils.addDays(new Date(), 7)).getTime();
                break;

            case OneMonth:
                policyDate = ArchivePolicyUserSettings.getEndOfDayOnDate(DateUtils.addDays(new Date(), 30)).getTime();
                break;

            case Until:
                policyDate = ArchivePolicyUserSettings.getEndOfDayOnDate(m_dateProvider.getDate()).getTime();
                break;

            default:
                // KeepForever falls through to here; setPolicyDate reads -1 back as the same
                // choice.
                policyDate = new Long(-1);
        }

        return policyDate;
    }

    public void applyFuturePolicySettings(Long policyDate) {
    	// With "remember" cleared, any stored expiry in the user settings is removed instead of
    	// left in place.
    	if (m_useFutureSettings.isSelected()) {
	        switch (m_futureBG.getSelection()) {
	            case Session:
	                ArchivePolicyUserSettings.getInstance()
	                    .setPolicyExpiresThisSession(policyDate);
	                break;

	            case Today:
	                ArchivePolicyUserSettings.getInstance()
	                    .setPolicyExpiresToday(policyDate);
	                break;

	            case Minutes:
	                ArchivePolicyUserSettings.getInstance()
	                    .setPolicyExpiresNextMinutes(policyDate, m_minutesProvider.getMinutes());
	            	break;

	            default:
	                break;
	        }
    	} else {
    		ArchivePolicyUserSettings.getInstance().clearPolicyExpires();
    	}
    }

    /**
     * @return if the user wants the Don't ask me Again flag save
     */
    public boolean isDontShowAgain() {
    	return m_dontShowAgain == null ? false : m_dontShowAgain.isSelected();
    }

    /**
     * Expects a non-null date; getTime() of -1 selects keep forever, and any other value selects
     * Until and loads the date into the picker.
     */
    public void setPolicyDate(Date policyDate) {
        if (policyDate.getTime() == -1)
        {
            m_policyBG.setSelection(PolicyType.KeepForever);
        }
        else
        {
            m_policyBG.setSelection(PolicyType.Until);
            m_dateProvider.setDate(policyDate);
        }
    }

    /**
     * Save the future run settings
     */
    public void savePreferences() {
    	getPreferencesNode().putBoolean(USE_FUTURE_SETTINGS, m_useFutureSettings.isSelected());
    	if (m_useFutureSettings.isSelected()) {
    		// Stores the enum constant's name, which X_loadPreferences reads back with valueOf.
    		getPreferencesNode().put(FUTURE_PERIOD, m_futureBG.getSelection().name());
    		if (m_futureBG.getSelection() == FuturePeriod.Minutes) {
    			// A minute count is written only for the Minutes period; choosing another period
    			// leaves an earlier stored count as it was.
    			getPreferencesNode().putInt(MINUTES, m_minutesProvider.getMinutes());
    		}
    	} else {
    		getPreferencesNode().remove(FUTURE_PERIOD);
    		getPreferencesNode().remove(MINUTES);
    	}
    }

    /**
     * Load the future settings from preferences
     */
    private void X_loadPreferences() {
    	if (getPreferencesNode().getBoolean(USE_FUTURE_SETTINGS, false)) {
    		m_useFutureSettings.setSelected(true);
    		String period = getPreferencesNode().get(FUTURE_PERIOD, null);
    		if (period == null) {
    			m_futureBG.setSelection(FuturePeriod.Session);
    		} else {
    			// A stored name that matches no FuturePeriod constant makes valueOf throw
    			// IllegalArgumentException.
    			m_futureBG.setSelection(FuturePeriod.valueOf(period));
    			if (m_futureBG.getSelection() == FuturePeriod.Minutes) {
    				int minutes = getPreferencesNode().getInt(MINUTES, 0);
    				// A negative stored count becomes 60, the constructor default; a missing key
    				// reads as 0 and is used as given.
    				if (minutes < 0) {
    					minutes = 60;
    				}
    				m_minutesProvider.setMinutes(minutes);
    			}
    		}
    	} else {
    		m_useFutureSettings.setSelected(false);
    		m_futureBG.setSelection(FuturePeriod.Session);
    		// Greys out the period choices to match the cleared checkbox, since setSelected does
    		// not run the checkbox action.
    		m_futureBG.setEnabled(false);
    	}
    }

    private static Preferences getPreferencesNode() {
    	return Preferences.userNodeForPackage(SuiteRunArchivePolicyPanel.class);
    }

    /**
     * Radio button followed by a minute count field and a unit label, packed into one panel that
     * the future group shows in place of a plain button.
     */
    private static class MinutesButtonProvider extends JRadioButtonProvider {
        private final IntegerTextField m_text;
        private final JPanel m_component = new JPanel(new BorderLayout());
        private final JLabel m_label;

        public MinutesButtonProvider(String name, int value) {
            // The trailing space keeps the button text apart from the field.
            super(name + " ");
            m_component.add(getButton(), BorderLayout.WEST);
            m_text = new IntegerTextField(1, Integer.MAX_VALUE);
            m_text.setText(""+ value);
            m_component.add(m_text, BorderLayout.CENTER);
            m_label = new JLabel(GHMessages.SuiteRunArchivePolicyPanel_minutes);
            m_component.add(m_label, BorderLayout.EAST);
        }

        public JComponent getComponent() {
            return m_component;
        }

        public int getMinutes() {
            try {
                return Integer.parseInt(m_text.getText());
            } catch (NumberFormatException e) {
                // Empty or non-numeric text yields 1 minute instead of an exception.
                return 1;
            }
        }

        @Override
        public void setEnabled(boolean isEnabled) {
        	// Disables the field and label along with the button, so the whole row is greyed out
        	// together.
        	super.setEnabled(isEnabled);
        	m_text.setEnabled(isEnabled);
        	m_label.setEnabled(isEnabled);
        }

        public void setMinutes(int minutes) {
        	m_text.setText("" + minutes);
        }
    }
}
