/*
 * Builds one eagerly created registry from all contributions to the type extension point. It
 * indexes each contribution by its type and collects container types into a set; both are wrapped
 * unmodifiable once built. Queries then report whether a type is a container, which behaviours it
 * exhibits as a container and which it requires of its parent. They combine the last two to decide
 * whether a child type may sit under a parent type.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class ApplicationModelTypeExtensionRegistry {
	private static final String[] EMPTY_STRINGS = new String[0];
	
	/**
	 * Created during class initialisation, so the extension point is read once, when the class is
	 * first used.
	 */
	private static final ApplicationModelTypeExtensionRegistry INSTANCE = new ApplicationModelTypeExtensionRegistry();
	
    private final Set<String> m_containers;
    private final Map<String, ApplicationModelTypeExtension> m_extensions;
        
    private ApplicationModelTypeExtensionRegistry() {
    	Map<String, ApplicationModelTypeExtension> extensions = new HashMap<String, ApplicationModelTypeExtension>();
    	Set<String> containers = new HashSet<String>();
        for(ApplicationModelTypeExtension applicationModelTypeExtension : getApplicationModelTypeExtensionList()) {
            if(applicationModelTypeExtension.isContainer()) {
            	containers.add(applicationModelTypeExtension.getType());
            }
            // If two extensions share a type, the later one in iteration order replaces the
            // earlier one here. The container set still holds the type if either of them was a
            // container.
            extensions.put(applicationModelTypeExtension.getType(), applicationModelTypeExtension);
        }
        m_containers = Collections.unmodifiableSet(containers);
        m_extensions = Collections.unmodifiableMap(extensions);
    }
    
    public static ApplicationModelTypeExtensionRegistry getInstance() {
    	return INSTANCE;
    }
    
    /**
     * Return true if Project Tree Nodes of the given type can contain
     * other Project Tree Nodes within the project tree
     */
    public boolean isContainer(String resourceType){
        return m_containers.contains(resourceType);
    }
    
    /**
     * Return the immutable set of all resource types that are containers
     */
    public Set<String> getContainerTypes() {
    	return m_containers;
    }
    
    /**
     * Unknown types yield the shared empty array rather than null.
     */
    public String[] getContainerBehaviour(String resourceType) {
    	ApplicationModelTypeExtension ext = m_extensions.get(resourceType);
    	if (ext != null) {
    		return ext.getContainerBehaviour();     
    	}
        return EMPTY_STRINGS;
    }
    
    public String[] getParentContainerBehaviour(String resourceType) {
    	ApplicationModelTypeExtension ext = m_extensions.get(resourceType);
    	if (ext != null) {
    		return ext.getParentContainerBehaviour();     
    	}
        return EMPTY_STRINGS;
    }
    
    /**
     * True if no behaviour is required, or if any required behaviour is exhibited by the container
     */
    public static boolean isChildToParentBehaviourMatch(String[] requiredContainerBehaviour, String[] containerBehaviour){
    	// A child that requires nothing fits any parent, even one that exhibits no behaviours.
    	if(requiredContainerBehaviour.length == 0) {
    		return true;
    	}
    	// One shared value is enough. Required {X, Y} against container {Y} returns true once Y
    	// matches; required {X} against an empty container array returns false.
    	for(String requiredBehaviour : requiredContainerBehaviour) {
    		for(String behaviour : containerBehaviour) {
    			if(requiredBehaviour.equals(behaviour)) {
    				return true;
    			}
    		}
    	}
        return false;	
    }
    
    public boolean isChildToParentBehaviourMatch(String childType, String parentType){
        // Checks the child's parentContainer requirements against the parent's container
        // behaviours. Unknown types give empty arrays, so an unknown child always matches, and a
        // known child with requirements never matches an unknown parent.
        return isChildToParentBehaviourMatch( getParentContainerBehaviour(childType), getContainerBehaviour(parentType));	
    }
       
    private static List<ApplicationModelTypeExtension> getApplicationModelTypeExtensionList() {
        List<ApplicationModelTypeExtension> list = new ArrayList<ApplicationModelTypeExtension>();
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.applicationmodel.ApplicationModelTypeExtensions");

        for(IConfigurationElement element : extensions) {
            try {
                list.add(new ApplicationModelTypeExtension(element));
            } catch(Throwable exception) {
                exception.printStackTrace();
            }
        }
        
        return list;
    }    
}
