/*
 * Keeps a name-ordered map of Function objects built from extension configuration elements and
 * keeps it in step as extensions come and go. getInstance creates the single registry lazily and
 * loads the extensions already installed; the extension tracker then calls addExtension and
 * removeExtension for later changes. Each added Function is registered with the tracker against
 * its declaring extension, so removeExtension receives those same objects back and drops them by
 * name.
 */
package com.talnoro.ghTester.expressions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IFilter;

/**
 * Manages the functions registered via the extension point in order to have them dynamically loaded when they install.
 */
public class FunctionExtensionPointRegistry implements IExtensionChangeHandler {

    private static final String PASSWORDS_EXT_POINT_ID = "com.talnoro.passwordProvider";
    private static final String FUNCTIONS_EXT_POINT_ID = "com.talnoro.ghTester.functions";
    private static FunctionExtensionPointRegistry instance;
    /**
     * Keyed by Function.getName; the TreeMap makes getFunctions return functions in name order.
     */
    private final Map<String, Function> functions = new TreeMap<String, Function>();
    private final IExtensionTracker tracker;

    private FunctionExtensionPointRegistry() {
        this.tracker = new ExtensionTracker();
        this.tracker.registerHandler(this, new IFilter() {

            @Override
            public boolean matches(IExtensionPoint extensionPoint) {
                // The tracker accepts extensions of either point, and addExtension builds a
                // Function from each of their elements, while the startup load reads only the
                // functions point.
                if (extensionPoint.getUniqueIdentifier().equals(FUNCTIONS_EXT_POINT_ID) || extensionPoint.getUniqueIdentifier().equals(PASSWORDS_EXT_POINT_ID)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Synchronized on the class so concurrent first calls create and load one registry; the
     * tracker handler is registered in the constructor before existing extensions are loaded.
     */
    public synchronized static FunctionExtensionPointRegistry getInstance() {
        if (instance == null) {
            instance = new FunctionExtensionPointRegistry();
            instance.X_loadExistingExtensionPoints();
        }
        return instance;
    }

    /**
     * Returns a copy, so callers can change the list without touching the map.
     */
    public List<Function> getFunctions() {
        return new ArrayList<Function>(functions.values());
    }

    private void X_loadExistingExtensionPoints() {
        IExtensionRegistry platformRegistry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = platformRegistry.getExtensionPoint(FUNCTIONS_EXT_POINT_ID);        
        IExtension[] extensions = extensionPoint.getExtensions();

        for (IExtension extension : extensions) {
            IConfigurationElement[] configurationElements = extension.getConfigurationElements();
            for (IConfigurationElement configurationElement : configurationElements) {
                try {
                    // A failure for one element is printed and the loop goes on with the remaining
                    // elements.
                    X_addFunctionExtensionPoint(configurationElement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private synchronized void X_addFunctionExtensionPoint(IConfigurationElement configurationElement) {
        final Function newFunction = new Function(configurationElement);
        try {
            // A duplicate name throws here and the catch below logs it at SEVERE, so the function
            // registered first under a name stays.
            if (X_functionExists(newFunction)) {
                throw new RuntimeException("The function " + newFunction.getName() + " already exists.");
            }
            // newFactory runs before the map entry is added, so a function whose factory throws is
            // neither stored nor tracked.
            newFunction.newFactory();
            this.functions.put(newFunction.getName(), newFunction);
            this.tracker.registerObject(configurationElement.getDeclaringExtension(), newFunction, 2);
        } catch (UnsupportedFunctionException e) {
            // unsupported functions are skipped without registering them
        } catch (Exception e) {
            Logger.getLogger(FunctionExtensionPointRegistry.class.getName()).log(Level.SEVERE, "The function " + newFunction.getName() + " could not be created from the extension point.", e);
        }
    }

    private boolean X_functionExists(Function function) {
        return functions.containsKey(function.getName());
    }

    public Function getFunction(String functionName) {
        return functions.get(functionName);
    }

    @Override
    public void addExtension(IExtensionTracker tracker, IExtension extension) {
        IConfigurationElement[] configurationElements = extension.getConfigurationElements();
        for (IConfigurationElement configurationElement : configurationElements) {
            X_addFunctionExtensionPoint(configurationElement);
        }
    }

    @Override
    public void removeExtension(IExtension extension, Object[] objects) {
        for (Object object : objects) {
            // The cast holds because this class registers only Function objects with the tracker.
            X_removeFunctionExtensionPoint(extension, (Function) object);
        }
    }

    private void X_removeFunctionExtensionPoint(IExtension extension, Function function) {
        // Removal is by name, so it drops whichever function is currently stored under that name.
        this.functions.remove(function.getName());
        this.tracker.unregisterObject(extension, function);
    }
}
