/*
 * A Swing panel for choosing a DTCN profile from the registry's profiles, creating a new one
 * through an editor launcher, and showing the chosen id in a UUIDCopyPanel. Combo items are
 * id-to-settings map entries, and every model built for the combo starts with a no-selection entry
 * whose key is null. When the registry reports a change, the model is rebuilt and the previous
 * selection is restored by id. With useLastSelected set, the selection saved in user preferences
 * is restored while the panel is built. saveLastSelectedDTCNProfileId writes the current selection
 * back and also passes it, with the database parameters, to the registry.
 */
package com.talnoro.ghTester.dtcn.gui;

import com.talnoro.ghTester.dtcn.DTCNEditableResource;
import com.talnoro.ghTester.dtcn.DTCNEditableResourceRegistry;
import com.talnoro.ghTester.dtcn.DTCNProfileSettings;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.EditorLaunchers;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.AbstractMap.SimpleEntry;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class DTCNSelectionComponent extends JPanel implements PropertyChangeListener  {
    private static final long serialVersionUID = 1L;
    /**
     * Preferences key for the last selected profile id, kept in the user node for the
     * DTCNEditableResource package.
     */
    private static final String LAST_SELECTED = "LastSelectedDTCNProfile";

    private JComboBox<Entry<String, DTCNProfileSettings>> profiles;
    private JButton newButton;
    private final Project project;
    private final DbConnectionPoolParameters databaseParams;
    private UUIDCopyPanel uuid;
    /**
     * When false, no saved id is read, and saveLastSelectedDTCNProfileId writes nothing to the
     * preferences or to the registry.
     */
    private final boolean useLastSelected;
    /**
     * One instance per panel, so finalize can remove exactly the listener that the constructor
     * registered.
     */
    private final PropertyChangeListener registryListener = new WeakRegistryListener(this);

    public DTCNSelectionComponent(final Project project,
            final DbConnectionPoolParameters databaseParams,
            final boolean useLastSelected) {

        this.project = project;
        this.useLastSelected = useLastSelected;
        this.databaseParams = databaseParams;
        initUI();
        // Registered only after initUI, because a registry event calls propertyChange, which uses
        // the combo box.
        DTCNEditableResourceRegistry.getInstance().addPropertyChangeListener(registryListener);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The id is read before the model is replaced. The new model starts on its first element,
        // the no-selection entry, so the id is restored when it still exists.
        final String id = getSelectedProfileId();
        profiles.setModel(createComboModel());
        setProfileById(id);
    }

    private void initUI() {
        setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubSummaryPanel_db2SettingsTitle)); 
        
        profiles = new JComboBox<> (createComboModel());
        profiles.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                // Shows the entry's settings object rather than the entry, so the list text comes
                // from the settings' toString.
                return super.getListCellRendererComponent(list, value == null? null : ((Entry<?, ?>)value).getValue(), index, isSelected, cellHasFocus);
            } });

        profiles.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Keeps the id panel in step with every selection change. A null id from the
                // no-selection entry is passed on as it is.
                uuid.setId(getSelectedProfileId());
            }});
        
        newButton = new JButton(GHMessages.DTCNSelectionComponent_1); 
        newButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // create a new one
                createAndSelectNewProfile();
            }
            
        });
        
        // Built after newButton, whose preferred size it receives, and before
        // selectLastSelectedProfile, because setProfileById calls uuid.setId.
        uuid = new UUIDCopyPanel(getSelectedProfileId(), newButton.getPreferredSize());
        
        selectLastSelectedProfile();
        
        // Columns are margins around the label, a stretching combo and the button. The second
        // content row puts the id panel across columns 3 to 5.
        setLayout(new TableLayout(new double[][]{{5,TableLayout.PREFERRED,5,TableLayout.FILL,2,TableLayout.PREFERRED,5}, // colms
                                                 {5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5}})); // rows
        
        add(new JLabel(GHMessages.DatabaseStubSummaryPanel_filterSettings),                "1,1");
        add(profiles,                           "3,1");
        add(newButton,                                "5,1");
        add(new JLabel("EQA_DBG_RIT_ID"),                     "1,3");
        add(uuid.getComponent(),                   "3,3,5,3");
    }

    
    private ComboBoxModel<Entry<String, DTCNProfileSettings>> createComboModel() {
        final DefaultComboBoxModel<Entry<String, DTCNProfileSettings>> model = new DefaultComboBoxModel<>();
        
        // Its null key never equals any id in setProfileById, and it makes getSelectedProfileId
        // return null.
        final DTCNProfileSettings emptySettings = new DTCNProfileSettings();
        emptySettings.setName(GHMessages.DTCNSelectionComponent_NoSelection);
        final Entry<String, DTCNProfileSettings> emptyEntry = new SimpleEntry<>(null, emptySettings);
        model.addElement(emptyEntry);

        
    	final Map<String, DTCNProfileSettings> profiles = DTCNEditableResourceRegistry.getInstance().getProfiles();
        // Orders entries by their settings and breaks ties by the id string, so settings that
        // compare equal under different ids are both kept. For example, ids "b" and "a" with equal
        // settings are listed as "a", then "b".
        final Map<String, DTCNProfileSettings> sortedProfiles = new TreeMap<>(
                new ProfileComparator<String,DTCNProfileSettings>(
                        profiles
                        ));
        sortedProfiles.putAll(profiles);

        
        for(final Entry<String, DTCNProfileSettings> profile: sortedProfiles.entrySet()) {
            model.addElement(profile);
        }
        
        return model;
    }
    
    private void createAndSelectNewProfile() {
        // The model is rebuilt so the new resource appears. If no entry has the returned id, the
        // selection stays on the no-selection entry.
        final String id = EditorLaunchers.newPhysicalResourceEditorLauncher(project).launchEditor("dtcn_resource");
        
        // refresh the combo
        profiles.setModel(createComboModel());
        
        setProfileById(id);
    }
    
    private void selectLastSelectedProfile() {
        setProfileById(getLastSelectedDTCNProfileId());
    }
    
    /**
     * Searches the entries in order for a key equal to id. A null or unknown id leaves the
     * selection and the id panel unchanged and returns false.
     */
    public boolean setProfileById(final String id) {
        boolean found = false;
        for(int i=0; i!=profiles.getItemCount(); ++i) {
            final Entry<String, DTCNProfileSettings> entry = profiles.getItemAt(i);
            if (entry != null && entry.getKey() != null &&
                    entry.getKey().equals(id)) {
                profiles.setSelectedIndex(i);
                uuid.setId(id);
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns the placeholder settings when the no-selection entry is chosen, and null only when
     * no index is selected.
     */
    public DTCNProfileSettings getSelectedProfile() {
        final Entry<String, DTCNProfileSettings> entry = getSelectedEntry();
        if (entry != null) {
            return entry.getValue();
        }
        
        return null;
    }
    
    public String getSelectedProfileId() {
        final Entry<String, DTCNProfileSettings> entry = getSelectedEntry();
        if (entry != null) {
            return entry.getKey();
        }
        return null;
    }
    

    
    private Entry<String, DTCNProfileSettings> getSelectedEntry() {    
        final int index = profiles.getSelectedIndex();
        if (index > -1) {
            final Entry<String, DTCNProfileSettings> profile = profiles.getItemAt(index);
            if (profile != null) {
                return profile;
            }
        }
        return null;
    }
    
    /**
     * A null result makes selectLastSelectedProfile find no match, so the first entry stays
     * selected.
     */
    private String getLastSelectedDTCNProfileId() {
        return useLastSelected ? getCachedFilterId() : null;
    }
    
    public void saveLastSelectedDTCNProfileId() {
        if (useLastSelected) {
        	final String id = getSelectedProfileId();
        	// The registry receives the id before the preferences are updated, and it gets null
        	// when the no-selection entry is chosen.
        	DTCNEditableResourceRegistry.getInstance().setFilterRecording(id, this.databaseParams);
            final Preferences prefs = getPreferencesNode();
            
            if (id == null) {
                // Removing the key makes getCachedFilterId return null next time.
                prefs.remove(LAST_SELECTED);
            }
            else {
                prefs.put(LAST_SELECTED, id);
            }
        }
    }
    
    /**
     * Static, so the saved id can be read without a panel; it ignores useLastSelected.
     */
    public static String getCachedFilterId() {
        return getPreferencesNode().get(LAST_SELECTED, null);
    }

    private static Preferences getPreferencesNode() {
        return Preferences.userNodeForPackage(DTCNEditableResource.class);
    }

    
    /**
     * Adds an <code>ItemListener</code>.
     * 
     * @param itemListener  the <code>ItemListener</code> to be added
     */
    public void addItemListener(final ItemListener itemListener) {
        // The listener is attached to the combo box itself, so it receives the combo's deselect
        // and select events.
        profiles.addItemListener(itemListener);
    }
    
    /**
     * Removes an <code>ItemListener</code>.
     * 
     * @param itemListener  the listener to be removed
     */
    public void removeItemListener(final ItemListener itemListener) {
        profiles.removeItemListener(itemListener);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Takes the weak listener out of the registry once the panel is collected.
        DTCNEditableResourceRegistry.getInstance().removePropertyChangeListener(registryListener);
    }
    
    /**
     * Passes the registry's changes on to a panel that it holds weakly, so that the registry does
     * not keep the panel alive and the panel's finalize can take this listener out again.
     */
    private static class WeakRegistryListener implements PropertyChangeListener {
        private final WeakReference<DTCNSelectionComponent> panel;

        WeakRegistryListener(final DTCNSelectionComponent panel) {
            this.panel = new WeakReference<>(panel);
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final DTCNSelectionComponent target = panel.get();
            // A collected panel makes events no-ops until finalize removes this listener.
            if (target != null) {
                target.propertyChange(evt);
            }
        }
    }
    
    /**
     * Orders keys by the values stored for them in a copy of the map given at construction.
     */
    private static class ProfileComparator<K, V extends Comparable > implements Comparator<K> {
        private final Map<K, V> map;
        
        public ProfileComparator(final Map<K, V> map) {
            // The copy keeps the ordering tied to the profiles as they were when the model was
            // built.
            this.map = new HashMap<>(map);
        }

        @Override
        public int compare(final K s1, final K s2) {
            final int result = map.get(s1).compareTo(map.get(s2));
            // For settings that compare equal, for keys "p2" and "p10", the strings compare "p10"
            // before "p2".
            return result != 0 ? result : String.valueOf(s1).compareTo(String.valueOf(s2));
        }

    }

}
