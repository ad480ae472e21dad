package com.talnoro.ghTester.applicationmodel;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages all the application model roots, ensuring that the
 * resources registered under its entry in the extension registry gets mapped to the correct
 * application item root.
 *
 */
public enum ApplicationModelManager {
    
    /**
     * Enum singleton: the static block below runs once, on first class initialisation, so the
     * service listener is registered exactly once.
     */
    INSTANCE;
    
    /**
     * Return an instance of the ApplicationModelManager.
     * 
     * @return an instance of the ApplicationModelManager
     */
    public static ApplicationModelManager getInstance() {
        return INSTANCE;
    }
  
    /** A map from resource type to the root at which they appear within the application model. */
    private final Map<String, ApplicationModelRoot> m_applicationRoots = new HashMap<String, ApplicationModelRoot>();

    /** The primary location of application items. */
    private ApplicationModelRoot m_applicationRoot;
    
    /**
     * Informs the manager which type of {@link EditableResource} can be associated with the {@link ApplicationModelRoot}.
     * 
     * @param resourceType the type of editable resource
     * @param defaultApplicationRoot the root for this type of editable resource within the application model
     */
    public void registerExtension(String resourceType, ApplicationModelRoot defaultApplicationRoot) {
        // Last registration wins: a second plug-in for the same resource type replaces the earlier
        // root.
        m_applicationRoots.put(resourceType, defaultApplicationRoot);
    }

    /**
     * Informs the manager which application model root is preferred for general use, for resources
     * of a type that is not explicitly associated with particular root of application item.
     * 
     * @param defaultRoot the application item root that application items should be stored under by default
     */
    public void setApplicationRoot(ApplicationModelRoot defaultRoot) {
        m_applicationRoot = defaultRoot;
    }
    
    /**
     * Return the application item root under which application items should be stored by default. In general
     * is it preferable to use {@link #getDefaultApplicationRootForType}, as that will respect the preferences
     * for resources of particular types.
     * 
     * @return the default application item root under which new items should be created by default.
     */
    public ApplicationModelRoot getApplicationRoot() {
        return m_applicationRoot;
    }
    
    /**
     * Retrieves a preferred root under which editable resources of the specified type should
     * be stored.
     * 
     * @param resourceType the resource type that should appear under the root
     * @return the root of type {@link ApplicationModelRoot} under which this resource type should appear by default
     */
    public ApplicationModelRoot getDefaultApplicationRootForType(String resourceType){
        ApplicationModelRoot ret = m_applicationRoots.get(resourceType);
        // Unregistered types fall back to the general root, which stays null until
        // setApplicationRoot is called.
        if(ret == null){
            ret = m_applicationRoot;
        }
        return ret;
    }
    
    /**
     * Retrieves a preferred root under which editable resources of the specified type should
     * be stored.
     * 
     * @param eClass the resource whose type should appear under the root
     * @return the id of the root under which this resource type should appear by default
     */
    public String getDefaultApplicationRootIdForType(EditableResource eClass){
        // eClass must not be null; null is returned when neither a type-specific nor a general
        // root is set.
        ApplicationModelRoot root = getDefaultApplicationRootForType(eClass.getType());
        if(root != null){
            return root.getRootID();
        }
        return null;
    }

    static{
        // Enum constants are created before this static block runs, so INSTANCE is already set
        // here.
        final ApplicationModelManager manager = ApplicationModelManager.getInstance();
        ServiceRegistry.ServiceListener<ApplicationModelPlugin> listener = 
            new ServiceRegistry.ServiceListener<ApplicationModelPlugin>(ApplicationModelPlugin.class){

            @Override
            public void callback(ServiceReference<ApplicationModelPlugin> a3extension) {
                try{
                    ApplicationModelPlugin extension = a3extension.getService();
                    manager.registerExtension(extension.getResourceType(), extension.getDefaultApplicationModelRoot());
                } catch (NoClassDefFoundError e) {
                    GeneralUtils.handleException("Plug-in unable to load Application Item extension for " + a3extension.getUniqueIdentifier() + " as missing JARs", e);
                } catch (Exception e) {
                    // A failing plug-in is reported and left unregistered; its resource type then
                    // falls back to the general root.
                    GeneralUtils.handleException("Unable to load the " + a3extension.getUniqueIdentifier() + " extension: " + e.getMessage(), e);
                }
            }

        };
        ServiceRegistry.registerServiceListener(listener);
    }

}
