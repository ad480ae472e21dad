/*
 * Reads the view extension elements from the plug-in registry and adds a ViewDescriptor, keyed by
 * each element's id attribute, to ViewRegistry's shared static descriptor list.
 */
package com.talnoro.ghTester.views;

import com.talnoro.eclipse.ui.internal.registry.ViewDescriptor;
import com.talnoro.eclipse.ui.internal.registry.ViewRegistry;
import com.talnoro.ghTester.perspectives.PerspectiveLoader;
import com.talnoro.utils.EclipseUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

public class ViewLoader {

    public final static void registerExtensions() {

		IConfigurationElement[] coll = EclipseUtils.getConfigurationElementsFor("com.ibm.rational.rit.ui.view");
		for( IConfigurationElement elem : coll) {
			// Each element gets its own try block, so an extension that fails is logged at INFO
			// and skipped while the remaining ones still load.
			try {
				ViewDescriptor descriptor = new ViewDescriptor(elem.getAttribute("id"), elem);
		    	ViewRegistry.s_viewDescriptorList.add(descriptor);		
			} catch(Throwable t) {
	    		Logger.getLogger(PerspectiveLoader.class.getName()).log(Level.INFO, "Plug-in unable to load the view extension for " + elem.getName() + ": " + t.getMessage());
			}
		}
	}
}
