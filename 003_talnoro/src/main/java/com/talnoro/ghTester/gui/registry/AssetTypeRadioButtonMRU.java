/*
 * Keeps a panel of radio buttons for choosing a registry asset type. The panel holds a fixed
 * all-services button, a short list of recently used types with the newest first, and a fixed
 * other button at the end. Clicking other opens AssetTypeSelectionDialog, and the chosen type
 * moves to the front of the recent entries and is selected. saveState and restoreState keep the
 * recent types as an XML string in the user preferences. Every button reports selection changes to
 * the listener given to the constructor.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.utils.throwable.GHException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class AssetTypeRadioButtonMRU {

    /**
     * Caps the whole button list, including the two fixed buttons, so at most four remembered
     * asset types are shown at once; the trimming loop in addButton(GovernanceAsset) enforces
     * this.
     */
    private final static int MAX_MRU = 6;

    /**
     * Preferences key under this package's user node. Its value is the XML written by saveState,
     * so every instance of this class reads and writes the same stored list.
     */
    private final static String MRU_PREF_KEY = "MRUKey";
    private static final String MRU_TYPES_KEY = "asset-types";
    private static final String MRU_TYPE_KEY = "asset-type";
    private static final String MRU_NAME_KEY = "name";
    private static final String MRU_KEY_KEY = "key";

    /**
     * Kept in panel order: index 0 is the all-services button, the last index is the other button,
     * and remembered types sit between them, newest first. Panel child indices mirror this list,
     * so change both together through addButton(int, ...) and removeButton.
     */
    private List<AssetTypeRadioButton> m_buttons;
    private ButtonGroup m_group;

    private final JPanel m_panel = new JPanel();

    private IRegistryResource m_registryResource;

    private final ActionListener m_selectionChangedListener;

    public AssetTypeRadioButtonMRU(ActionListener selectionChangedListener) {
        this.m_selectionChangedListener = selectionChangedListener;

        X_initUI();
    }

    private void X_initUI() {
        m_buttons = new ArrayList<AssetTypeRadioButtonMRU.AssetTypeRadioButton>();
        m_group = new ButtonGroup();

        X_createStaticButtons();
    }

    private void X_createStaticButtons() {
        AssetTypeRadioButton service = new AssetTypeRadioButton(
                new GovernanceAsset(GHMessages.AssetTypeRadioButtonMRU_allServices));
        addButton(0, service);

        AssetTypeRadioButton other = new AssetTypeRadioButton(new GovernanceAsset(GHMessages.AssetTypeRadioButtonMRU_other));
        addButton(1, other);
        // Clicking other asks the registry for a type, and the chosen type becomes a remembered
        // button. Cancelling falls back to the all-services button so that other is not left
        // selected.
        other.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Looked up when the button is clicked, because the panel only has a window once
                // it has been placed in one.
                Window parent = SwingUtilities.getWindowAncestor(m_panel);
                try {
                    // The wait cursor covers the registry query made while the dialog is built;
                    // the finally block restores the default cursor on every path.
                    parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    AssetTypeSelectionDialog dlg = new AssetTypeSelectionDialog(parent, m_registryResource);
                    dlg.setVisible(true);

                    if (!dlg.wasCancelled()) {
                        GovernanceAsset asset = dlg.getSelection();
                        // When nothing was picked, the other button simply stays selected.
                        if (asset != null) {
                            addButton(asset);
                            // A button was inserted into a panel that may already be on screen, so
                            // its layout is redone and it is repainted.
                            m_panel.revalidate();
                            m_panel.repaint();
                        }
                    } else {
                        // select the default service button
                        m_buttons.get(0).setSelected(true);
                    }
                } catch (Exception ex) {
                    // Any failure, such as the registry query throwing while the dialog is built,
                    // is logged and reported to the user; the buttons are left unchanged.
                    Logger.getLogger(AssetTypeRadioButtonMRU.class.getName()).log(Level.WARNING, null, ex);
                    JOptionPane.showMessageDialog(m_panel,
                            MessageFormat.format(GHMessages.AssetTypeRadioButtonMRU_failedToRetrieve, ex.toString()),
                            GHMessages.AssetTypeRadioButtonMRU_registryErr,
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    parent.setCursor(Cursor.getDefaultCursor());
                }
            }
        });
    }

    /**
     * Moves a type to the front of the remembered entries at index 1 and selects it, creating a
     * button when no button holds an equal asset. Example: with the list [all, A, B, C, D, other],
     * adding E finds no match, removes D at index size - 2 = 4, and inserts E at 1, giving [all,
     * E, A, B, C, other]. Adding B instead moves B, giving [all, B, A, C, D, other].
     */
    private void addButton(GovernanceAsset type) {
        AssetTypeRadioButton existing = findRadioButton(type);
        if (existing != null) {
            // Reorder in the buttons
            removeButton(existing);
            addButton(1, existing);
            // Select the button
            existing.setSelected(true);
        } else {
            AssetTypeRadioButton button = new AssetTypeRadioButton(type);

            // prevent too many asset types from appearing in the MRU list
            while (m_buttons.size() >= MAX_MRU) {
                // size - 2 is the oldest remembered type, which sits just before the other button;
                // the other button stays last.
                JRadioButton removed = m_buttons.get(m_buttons.size() - 2);
                removeButton(removed);
            }

            addButton(1, button);
            button.setSelected(true);
        }
    }

    /**
     * Matches by the asset's equals; a null type gives null.
     */
    private AssetTypeRadioButton findRadioButton(GovernanceAsset type) {
        if (type != null) {
            for (AssetTypeRadioButton b : m_buttons) {
                if (b.getAssetType().equals(type)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Each inserted button gets the shared selection listener, and removeButton takes it off
     * again. A button that is moved therefore still ends up with the listener exactly once.
     */
    private void addButton(int index, AssetTypeRadioButton button) {
        m_buttons.add(index, button);
        m_group.add(button);
        m_panel.add(button, index);

        button.addActionListener(m_selectionChangedListener);
    }

    private void removeButton(AbstractButton b) {
        m_buttons.remove(b);
        m_group.remove(b);
        m_panel.remove(b);

        b.removeActionListener(m_selectionChangedListener);
    }

    private static Preferences getPreferencesNode() {
        return Preferences.userNodeForPackage(AssetTypeRadioButtonMRU.class);
    }

    public void setRegistryResource(IRegistryResource resource) {
        this.m_registryResource = resource;
    }

    public Component getComponent() {
        return m_panel;
    }

    /**
     * Writes the remembered types oldest first, walking from size - 2 down to 1 and so skipping
     * the two fixed buttons. restoreState re-adds them in that order, and each add goes to the
     * front. For example, [all, A, B, other] is saved as B, A and rebuilt as [all, A, B, other].
     */
    public void saveState() {
        SimpleXMLConfig mru = new SimpleXMLConfig(MRU_TYPES_KEY);
        for (int i = m_buttons.size() - 2; i > 0; i--) {
            AssetTypeRadioButton b = m_buttons.get(i);
            SimpleXMLConfig type = new SimpleXMLConfig(MRU_TYPE_KEY);
            type.set(MRU_NAME_KEY, b.getAssetType().getName());
            type.set(MRU_KEY_KEY, b.getAssetType().getKey());

            mru.addChild(type);
        }

        getPreferencesNode().put(MRU_PREF_KEY, mru.saveToStringBuffer().toString());
    }

    public void restoreState() {
        // If nothing has been stored yet, only the two fixed buttons are present.
        String mruString = getPreferencesNode().get(MRU_PREF_KEY, null);
        if (mruString != null) {
            SimpleXMLConfig config = new SimpleXMLConfig();
            try {
                config.load(mruString);

                Collection<Config> types = config.getChildrenCalled(MRU_TYPE_KEY);
                for (Config type : types) {
                    String name = type.getString(MRU_NAME_KEY, null);
                    String key = type.getString(MRU_KEY_KEY, null);
                    // Stored entries that lack a name or a key are skipped.
                    if (name != null && key != null) {
                        GovernanceAsset assetType = new GovernanceAsset(name, key);
                        addButton(assetType);
                    }
                }
            } catch (GHException e) {
                // A stored string that cannot be parsed is only logged at FINE, and the buttons
                // present at that point stay as they are.
                Logger.getLogger(AssetTypeRadioButtonMRU.class.getName()).log(Level.FINE, "Failed to load the MRU String config for AssetTypeRadiobuttonMRU.", e); //$NON-NLS-1$
            }
        }

        // Each addButton call selects its own button, so the all-services button is selected last
        // to make it the starting choice.
        m_buttons.get(0).setSelected(true);
    }

    /**
     * Returns the asset of the selected button; for the two fixed buttons this is the placeholder
     * asset built from their label. Returns null when no button is selected.
     */
    public GovernanceAsset getSelection() {
        for (AssetTypeRadioButton b : m_buttons) {
            if (b.isSelected()) {
                return b.getAssetType();
            }
        }
        return null;
    }

    /**
     * Radio button that carries the asset it stands for and shows that asset's name as its label.
     */
    static class AssetTypeRadioButton extends JRadioButton {

        private final GovernanceAsset m_assetType;

        public AssetTypeRadioButton(GovernanceAsset assetType) {
            super(assetType.getName());

            this.m_assetType = assetType;
        }

        public GovernanceAsset getAssetType() {
            return m_assetType;
        }
    }

    public void setEnabled(boolean enabled) {
        for (java.awt.Component c : m_buttons) {
            c.setEnabled(enabled);
        }
    }

    /**
     * Relies on the all-services button holding index 0, where X_createStaticButtons puts it;
     * later inserts go to index 1.
     */
    public boolean isServiceSelected() {
        return m_buttons.get(0).isSelected();
    }
}
