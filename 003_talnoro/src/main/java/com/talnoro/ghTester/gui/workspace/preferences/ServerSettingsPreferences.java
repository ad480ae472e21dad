/*
 * Builds a preferences page with a checkbox for whether a server validation dialog is shown and a
 * text area for a server security token. The checkbox value lives in WorkspacePreferences, while
 * the token lives in the UserProfile configuration. X_init reads both and applyChanges writes
 * both, each against its own store. The panel is built once in the constructor before the values
 * are loaded, and getComponent returns that same panel. Static helpers read and write the
 * validation-dialog key directly and share the editor's default of true.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ServerSettingsPreferences extends AbstractPreferencesEditor {

    private static final String AUTO_START_RTCP_PROXY = "Workspace.autoStartRTCPProxy";

    /**
     * Preference key for the server validation dialog checkbox
     */
    private static final String SERVER_VALIDATION_DIALOG = "server_validation_dialog";
    /**
     * Public key for the token in the UserProfile configuration, not in workspace preferences.
     */
    public static final String SERVER_SECURITY_TOKEN = "server.securityToken";

    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/server.png");

    /**
     * Both singletons are captured once per instance and used by X_init and applyChanges.
     */
    private final WorkspacePreferences m_preferences = WorkspacePreferences.getInstance();
    private final UserProfile m_userProfile = UserProfile.getInstance();

    private final JCheckBox m_serverValidationCheckBox = new JCheckBox(GHMessages.ServerSettingsPreferences_showServerURL);
    private final JTextArea m_securityTokenTextArea = new JTextArea(5, 0);

    private final JCheckBox autoStartRTCPProxy = new JCheckBox(GHMessages.GeneralPreferences_autoStartRTCPProxy);

    private final JPanel m_component;

    public ServerSettingsPreferences() {
        m_component = X_build();
        X_init();
    }

    private void X_init() {
        // Defaults to true when nothing is stored, matching isShowValidationDialog. The token
        // defaults to an empty string.
        m_serverValidationCheckBox.setSelected(m_preferences.getPreference(SERVER_VALIDATION_DIALOG, true));
        m_securityTokenTextArea.setText(m_userProfile.getConfigurationValue(SERVER_SECURITY_TOKEN, ""));
    }

    private JComponent buildTokenPanel() {
        final JPanel securityTokenPanel = new JPanel(new BorderLayout());
        final String automationServerName;
        // Picks one of two localised server names from the product check. The name is then
        // substituted into both the border title and the description text.
        if (Product.getProduct().isHCL()) {
            automationServerName = GHMessages.ServerSettingsPreferences_automationServerNameHOS;
        } else {
            automationServerName = GHMessages.ServerSettingsPreferences_automationServerNameRTAS;
        }
        // ICU MessageFormat fills the single argument into the localised pattern.
        securityTokenPanel.setBorder(SwingFactory.createTitledBorder(
                MessageFormat.format(GHMessages.ServerSettingsPreferences_securityToken, new Object[] {automationServerName})));
        final JScrollPane jScrollPane = new JScrollPane(m_securityTokenTextArea);
        // With horizontal scrolling off and line wrap on, a long token wraps within the panel
        // width, and a vertical bar appears only when the text exceeds the visible rows.
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        m_securityTokenTextArea.setLineWrap(true);
        securityTokenPanel.add(jScrollPane, BorderLayout.CENTER);
        // A read-only, unfocusable text area painted in the panel's colours acts as a
        // word-wrapping label above the token field.
        final JTextArea description = new JTextArea();
        description.setBackground(securityTokenPanel.getBackground());
        description.setForeground(securityTokenPanel.getForeground());
        description.setEditable(false);
        description.setFocusable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setText(MessageFormat.format(GHMessages.ServerSettingsPreferences_offlineTokenDesc, new Object[] {automationServerName}));
        securityTokenPanel.add(description, BorderLayout.NORTH);
        return securityTokenPanel;
    }

    private JPanel X_build() {
        // One fill-width column, with the checkbox in row 0 and the token panel in row 2,
        // separated by a 5-pixel gap.
        final JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        m_securityTokenTextArea.setRows(5);

        panel.add(m_serverValidationCheckBox, "0,0");
        panel.add(buildTokenPanel(), "0,2");

        return panel;
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    public String getDescription() {
        return GHMessages.ServerSettingsPreferences_serverSetting;
    }

    @Override
    public JPanel getComponent() {
        return m_component;
    }

    @Override
    public void applyChanges() {
        // The two values go to different stores. An empty token area is saved as an empty string,
        // the same as the read default.
        m_preferences.setPreference(SERVER_VALIDATION_DIALOG, m_serverValidationCheckBox.isSelected());
        m_userProfile.setConfigurationValue(SERVER_SECURITY_TOKEN, m_securityTokenTextArea.getText());
    }

    /**
     * Show or not validation dialog
     *
     * @param show whether the validation dialog should be shown
     */
    public static void showValidationDialog(boolean show) {
        // Writes the same key the checkbox uses, so an editor built afterwards shows this value.
        WorkspacePreferences.getInstance().setPreference(SERVER_VALIDATION_DIALOG, show);
    }

    /**
     * @return true if validation dialog must be show
     */
    public static boolean isShowValidationDialog() {
        return WorkspacePreferences.getInstance().getPreference(SERVER_VALIDATION_DIALOG, true);
    }

    /**
     * @return always false
     */
    public static boolean isAutoStartRTCPAndProxy() {
        return false;
    }
}
