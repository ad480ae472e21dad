package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.utils.EclipseUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectAdaptorExtensionRegistry {
	
	private static final ProjectAdaptorExtensionRegistry INSTANCE = new ProjectAdaptorExtensionRegistry();
	
	public static ProjectAdaptorExtensionRegistry getInstance() {
		return INSTANCE;
	}
	
    /**
     * Type to search candidate, for enabled items only.
     */
    private final Map<String, String>m_candidates = new HashMap<String, String>();
    /**
     * Every guarded candidate, whether or not its property enabled it.
     */
    private final Set<String>  guardedSearchCandidates = new HashSet<String>();
    private final Set<String>m_filenames;
    
    
    private ProjectAdaptorExtensionRegistry() {
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor(
        		"com.talnoro.ghTester.projectAdaptorDirectoryExtensions");
        Set<String>filenames = new HashSet<String>();

        for(IConfigurationElement element : extensions) {
            ProjectAdaptorItemTypeExtension item = new ProjectAdaptorItemTypeExtension(element);
            
            // Guarded candidates are only enabled when the system property has the enablement value
            String sysProp = item.getSystemPropertyForEnablement();
            if (sysProp != null) {
                guardedSearchCandidates.add(item.getSearchCandidate());
                String enabledVal = item.getEnablementValue();
                // With no enablementValue the property must be exactly "true". The comparison is
                // case-sensitive, and an unset property never matches.
                if (enabledVal == null) {
                    enabledVal = "true";
                }
                if (!enabledVal.equals(System.getProperty(sysProp))) {
                    continue;
                }
            }

            // A later item with the same type replaces the earlier candidate here, but both
            // candidates stay in the filename set.
            m_candidates.put(item.getType(), item.getSearchCandidate());
            filenames.add(item.getSearchCandidate());
        }
        
        m_filenames = Collections.unmodifiableSet(filenames);
    }
    
    public boolean isDirectoryType(String resourceType){
    	return m_candidates.containsKey(resourceType);
    }    
        
    public Collection<String> getDirectorySearchCandidates(){
        return m_filenames;
    }

    /**
     * The name of the file used as a "proxy" for the given resourceType.
     * 
     * @param resourceType The name of the resourceType
     * @return The name of the file, or an empty string if there is none
     */
    public String getDirectorySearchCandidates(String resourceType) {
    	// Empty string rather than null for an unknown or disabled type.
    	String candidate = m_candidates.get(resourceType);
    	return candidate == null ? "" : candidate;
    }
    
    /** 
     * Returns true if the given resource name is one of the enabled directory search candidates.
     */
	public boolean isDirectorySearchCandidate(String resourceName) {
		return m_filenames.contains(resourceName);
	}
	
    /**
     * Suffix match on the file name against all guarded candidates, enabled or not; e.g. candidate
     * ".x" matches "a.x". A null file gives false.
     */
    public boolean isGuardedSearchCandidate(IFile file) {
        if (file != null) {
            for (String sfx : guardedSearchCandidates) {
                if (file.getName().endsWith(sfx)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
}
