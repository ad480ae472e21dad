/*
 * Picker listing the expression of every RegexAction found in the rule cache for the default
 * matching context. The list is built as a field before the constructor body runs. The constructor
 * places a banner above a padded scrolling list, and OK stays disabled until a row is selected.
 * After showDialog returns, getSelection gives the chosen expression.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.common.Version;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegexDiscoveryDialog extends GHGenericDialog {

    /**
     * Built during field initialisation, so the model is loaded from the rule cache before X_build
     * places the list.
     */
    private final JList m_discoveredList = X_buildDiscoveredList();

    public RegexDiscoveryDialog(Component parent) throws HeadlessException {
        super(SwingUtilities.getWindowAncestor(parent), Version.APP_NAME, OK_CANCEL, true);

        X_build();
        X_init();
    }

    public void showDialog() {
        GeneralGUIUtils.setWindowSize(this, ScreenProportion.QUARTER, ScreenProportion.QUARTER);
        // Centred on the owning window found from the parent component.
        setLocationRelativeTo(getParent());
        setResizable(false);

        setVisible(true);
    }

    public String getSelection() {
        // Returns null when nothing is selected, e.g. after Cancel with no row chosen.
        return (String) m_discoveredList.getSelectedValue();
    }

    // //////////////////
    // Private methods
    //

    private void X_build() {
        add(X_buildBannerPanel(), BorderLayout.NORTH);
        add(X_buildBody(), BorderLayout.CENTER);
    }

    private Component X_buildBannerPanel() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();

        b.title(GHMessages.RegexDiscoveryDialog_regexDiscovery);
        b.text(GHMessages.RegexDiscoveryDialog_regexesInUse);
        b.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png"));

        return b.build();
    }

    private Component X_buildBody() {
        // A 5px border on every side around one filling cell.
        JPanel panel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.FILL, 5 }, { 5, TableLayout.FILL, 5 } }));

        panel.add(new JScrollPane(m_discoveredList), "1,1");

        return panel;
    }

    private ListModel X_buildModel() {
        final DefaultListModel model = new DefaultListModel();

        Collection<RegexAction> regexes = RuleCacheUtils.findFieldActionsOfType(RegexAction.class, RuleMatchingContexts.DEFAULT);

        // Each action adds one row, so an expression used by several actions appears more than
        // once; no actions gives an empty list.
        for (RegexAction regex : regexes) {
            model.addElement(regex.getExpression());
        }

        return model;
    }

    private JList X_buildDiscoveredList() {
        final JList list = new JList(X_buildModel());
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while a selection is still changing are skipped; only the settled
                // selection updates OK.
                if (!e.getValueIsAdjusting()) {
                    // OK is enabled only while some row is selected, so confirming has a value to
                    // return.
                    getOKButton().setEnabled(list.getSelectedIndex() != -1);
                }
            }
        });

        return list;
    }

    private void X_init() {
        // Nothing is selected at first, so OK starts disabled.
        getOKButton().setEnabled(false);
    }

}
