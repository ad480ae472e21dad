/*
 * Each time an ID is requested, the framework gets a new plugin object for it. getExtensions lists
 * the extension IDs as string literals, and getInstance checks them one by one in an if/else
 * chain, so every literal in the array must match a branch there exactly. Each schema builds its
 * editable resource plugin the same way: a SimpleSchemaSourceDefinition pairs the template type
 * with a source template, and createPluginSchema receives that definition, a schema type
 * descriptor, a short string and a location recognizer built from the same definition. The .NET
 * resource and item plugins are built by two private helpers; the other schemas build theirs
 * inline.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.dotnetobject.DotNetObjectPlugin;
import com.talnoro.a3.dotnetobject.DotNetObjectSchemaSource;
import com.talnoro.a3.dotnetobject.DotNetObjectSchemaSourceTemplate;
import com.talnoro.a3.javaobject.JavaObjectPlugin;
import com.talnoro.a3.javaobject.JavaObjectSchemaSource;
import com.talnoro.a3.javaobject.JavaObjectSchemaSourceTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSourceTemplate;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.editableresources.model.EditableResourceConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.schema.SchemaSourceDefinitionLocationRecognition;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.schema.spi.xml.XMLSchemaPlugin;
import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;

import java.util.Arrays;
import java.util.Collections;

/**
 * Registers the XSD, WSDL, Java object and .NET object schemas. Each gets three extensions, an
 * editable resource, an application model item and a domain model logical item, all keyed by the
 * same template type; XSD and WSDL also register their schema types.
 */
public class GHTesterCoreSchemaEditableResourcesPlugin extends A3Plugin {

    /**
     * Read from the message bundle and returned unchanged by getDescription.
     */
    private final String DESCRIPTION = GHMessages.GHTesterCoreSchemaEditableResourcesPlugin_ritCoreSchemas;

    /**
     * Fourteen entries: four each for XSD and WSDL, three each for Java and .NET objects. The .NET
     * logical ID is "dotnetobject.logical", while the other three schemas use the "logical."
     * prefix, so each ID has to be copied exactly when matched.
     */
    private final A3Extension[] m_extensions = new A3Extension[] {
            // XSD
            new A3Extension(
                    SchemaTypePlugin.EXTENSION_POINT_ID,
                    "xsd.schema"),
            new A3Extension(
                    ApplicationModelPlugin.EXTENSION_POINT_ID,
                    "xsd.item"),
            new A3Extension(
                    EditableResourcePlugin.EXTENSION_POINT_ID,
                    "xsd.resource"),
            new A3Extension(
                    DomainModelLogicalItemPlugin.EXTENSION_POINT_ID,
                    "logical.xsd"),

            // WSDL
            new A3Extension(
                    SchemaTypePlugin.EXTENSION_POINT_ID,
                    "wsdl.schema"),
            new A3Extension(
                    ApplicationModelPlugin.EXTENSION_POINT_ID,
                    "wsdl.item"),
            new A3Extension(
                    EditableResourcePlugin.EXTENSION_POINT_ID,
                    "wsdl.resource"),
            new A3Extension(
                    DomainModelLogicalItemPlugin.EXTENSION_POINT_ID,
                    "logical.wsdl"),

            // JAVAOBJECT
            new A3Extension(
                    EditableResourcePlugin.EXTENSION_POINT_ID,
                    "javaobject.resource"),
            new A3Extension(
                    ApplicationModelPlugin.EXTENSION_POINT_ID,
                    "javaobject.item"),
            new A3Extension(
                    DomainModelLogicalItemPlugin.EXTENSION_POINT_ID,
                    "logical.javaobject"),

            // DOTNETOBJECT
            new A3Extension(
                    EditableResourcePlugin.EXTENSION_POINT_ID,
                    "dotnetobject.resource"),
            new A3Extension(
                    ApplicationModelPlugin.EXTENSION_POINT_ID,
                    "dotnetobject.item"),
            new A3Extension(
                    DomainModelLogicalItemPlugin.EXTENSION_POINT_ID,
                    "dotnetobject.logical") };


    /**
     * Each template type is used as the resource type for its schema's resource, application model
     * item and domain logical item. For example, XSD_TEMPLATE_TYPE goes to the source definition,
     * the ApplicationModelPlugin and the DomainModelLogicalItemPlugin.
     */
    public static final String JAVA_TEMPLATE_TYPE = "java_object_schema";
    public static final String DOTNET_TEMPLATE_TYPE = "dot_net_schema";
    public static final String XSD_TEMPLATE_TYPE = "xsd_schema";

    /**
     * Held in one static field because both the WSDL schema type plugin and the WSDL editable
     * resource plugin use it, so they show the same name, icon and description.
     */
    private static final SchemaTypeDescriptor WSDL_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor("WSDL",
            "com/talnoro/a3/soap/wsdl/wsdl.png", "WSDL documents (.wsdl): one root for each message of each operation",
            SchemaTypeDescriptor.SchemaCategory.Messaging);

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        // Arrays.asList makes no copy: it wraps the instance array in a fixed-size list that reads
        // through to it.
        return Arrays.asList( m_extensions );
    }

    @Override
    public Object getInstance( final String extensionID ) {
        // The branches below call equals on extensionID, so this check keeps a null ID from
        // throwing; it returns null, as an unknown ID does.
        if (extensionID == null)
            return null;

        // The same resourceFactory instance goes into the plugin and into its location recognizer.
        // For XSD the recognized file extensions are fixed to the single entry "xsd".
        if (extensionID.equals("xsd.resource")) {
            // XSD
            SimpleSchemaSourceDefinition resourceFactory = new SimpleSchemaSourceDefinition(XSD_TEMPLATE_TYPE, new XSDSchemaSourceTemplate());
            EditableResourcePlugin  xsdPlugin = EditableResourcePlugin
                    .createPluginSchema(
                            resourceFactory,
                            XMLSchemaPlugin.XSD_SCHEMA_TYPE_DESCRIPTOR,
                            "xss", new SchemaSourceDefinitionLocationRecognition(resourceFactory, Collections.singleton("xsd")));
            return xsdPlugin;
        } else if (extensionID.equals("xsd.schema")) {
            // XSD's schema type plugin is XMLSchemaPlugin itself, whereas WSDL builds a generic
            // SchemaTypePlugin from the local descriptor.
            return new XMLSchemaPlugin();
        } else if (extensionID.equals("xsd.item")) {
            // Like every item plugin in this class, the XSD item is placed under the LOGICAL
            // application model root.
            return new ApplicationModelPlugin(XSD_TEMPLATE_TYPE, ApplicationModelRoot.LOGICAL);
        } else if (extensionID.equals("logical.xsd")) {
            return new DomainModelLogicalItemPlugin(XSD_TEMPLATE_TYPE);
        } else if (extensionID.equals("wsdl.schema")) {
            // WSDL
            return new SchemaTypePlugin(WSDLSchemaSource.WSDL_SCHEMA, WSDL_SCHEMA_TYPE_DESCRIPTOR, false);
        } else if (extensionID.equals("wsdl.resource")) {
            // The template is kept in a local because its getExtensions result gives the file
            // extensions for the recognizer, where XSD passes a fixed set.
            WSDLSchemaSourceTemplate template = new WSDLSchemaSourceTemplate();
            SimpleSchemaSourceDefinition resourceFactory = new SimpleSchemaSourceDefinition(EditableResourceConstants.WSDL_DEFINITION_TYPE, template);
            return EditableResourcePlugin.createPluginSchema(resourceFactory, WSDL_SCHEMA_TYPE_DESCRIPTOR, "wss",
                    new SchemaSourceDefinitionLocationRecognition(resourceFactory, template.getExtensions()));
        } else if (extensionID.equals("wsdl.item")) {
            // WSDL is keyed by a type constant from EditableResourceConstants rather than by one
            // of this class's constants; its resource, item and logical branches all use it.
            return new ApplicationModelPlugin(EditableResourceConstants.WSDL_DEFINITION_TYPE, ApplicationModelRoot.LOGICAL);
        } else if (extensionID.equals("logical.wsdl")) {
            return new DomainModelLogicalItemPlugin(EditableResourceConstants.WSDL_DEFINITION_TYPE);
        } else if (extensionID.equals("javaobject.resource")) {
            // JAVAOBJECT
            SimpleSchemaSourceDefinition resourceFactory = new SimpleSchemaSourceDefinition(JAVA_TEMPLATE_TYPE, new JavaObjectSchemaSourceTemplate());
            // Same pattern as XSD, except that the recognizer's file extensions come from
            // JavaObjectSchemaSource.RESOURCE_EXTENSIONS.
            return EditableResourcePlugin
                    .createPluginSchema(
                            resourceFactory,
                            JavaObjectPlugin.JAVA_SCHEMA_TYPE_DESCRIPTOR,
                            "pjo", new SchemaSourceDefinitionLocationRecognition( resourceFactory, JavaObjectSchemaSource.RESOURCE_EXTENSIONS ));
        } else if (extensionID.equals("javaobject.item")) {
            return new ApplicationModelPlugin(JAVA_TEMPLATE_TYPE, ApplicationModelRoot.LOGICAL);
        } else if (extensionID.equals("logical.javaobject")) {
            return new DomainModelLogicalItemPlugin(JAVA_TEMPLATE_TYPE);
        } else if (extensionID.equals("dotnetobject.resource")) {
            // DOTNETOBJECT
            return X_createDotNetResourcePlugin();
        } else if (extensionID.equals("dotnetobject.item")) {
            // Delegates to a helper, which builds the same kind of ApplicationModelPlugin that the
            // other schemas build inline.
            return X_createDotNetItemPlugin();
        } else if (extensionID.equals("dotnetobject.logical")) {
            // Unlike the .NET resource and item plugins, the logical plugin is built inline.
            return new DomainModelLogicalItemPlugin(DOTNET_TEMPLATE_TYPE);
        }

        // Reached by any non-null ID that no branch above matches.
        return null;
    }

    /**
     * Follows the Java object pattern, using the .NET template, DotNetObjectPlugin's descriptor,
     * "dno", and DotNetObjectSchemaSource.EXTENSIONS for recognition. Each call builds a new
     * definition.
     */
    private Object X_createDotNetResourcePlugin() {
        final SimpleSchemaSourceDefinition resourceFactory =
            new SimpleSchemaSourceDefinition(DOTNET_TEMPLATE_TYPE, new DotNetObjectSchemaSourceTemplate());

        return EditableResourcePlugin.createPluginSchema(resourceFactory,
                                                                 DotNetObjectPlugin.DOTNET_SCHEMA_TYPE_DESCRIPTOR,
                                                                 "dno",
                                                                 new SchemaSourceDefinitionLocationRecognition( resourceFactory, DotNetObjectSchemaSource.EXTENSIONS ));
    }

    /**
     * Same result as new ApplicationModelPlugin(DOTNET_TEMPLATE_TYPE,
     * ApplicationModelRoot.LOGICAL); the locals only give the arguments names.
     */
    private Object X_createDotNetItemPlugin() {
        final String resourceType = DOTNET_TEMPLATE_TYPE;
        final ApplicationModelRoot defaultApplicationModelRoot = ApplicationModelRoot.LOGICAL;
        return new ApplicationModelPlugin(resourceType,
                                          defaultApplicationModelRoot);
    }

}
