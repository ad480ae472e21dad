/*
 * Registers five extensions with the plugin framework and builds the object behind each extension
 * ID on request. getExtensions lists pairs of extension point and ID. getInstance compares the
 * requested ID against the same strings and returns a new template, GUI factory, logical item
 * plugin, editable resource plugin or application model entry on every call. An ID it does not
 * recognise yields null. The IDs listed in m_extensions and the strings tested in getInstance
 * therefore have to stay identical.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;

/**
 * Implementation of the A3 Plugin for the Tag transport.
 */
public class TagTransportPlugin extends A3Plugin {
    private final String DESCRIPTION = GHMessages.TagTransportPlugin_tagTransportPluginDescript;   
    private static final String TAG_TRANSPORT_RESOURCE  = "tag.transport.resource";
    private static final String TAG_TRANSPORT_ITEM      = "tag.transport.item";
    private static final String LOGICAL_TAG             = "tag.logical";

    /**
     * The second argument of each entry is the ID later passed to getInstance. Two are inline
     * literals and three use the constants above.
     */
    private final A3Extension[] m_extensions = {
        new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "transportTemplate"),
        new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "a3guiFactory"),
        new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, TAG_TRANSPORT_RESOURCE),
        new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID , TAG_TRANSPORT_ITEM),
        new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID , LOGICAL_TAG),
    };

    public Iterable<A3Extension> getExtensions() {
        // A fixed-size list view over the array, so callers cannot add or remove extensions
        // through it.
        return Arrays.asList(m_extensions);
    }

    public Object getInstance(String extensionID) {
        // extensionID must not be null, since equals is called on it.
        if (extensionID.equals("transportTemplate")) {
            return new TagTransportTemplate();
        }

        if (extensionID.equals("a3guiFactory")) {
            return new TagTransportGUIFactory();
        }
        
        if (extensionID.equals(LOGICAL_TAG)) {
        	return new DomainModelLogicalItemPlugin(TagTransportEditableResourceTemplate.TEMPLATE_TYPE);
        }

        // the template is created without a project
        if (extensionID.equals(TAG_TRANSPORT_RESOURCE)) {
            // The project-less template acts only as a pattern, because its create(project)
            // returns a copy bound to the given project.
            EditableResourcePlugin plugin = EditableResourcePlugin.createPluginTransport (new TagTransportEditableResourceTemplate(null, new TagTransportTemplate()), "tag");
            plugin.setSelfBinding();
            return plugin;
        }
        
        if (extensionID.equals(TAG_TRANSPORT_ITEM)) {
            // Places the tag transport type under the logical root of the application model.
            return new ApplicationModelPlugin(TagTransportEditableResourceTemplate.TEMPLATE_TYPE, ApplicationModelRoot.LOGICAL);
        }
 
        return null;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

}
