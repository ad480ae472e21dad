/*
 * Tracks how base resources map to target resources using three shared collections: targets that
 * exist but that no base uses, mappings whose target exists, and mappings whose target is gone or
 * unknown. Adding, removing or renaming a target moves mappings between the valid and broken maps.
 * A target name leaves the available list when a base is mapped to it and returns there once no
 * valid mapping uses it. ensureManagerIsValid reports each broken mapping as an error.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages mappings from base resources to target resources, keeping track of the
 * target resources that are available and of mappings whose target no longer exists.
 */
public abstract class AbstractMappingManager {
    /**
     * Targets that exist but that no valid mapping uses; getAvailableTargetResources returns this
     * list directly.
     */
    private final ArrayList<String> m_availableTargetResources = new ArrayList<String>();
    
    /**
     * Base id to target id for mappings whose target is not currently known; kept so the mapping
     * revives when that target is added, or when a target is renamed to it.
     */
    private final Map<String, String> m_brokenBaseResourceMappings = new HashMap<String, String>();
    // key is base resource id string, value is target resource id string
    private final Map<String, String> m_validBaseResourceMappings = new HashMap<String, String>();

    /**
     * The target type name fills the error messages built by ensureManagerIsValid.
     */
    protected abstract String getTargetResourceType();
    protected abstract String getBaseResourceType();
    
    public abstract boolean isSupportedTargetResource(String typeID);
    public abstract boolean isSupportedBaseResource(String typeID);
    
    protected void addTargetResource(String targetResourceName) {
        // A target that no mapping names becomes available, listed once even if added twice. If
        // only broken mappings name it, those mappings revive instead. If a valid mapping already
        // names it, nothing changes.
        if (!m_validBaseResourceMappings.containsValue(targetResourceName) && 
                !m_brokenBaseResourceMappings.containsValue(targetResourceName)) {
            if (!m_availableTargetResources.contains(targetResourceName)) {
                m_availableTargetResources.add(targetResourceName);
            }
        } 
        else if (m_brokenBaseResourceMappings.containsValue(targetResourceName)) {
            // Keys are gathered into a separate list first because the loop removes from and adds
            // to the maps, which would break an iterator running over the map itself.
            List<String> baseResource = getKeysForValue(m_brokenBaseResourceMappings, targetResourceName);
            for (int i=0; i < baseResource.size(); i++) {
                m_brokenBaseResourceMappings.remove(baseResource.get(i));
                m_validBaseResourceMappings.put(baseResource.get(i), targetResourceName);
            }
        }
    }
    
    protected void removeTargetResource(String targetResource) {
        // An unused target is simply dropped; a used one turns every valid mapping that names it
        // into a broken mapping, so each base keeps its target name for later revival.
        if (m_availableTargetResources.contains(targetResource)) {
            m_availableTargetResources.remove(targetResource);
        }
        else if (m_validBaseResourceMappings.containsValue(targetResource)) {
            List<String> baseResource = getKeysForValue(m_validBaseResourceMappings, targetResource);
            for (int i = 0; i < baseResource.size(); i++) {
                m_validBaseResourceMappings.remove(baseResource.get(i));
                m_brokenBaseResourceMappings.put(baseResource.get(i), targetResource);
            }
        }
    }
    
    protected ArrayList<String> getAvailableTargetResources(){
    	// Returns the internal list itself, so a caller that changes it changes the manager's
    	// state.
    	return m_availableTargetResources;
    }
    
    protected List<String> getValidTargetResources() {
        // The result lists available targets first, then each distinct valid-mapping target in the
        // map's unspecified order; broken targets are excluded.
        Collection<String> col = m_validBaseResourceMappings.values();
        List<String> list = new ArrayList<String>();
        list.addAll(getAvailableTargetResources());
        Iterator<String> iter = col.iterator();
        while (iter.hasNext()){
            String name = iter.next();
            if (!list.contains(name)){
                list.add(name);
            }
        }
        return list;
    }
    
    protected boolean targetResourceExists(String targetResource) {
        // Broken targets do not count: a target exists only if it is available or a valid mapping
        // names it.
        if (!m_availableTargetResources.contains(targetResource) && 
                !m_validBaseResourceMappings.containsValue(targetResource)) {
            return false;
        }

        return true;
    }
    
    protected void setBaseToTargetMapping(String baseResource, String targetResource){
        // put aside any mappings that currently exist for this baseId
        if (m_validBaseResourceMappings.containsKey(baseResource)) {
            String oldTargetResource = m_validBaseResourceMappings.remove(baseResource);
            if (!m_validBaseResourceMappings.containsValue(oldTargetResource)) {
                m_availableTargetResources.add(oldTargetResource);
            }    
        } else if (m_brokenBaseResourceMappings.containsKey(baseResource)) {
            m_brokenBaseResourceMappings.remove(baseResource);
        }
        
        // now set up the mapping
        if (m_availableTargetResources.contains(targetResource)) {
            m_validBaseResourceMappings.put(baseResource, targetResource);
            m_availableTargetResources.remove(targetResource);
        } else if (m_validBaseResourceMappings.containsValue(targetResource)) {
            m_validBaseResourceMappings.put(baseResource, targetResource);
        } else {
            m_brokenBaseResourceMappings.put(baseResource, targetResource);
        }
    }
 
    protected void removeBaseResource(String baseResource){
        // Same detach rule as in setBaseToTargetMapping; an unknown base is ignored.
        if (m_validBaseResourceMappings.containsKey(baseResource)){
            String targetResource = m_validBaseResourceMappings.remove(baseResource);
            if (!m_validBaseResourceMappings.containsValue(targetResource)) {
                m_availableTargetResources.add(targetResource);
            }
        }
        else if (m_brokenBaseResourceMappings.containsKey(baseResource)){
            m_brokenBaseResourceMappings.remove(baseResource);
        }
        
    }
     
    protected List<String> getBaseResourceForTargetResource(String targetResource){
        // Searches a merged copy of valid and broken mappings, so bases with broken links are
        // found too; the order of the keys is unspecified.
        return getKeysForValue(getAllTypesOfMappings(), targetResource);
    }
    
    protected String getTargetResourceForBaseResource(String baseResource){
        // Returns null for a base with no mapping of either kind.
        return getAllTypesOfMappings().get(baseResource);
    }
    
    protected void updateTargetResource(String oldName, String newName){
        // Renaming a target to a name that broken mappings wait for revives them; oldName is then
        // dropped from the available list so the next step does not also add the new name there.
        if (m_brokenBaseResourceMappings.containsValue(newName)){
            List<String> baseResources = getKeysForValue(m_brokenBaseResourceMappings, newName);
            for (int i = 0; i < baseResources.size(); i++){
                m_brokenBaseResourceMappings.remove(baseResources.get(i));
                m_validBaseResourceMappings.put(baseResources.get(i), newName);
            }
            m_availableTargetResources.remove(oldName);
        }
        
        if (m_availableTargetResources.contains(oldName)){
            m_availableTargetResources.remove(oldName);
            m_availableTargetResources.add(newName);
        }
        
        // Valid mappings to the old name are repointed to the new one; broken mappings to the old
        // name are left unchanged.
        if (m_validBaseResourceMappings.containsValue(oldName)){
            List<String> baseResources = getKeysForValue(m_validBaseResourceMappings, oldName);
            for (int i = 0; i < baseResources.size(); i++){
                m_validBaseResourceMappings.put(baseResources.get(i), newName);
            }
        }
    }
    
    protected void updateBaseResource(String oldName, String newName){
        Map<String, String> map = null;
        // The entry keeps its target and its validity. If newName is already a key in the same
        // map, that mapping is overwritten, and a base found in neither map is ignored.
        if (m_validBaseResourceMappings.containsKey(oldName)){
            map = m_validBaseResourceMappings;
        }
        else if (m_brokenBaseResourceMappings.containsKey(oldName)){
            map = m_brokenBaseResourceMappings;
        }
        
        if (map != null){
            String targetResource = map.remove(oldName);
            map.put(newName, targetResource);
        }
    }
    
    public boolean ensureManagerIsValid(List<String> errorList){
        return doesNotContainAnyBrokenMappings(errorList);
    }
    
    private boolean doesNotContainAnyBrokenMappings(List<String> errorList){
        // Returns true only when no broken mappings exist; otherwise one message per broken
        // mapping is added to errorList, which must then be non-null.
        if (m_brokenBaseResourceMappings.size() > 0){
            Iterator<String> iter = m_brokenBaseResourceMappings.keySet().iterator();
            while (iter.hasNext()){
                String key = iter.next();
                String value = m_brokenBaseResourceMappings.get(key);
                // A target name that is present is reported along with the base id and target
                // type; a null or empty target gets the shorter message.
                if (value != null && !value.equals("")){ //$NON-NLS-1$
                    errorList.add(MessageFormat.format(GHMessages.AbstractMappingManager_noLongerPointsToAValidResourceType, new Object[]{key, getTargetResourceType(), value}));
                }
                else{
                    errorList.add(MessageFormat.format(GHMessages.AbstractMappingManager_doesNotPointToAValidResourceType, new Object[]{key, getTargetResourceType()}));
                }
            }
            
            return false;
        }
        
        return true;
    }
    
    private List<String> getKeysForValue(Map<String, String> map, String value){
        // Linear scan over all entries where a null value never matches; the returned list is new,
        // so callers may modify the map while looping over it.
        Iterator<String> iter = map.keySet().iterator();
        List<String> replies = new ArrayList<String>();
        while (iter.hasNext()){
            String key = iter.next();
            String candidateValue = map.get(key);
            if (candidateValue != null && candidateValue.equals(value)){
                replies.add(key);
            }
        }
        
        return replies;
    }
    
    /*
     * returns a map, that has both valid and broken mappings
     */
    private Map<String, String> getAllTypesOfMappings(){
        // Broken entries are put last, so if a base were in both maps the broken target would win;
        // a fresh copy is built on each call.
        Map<String, String> map = new HashMap<String, String>();
        map.putAll(m_validBaseResourceMappings);
        map.putAll(m_brokenBaseResourceMappings);
        
        return map;
    }
}
