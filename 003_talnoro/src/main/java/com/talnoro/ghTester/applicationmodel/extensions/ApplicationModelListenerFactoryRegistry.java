/*
 * Reads the listener-factory contributions to an extension point once and caches them in a static
 * list. For each application model passed to register, it runs every factory, adds each non-null
 * listener to the model with the factory's supported events and items, and records it under the
 * factory's id. Those per-model id-to-listener maps live in a static WeakHashMap keyed by model.
 * getInstance can find listeners only after register has run for that model; before that it
 * returns null.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ApplicationModelListenerFactoryRegistry {

    private static final Logger LOGGER = Logger.getLogger(ApplicationModelListenerFactoryRegistry.class.getName());
	
	/**
	 * Null until the first getExtensions call; after that the same list is returned, so the
	 * extension point is read only once.
	 */
	private static ArrayList<ApplicationModelListenerFactoryItem> m_applicationModelListenerItems;
		
	/**
	 * Weak keys let a model's entry go away once nothing else references that model.
	 */
	private static Map<IApplicationModel, Map<String, IApplicationModelListener>> m_singletons = new WeakHashMap<IApplicationModel, Map<String, IApplicationModelListener>>();

	/**
	 * Synchronized so that concurrent first calls build the cached list only once.
	 */
	public static synchronized List<ApplicationModelListenerFactoryItem> getExtensions() {
		if(m_applicationModelListenerItems != null) {
			return m_applicationModelListenerItems;
		}
		
		m_applicationModelListenerItems = new ArrayList<ApplicationModelListenerFactoryItem>();
		IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.applicationModelListenerFactories");

		for(IConfigurationElement element : extensions) {
			try {
				m_applicationModelListenerItems.add(new ApplicationModelListenerFactoryItem(element));
			} catch(Throwable exception) {
				exception.printStackTrace();
			}
		}
		
		return m_applicationModelListenerItems;
	}
	
	public static void register(IApplicationModel model, Project project) {
	    Map<String, IApplicationModelListener> map = new HashMap<String, IApplicationModelListener>();
	    
	    for (ApplicationModelListenerFactoryItem item : getExtensions()) {
	        try {
	            IApplicationModelListenerFactory instance = item.getInstance();
	            IApplicationModelListener listener = instance.newInstance(model, project);
	            // A factory may return null to opt out; then nothing is added to the model or to
	            // the id map.
	            if (listener != null) {
	                model.addListener(listener, instance.supportedEvents(), instance.supportedItems());
	                map.put(item.getId(), listener);
	            }
	        } catch (NoClassDefFoundError ncdfe) {
	            LOGGER.log(Level.SEVERE, "Could not register the IApplicationModelListener " + item.getId(), ncdfe);
	        } catch (CoreException e) {
	            LOGGER.log(Level.SEVERE, null, e);
	        }
	        
	    }
	    
	    // Replaces any earlier map for the same model, so after two register calls only the second
	    // call's ids can be looked up.
	    m_singletons.put(model, map);
	}
	
	public static Object getInstance(IApplicationModel model, String id) {
	    Map<String, IApplicationModelListener> map = m_singletons.get(model);
	    
	    // No map means register has not yet run for this model.
	    if (map == null) {
	        return null;
	    }
	    
        IApplicationModelListener listener = map.get(id);
        
        // Once a model is registered, an unknown id throws instead of returning null. That
        // includes ids whose factory returned null or failed.
        if (listener == null) {
            throw new IllegalStateException("no IApplicationModelListener found with id: " + id);
        }
        
        return listener;
	}
}
