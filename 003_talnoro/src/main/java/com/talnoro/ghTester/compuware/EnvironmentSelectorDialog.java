/*
 * Builds a dialog with OK and Cancel buttons that lists the project's environments as radio
 * buttons and lets a caller read back the chosen one. The constructor builds the panel and then
 * packs, so the 400x400 preferred size set during setup is what pack works from. The list items
 * are environment IDs; the renderer turns each ID into a display name only when it is drawn, using
 * the same project reference.
 */
package com.talnoro.ghTester.compuware;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.list.GHRadioButtonList;
import com.talnoro.utils.list.GHRadioButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EnvironmentSelectorDialog extends GHGenericDialog {
    private GHRadioButtonList m_list;
    private final Project m_project;

    public EnvironmentSelectorDialog(JFrame parent, Project project) throws HeadlessException {
        super(parent, GHMessages.EnvironmentSelectorDialog_environmentSetting, OK_CANCEL, true);
        m_project = project;
        X_setupPanel();
        pack();
    }

    private void X_setupPanel() {
        JPanel textModGenPanel = new JPanel(new BorderLayout());

        JPanel textHeader = new JPanel(new BorderLayout());
        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setTitle(GHMessages.EnvironmentSelectorDialog_selectEnvironment);
        bannerPanel.setSubtitle(GHMessages.EnvironmentSelectorDialog_hereYouCanSelect);
        textHeader.add(bannerPanel, BorderLayout.NORTH);

        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The list holds the raw IDs, so the selection returned later is an ID rather than the
        // text the user sees.
        ArrayList list = X_iterableToArrayList(m_project.getEnvironmentRegistry().getEnvironmentIDs());
        m_list = new GHRadioButtonList(list.toArray());
        m_list.setCellRenderer(new GHRadioButtonRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The display name is looked up again on every repaint, so the label follows the
                // registry's current name for that ID.
                String environment = m_project.getEnvironmentRegistry().getEnvironmentDisplayName(value.toString());
                // The name is cut at its last dot, so "Staging.env" shows "Staging" and "a.b.c"
                // shows "a.b". A name without a dot is shown whole.
                int indexof = environment.lastIndexOf(".");
                if (indexof != -1) {
                    environment = environment.substring(0, indexof);
                }
                return super.getListCellRendererComponent(list, environment, index, isSelected, cellHasFocus);
            }
        });

        m_list.setEnabled(true);

        JScrollPane pane = new JScrollPane(m_list);
        container.add(pane, BorderLayout.CENTER);

        textModGenPanel.add(textHeader, BorderLayout.NORTH);
        textModGenPanel.add(container, BorderLayout.CENTER);

        getContentPane().add(textModGenPanel, BorderLayout.CENTER);

        // set the panel size
        final Dimension panelSize = new Dimension(400, 400);
        getContentPane().setPreferredSize(panelSize);
    }
    
    @SuppressWarnings("rawtypes")
    public String getSelectedEnvironment() {
        // Returns the selected ID, not the trimmed display name.
        return (String) m_list.getSelectedValue();
    }

    /**
     * Copies the IDs in iteration order into a raw list for the list's constructor. An empty
     * registry gives an empty list.
     */
    private ArrayList X_iterableToArrayList(Iterable<String> iterable) {
        ArrayList values = new ArrayList();
        for (String string : iterable) {
            values.add(string);
        }
        return values;
    }

}
