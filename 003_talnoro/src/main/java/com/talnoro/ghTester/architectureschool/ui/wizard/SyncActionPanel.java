/*
 * Panel with three radio buttons choosing what follows the creation or update of a synchronise
 * resource, mapped to int action codes stored in the wizard context. loadWizardContext turns the
 * stored attribute into a selection, validateNext and validateFinish write the selected code back,
 * and getSelectedAction reports it without touching the context. The caller's ItemListener is told
 * of every button change.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.wizard.WizardContext;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel that allows the user to indicate the sync action that follows the
 * creation or update of a synchronise resource.
 */
public class SyncActionPanel extends JPanel  {
    /**
     * Code 2 has no button here; loadWizardContext shows it, like code 3 and any unknown value, as
     * the perform-sync button.
     */
    public static final int DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC = 0;
    public static final int SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS = 1;
    public static final int SHOW_SYNC_VIEW_PERFORM_SYNC = 2;
    public static final int DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC = 3;

    /**
     * Used when the stored attribute is missing or not a number.
     */
    public static final int DEFAULT_OPTION = DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC;

    private final JRadioButton m_jcbDontSync = new JRadioButton(GHMessages.SyncActionWizardPanel_doNothing);
    private final JRadioButton m_jcbShowSyncView = new JRadioButton(GHMessages.SyncActionWizardPanel_openSync1);
    private final JRadioButton m_jcbPerformSync = new JRadioButton(GHMessages.SyncActionWizardPanel_performTheSync);

    /**
     * The same caller-supplied listener is attached to all three buttons.
     */
    public SyncActionPanel(final ItemListener itemListener) {
        X_build();

        ButtonGroup bg = new ButtonGroup();
        bg.add(m_jcbDontSync);
        bg.add(m_jcbShowSyncView);
        bg.add(m_jcbPerformSync);

        m_jcbDontSync.addItemListener(itemListener);
        m_jcbShowSyncView.addItemListener(itemListener);
        m_jcbPerformSync.addItemListener(itemListener);

        GuideAccessibles.setGuideAccessibleContainerName(this, "sync");
    }

    /**
     * Build the GUI
     */
    private void X_build() {
        // Build the layout

        setBorder(BorderFactory.createTitledBorder(GHMessages.SyncActionWizardPanel_syncOption));


        // Columns are a 5-pixel margin, the buttons at preferred width, a gap, a filling column
        // and a margin; rows put the three buttons at preferred height between 5-pixel gaps, so
        // they sit at cells 1,1, 1,3 and 1,5.
        double[][] tableLayoutSizes = {{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}, {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};
        setLayout(new TableLayout(tableLayoutSizes));
        add(m_jcbDontSync, "1, 1");
        add(m_jcbShowSyncView, "1, 3");
        add(m_jcbPerformSync, "1, 5");
    }

    public void loadWizardContext(WizardContext context) {
        int selectedOption;

        try {
            // A missing attribute becomes the string "null", which fails to parse and falls back
            // to the default. Example: an Integer 1 becomes "1", then 1, selecting the
            // show-sync-view button.
            selectedOption = Integer.valueOf(String.valueOf(context.getAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION)));
        } catch (Exception e) {
            selectedOption = DEFAULT_OPTION;
        }

        switch (selectedOption) {
        case DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC:
            m_jcbDontSync.setSelected(true); break;
        case SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS:
            m_jcbShowSyncView.setSelected(true); break;
        // Covers codes 2 and 3 and any other number.
        default:
            m_jcbPerformSync.setSelected(true);
        }
    }

    /**
     * The button group leaves at most one button selected, so at most one write happens; with none
     * selected the attribute stays as it was. Messages are not used and the result is true.
     */
    public boolean validateNext(WizardContext context, List messages) {
        if(m_jcbDontSync.isSelected()) {
            context.setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC);
        }
        if(m_jcbPerformSync.isSelected()) {
            context.setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC);
        }
        if(m_jcbShowSyncView.isSelected()) {
            context.setAttribute(NewEditableResourceWizard.SYNCHRONISE_RESOURCE_ACTION, SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS);
        }

        return true;
    }

    public int getSelectedAction() {
        // Gives -1 when no button is selected, as after construction and before loadWizardContext,
        // since the constructor selects none.
        return
            m_jcbDontSync.isSelected() ? DO_NOT_SHOW_SYNC_VIEW_DO_NOT_SYNC
                : m_jcbPerformSync.isSelected() ? DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC
                    : m_jcbShowSyncView.isSelected() ? SHOW_SYNC_VIEW_SHOW_SYNC_ITEMS
                        : -1;
    }

    public boolean validateFinish(WizardContext context, List messages) {
        // Finishing stores the action the same way as moving to the next page.
        return validateNext(context, messages);
    }

    public void registerGuideAccessibles(RegistrationContext context) {
        // Registers each button under a fixed key within the "sync" guide container named in the
        // constructor.
        context.register("nosync", new GuideAccessible(m_jcbDontSync));
        context.register("opensync", new GuideAccessible(m_jcbShowSyncView));
        context.register("perform", new GuideAccessible(m_jcbPerformSync));
    }

}
