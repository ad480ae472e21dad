package com.talnoro.ghTester.dtcn;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.PairValue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Registry for keeping EditableResource items of type {@link DTCNEditableResource}. This is used by various DTCN related UI components.
 */
public class DTCNEditableResourceRegistry implements IApplicationModelListener
{
    /**
     * One shared instance; the factory hands it to every application model and project.
     */
    private static final DTCNEditableResourceRegistry instance = new DTCNEditableResourceRegistry();

    private static final String CONTENT_CHANGED = "content_changed";

    /**
     * Keyed by resource ID. ConcurrentHashMap rejects null keys and values, so a resource with a
     * null ID cannot be stored.
     */
    private final ConcurrentHashMap<String, DTCNProfileSettings> profiles;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Both stay null until setFilterRecording is called; getFilterRecording then returns a pair of
     * nulls.
     */
    private String filterRecordingId = null;
    private DbConnectionPoolParameters databaseParams = null;

    private Project project = null;

    private DTCNEditableResourceRegistry()
    {
        this.profiles = new ConcurrentHashMap<>();
    }

    /**
     * Only records the project; profiles already in the map are kept.
     */
    public void initialize(Project project){
        this.project = project;
    }

    public static DTCNEditableResourceRegistry getInstance()
    {
        return instance;
    }

    @Override
    public void applicationItemEvent(ApplicationModelEvent event) {

        String itemType = event.getItem().getType();

        // Items of any other type are ignored.
        if ( DTCNEditableResource.TEMPLATE_TYPE.equals(itemType))
        {
            switch( event.getType() )
            {
                case ITEM_ADDED:
                case ITEM_RENAMED:
                case ITEM_CHANGED:
                case ITEM_MOVED:
                    // All four reload the resource and put its settings under its current ID,
                    // replacing any earlier entry.
                    createOrUpdateDTCNProfile(event);
                    break;
                case ITEM_REMOVED:
                    removeDTCNProfile(event);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the live map, not a copy: callers see later changes and can modify it.
     */
    public Map<String, DTCNProfileSettings> getProfiles()
    {
        return this.profiles;
    }

    public DTCNProfileSettings getProfileById(String id){
        return this.profiles.get(id);
    }

    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        changeSupport.addPropertyChangeListener( listener );
    }

    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        changeSupport.removePropertyChangeListener( listener );
    }

    private void createOrUpdateDTCNProfile(ApplicationModelEvent event){
        DTCNEditableResource resource = event.getEditableResource(
                DTCNEditableResource.class,
                ResourceDeserialisationContext.createDefaultContext());

        // If the resource cannot be loaded, the map is unchanged and no event is fired.
        if (resource != null) {
            this.profiles.put(resource.getID(), resource.getDTCNProfileSettings());
            // PropertyChangeSupport suppresses only equal non-null values, so null/null always
            // reaches listeners.
            changeSupport.firePropertyChange(CONTENT_CHANGED, null, null);
        }
    }

    private void removeDTCNProfile(ApplicationModelEvent event){
        profiles.remove(event.getItem().getID());
        // Fired even when the ID was not in the map.
        changeSupport.firePropertyChange(CONTENT_CHANGED, null, null);
    }

    /**
     * Sets the currently selected DTCN filter and database profile for this project and service test scenario.
     *
     * @param id
     *            id of the DTCN filter profile
     * @param databaseParams
     *            database parameters info
     */
    public void setFilterRecording(String id, DbConnectionPoolParameters databaseParams){
        // Nothing is validated; either value may be null, and both replace the previous selection.
        this.filterRecordingId = id;
        this.databaseParams = databaseParams;
    }

    /**
     * Gets the currently selected DTCN filter and database profile for this project and service test scenario.
     *
     * @return pair value containing the DTCN filter profile id and database parameters info.
     *         First is the id and second is database parameters
     */
    public PairValue<String, DbConnectionPoolParameters> getFilterRecording() {
        return PairValue.of(filterRecordingId, databaseParams);
    }

    /**
     *
     * @return currently selected project for this registry
     */
    public Project getProject(){
        return project;
    }

    /**
     * Check if a {@link DTCNProfileSettings} can save with the given name. All DTCN Profile names must be unique.
     * @param id the id of the item
     * @param name the new name for the item
     */
    public boolean isUniqueName(String id, String name) {
        // A blank or null name is never unique.
        boolean nameUnique = false;

        if(StringUtils.isNotBlank(name)){
            nameUnique = true;

            for(Map.Entry<String, DTCNProfileSettings> entry: profiles.entrySet()){
                // Profiles with a null name never clash, since name is non-null here.
                if(name.equals(entry.getValue().getName())){
                    // compare id to allow name change of its owner profile
                    if(!id.equals(entry.getKey())){
                        // Name clashes with another entry
                        nameUnique = false;
                        break;
                    }
                }
            }
        }
        return nameUnique;
    }

}
