/*
 * Shows sample strings generated at random from a regular expression. X_buildModel parses the
 * expression and collects distinct samples until it has 11 or has made 100 draws. The body lists
 * them in a scrolling list under a banner; a parse failure is logged and leaves the list empty.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.common.Version;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class RegexTestDialog extends GHGenericDialog {

    private final String m_regex;

    public RegexTestDialog(Component parent, String regex) throws HeadlessException {
        super(SwingUtilities.getWindowAncestor(parent), Version.APP_NAME, CLOSE_ONLY, true);

        // Set before X_build because building the body generates the samples from it.
        m_regex = regex;
        X_build();
    }

    public void showDialog() {
        // pack sets the height from the content, then the width is fixed at 450 pixels and that
        // height is kept.
        pack();
        setSize(450, getHeight());
        setLocationRelativeTo(getParent());
        setResizable(true);
        setVisible(true);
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

        b.title(GHMessages.RegexTestDialog_regexTestResults);
        b.text(GHMessages.RegexTestDialog_sampleValuesGeneratedFromSpecifiedRegex);
        b.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png"));

        return b.build();
    }

    private Component X_buildBody() {
        JPanel panel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.FILL, 5 }, { 5, TableLayout.FILL, 5 } }));

        panel.add(new JScrollPane(new JList(X_buildModel())), "1,1");

        return panel;
    }

    private String[] X_buildModel() {
        RegularExpressionComponent comp = null;
        try {
            comp = new RegularExpressionComponent(m_regex);
        } catch (RegExpParseException e) {
            Logger.getLogger(getName()).info("failed to create RegularExpressionComponent");
            return new String[0];
        }

        // A HashSet drops repeated samples, so each is listed once and in no set order.
        Set<String> testStrings = new HashSet<String>();

        int attempts = 0;
        do {
            testStrings.add(comp.generateRandomString());
            attempts++;
        } while (testStrings.size() < 11 && attempts < 100);

        return testStrings.toArray(new String[testStrings.size()]);
    }

}
