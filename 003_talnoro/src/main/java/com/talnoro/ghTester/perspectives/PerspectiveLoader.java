/*
 * Reads every configuration element contributed to the perspective extension point and registers a
 * PerspectiveDescriptor for each one in PerspectiveRegistry, together with its showEditors flag.
 * When an element carries a permissionID, one PerspectivePermissionType is built from it and
 * registered with both the permission type registry and the perspective translator registry. Each
 * element is handled in its own try block, so a failing element is logged and the remaining
 * elements still load.
 */
package com.talnoro.ghTester.perspectives;

import com.talnoro.eclipse.permission.PerspectiveTranslatorRegistry;
import com.talnoro.eclipse.ui.internal.registry.PerspectiveDescriptor;
import com.talnoro.eclipse.ui.internal.registry.PerspectiveRegistry;
import com.talnoro.ghTester.permission.type.PerspectivePermissionType;
import com.talnoro.licence.Product;
import com.talnoro.permission.api.impl.PermissionTypeRegistry;
import com.talnoro.utils.EclipseUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Loads perspectives from perspective extensions.
 */
public class PerspectiveLoader
{
    /**
     * Registers the available perspective extensions.
     */
    @SuppressWarnings("nls")
    public static final void registerExtensions()
    {
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.ibm.rational.rit.ui.perspective");
        for (IConfigurationElement element : extensions)
        {
            try
            {
                // do not load the results and home perspectives in container
                if (Product.getProduct().startedFromContainer() && (element.getAttribute("id").equals("_com.talnoro.ghTester.results") || element.getAttribute("id").equals(
                                "home.perspective")))
                {
                    // When the product runs from a container, these two ids are skipped entirely
                    // and no descriptor or permission is registered for them.
                    continue;
                }
                // A missing attribute or any value other than true parses to false.
                boolean showEditors = Boolean.parseBoolean(element.getAttribute("showEditors"));

                PerspectiveDescriptor descriptor = new PerspectiveDescriptor(element.getAttribute("id"), element);
                PerspectiveRegistry.s_descriptorList.put(descriptor, showEditors);

                // The descriptor is already registered at this point, so a failure below leaves
                // the perspective present without its permission type.
                String permissionID = element.getAttribute("permissionID");
                if(permissionID != null)
                {
                    PerspectivePermissionType pt = new PerspectivePermissionType(permissionID, element.getAttribute("id"), element.getAttribute("name"));
                    PermissionTypeRegistry.getInstance().register(pt);
                    PerspectiveTranslatorRegistry.getInstance().register(pt);
                }
            }
            catch (Throwable t)
            {
                Logger.getLogger(PerspectiveLoader.class.getName()).log(Level.INFO, "Plug-in unable to load the perspective extension for " + element.getName() + ": " + t.getMessage());
            }
        }
    }
}
