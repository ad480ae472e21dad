/*
 * Describes one kind of editable resource to register under EXTENSION_POINT_ID. It holds the
 * factory that makes the resource, one or two type descriptors each labelled by a context key, a
 * file association, an optional edit strategy and an optional location recognition. Every public
 * constructor and static builder passes these to the private constructor, which fixes them.
 * Transport builders supply a physical and a logical descriptor with PHYSICAL_VIEW, and schema
 * builders supply one descriptor and mark configuration as required. After construction only the
 * self-binding flag and the set of legacy type names can still change.
 */
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.DeprecatedTransportLogicalEditableResourceDescriptor;
import com.talnoro.ghTester.gui.DeprecatedTransportPhysicalEditableResourceDescriptor;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.TransportLogicalEditableResourceDescriptor;
import com.talnoro.ghTester.gui.TransportPhysicalEditableResourceDescriptor;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.gui.SchemaSourceEditableResourceDescriptor;
import com.talnoro.schema.SchemaTypeDescriptor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EditableResourcePlugin {
    /**
     * The class object itself serves as the extension point identifier.
     */
    public static final Class<EditableResourcePlugin> EXTENSION_POINT_ID = EditableResourcePlugin.class;

    private final EditableResourceFactory m_resourceFactory;
    /**
     * Parallel to m_descriptorContexts: every construction path builds both arrays with the same
     * length and order, so the descriptor at index i belongs to the context key at index i.
     */
    private final EditableResourceTypeDescriptor[] m_descriptors;
    private final String m_fileAssociation;
    private final String[] m_descriptorContexts;
    private final EditableResourceLocationRecognition m_recognition;
    private final EditStrategy m_editStrategy;

    /**
     * Only createPluginSchema turns this on; every other construction path leaves it false.
     */
    private boolean m_configRequired = false;

    /**
     * Set by setSelfBinding: the resource's logical ID also serves as its physical ID.
     */
    private boolean m_selfBinding = false;

    /**
     * Starts as the shared empty set and is replaced, never mutated, by addLegacyTypeName.
     */
    private Set<String> m_legacyResourceType = Collections.emptySet();

    /**
     * Shared by both transport builders. The descriptor array must hold the physical descriptor
     * first and the logical one second to line up with the two context keys. The strategy is
     * always PHYSICAL_VIEW, with no recognition.
     */
    private static EditableResourcePlugin newPluginTransport(TransportDefinition resourceFactory, String fileAssociation, EditableResourceTypeDescriptor[] descriptors) {
        return new EditableResourcePlugin(resourceFactory, new String[]{"default.descriptor", "logical.descriptor"}, descriptors, fileAssociation, EditStrategy.PHYSICAL_VIEW, null);
    }

    public static EditableResourcePlugin createPluginTransport(TransportDefinition resourceFactory, String fileAssociation) {
        return newPluginTransport(resourceFactory, fileAssociation,
                new EditableResourceTypeDescriptor[]
                {
                        new TransportPhysicalEditableResourceDescriptor(resourceFactory.getTransportTemplate()),
                        new TransportLogicalEditableResourceDescriptor(resourceFactory.getTransportTemplate())
                });
    }

    /**
     * Same layout as createPluginTransport, but with the deprecated physical and logical
     * descriptors; both read the same transport template from the definition.
     */
    public static EditableResourcePlugin createDeprecatedPluginTransport(TransportDefinition resourceFactory, String fileAssociation) {
        return newPluginTransport(resourceFactory, fileAssociation,
                new EditableResourceTypeDescriptor[]
                {
                        new DeprecatedTransportPhysicalEditableResourceDescriptor(resourceFactory.getTransportTemplate()),
                        new DeprecatedTransportLogicalEditableResourceDescriptor(resourceFactory.getTransportTemplate())
                });
    }

    /**
     * Single-descriptor plugin with no edit strategy and no location recognition.
     */
    public EditableResourcePlugin(EditableResourceFactory resourceFactory, EditableResourceTypeDescriptor descriptor, String fileAssociation) {
        this(resourceFactory, descriptor, fileAssociation, null, null);
    }

    /**
     * Convenience overload that passes a null recognition.
     */
    public static EditableResourcePlugin createPluginSchema(SchemaSourceDefinition resourceFactory, SchemaTypeDescriptor descriptor, String fileAssociation) {
        return createPluginSchema(resourceFactory, descriptor, fileAssociation, null);
    }

    /**
     * The schema definition serves both as the plugin's factory and as the source of the schema
     * source factory for the single descriptor; the edit strategy is left null.
     */
    public static EditableResourcePlugin createPluginSchema(SchemaSourceDefinition resourceFactory, SchemaTypeDescriptor descriptor, String fileAssociation, EditableResourceLocationRecognition recognition) {
        EditableResourcePlugin ret = new EditableResourcePlugin(resourceFactory,
                new String[]{"default.descriptor"},
                new EditableResourceTypeDescriptor[]
                        {
                            new SchemaSourceEditableResourceDescriptor(descriptor, resourceFactory.getSchemaSourceFactory())
                        },
                        fileAssociation, null, recognition);
        // Set after construction because the private constructor has no parameter for it.
        ret.setConfigRequired(true);
        return ret;
    }

    public EditableResourcePlugin(EditableResourceFactory resourceFactory, EditableResourceTypeDescriptor descriptor, String fileAssociation, EditStrategy editStrategy) {
        this(resourceFactory, descriptor, fileAssociation, editStrategy, null);
    }

    public EditableResourcePlugin(EditableResourceFactory resourceFactory, EditableResourceTypeDescriptor descriptor, String fileAssociation, EditStrategy editStrategy, EditableResourceLocationRecognition recognition) {
        this(resourceFactory,
                new String[]{"default.descriptor"},
                new EditableResourceTypeDescriptor[]{descriptor},
                fileAssociation,
                editStrategy,
                recognition);
    }

    /**
     * The first descriptor is labelled default.descriptor and the second logical.descriptor, the
     * same layout the transport builders use.
     */
    public EditableResourcePlugin(EditableResourceFactory resourceFactory, EditableResourceTypeDescriptor defContext, EditableResourceTypeDescriptor logicContext, String fileAssociation) {
        this(resourceFactory,
                new String[]{"default.descriptor", "logical.descriptor"},
                new EditableResourceTypeDescriptor[]{defContext, logicContext},
                fileAssociation,
                EditStrategy.PHYSICAL_VIEW,
                null);
    }

    private EditableResourcePlugin(EditableResourceFactory resourceFactory, String[] descriptorContexts,
            EditableResourceTypeDescriptor[] descriptors, String fileAssociation, EditStrategy editStrategy, EditableResourceLocationRecognition recognition) {
        m_resourceFactory = resourceFactory;
        m_descriptorContexts = descriptorContexts;
        m_descriptors = descriptors;
        m_fileAssociation = fileAssociation;
        m_editStrategy = editStrategy;
        m_recognition = recognition;
    }

    /**
     * Get the editing strategy for this resource. Can be null.
     * @return edit strategy
     */
    public EditStrategy getEditStrategy() {
        // Null for schema plugins and for constructors given no strategy; PHYSICAL_VIEW for
        // transport plugins and for the two-descriptor constructor.
        return m_editStrategy;
    }

    /**
     * Accessor for the editable resource factory.
     */
    public EditableResourceFactory getResourceTemplate() {
        return m_resourceFactory;
    }

    /**
     * Accessor for the array of editable resource descriptors.
     */
    public EditableResourceTypeDescriptor[] getDescriptors() {
        // Returns the held array itself, not a copy, so writes into it change this plugin.
        return m_descriptors;
    }

    /**
     * Accessor for the file association extension.
     */
    public String getFileAssociation() {
        return m_fileAssociation;
    }

    public String[] getDescriptorContexts() {
        return m_descriptorContexts;
    }

    public EditableResourceLocationRecognition getRecognition() {
        return m_recognition;
    }

    public boolean isConfigRequired() {
        return m_configRequired;
    }

    private void setConfigRequired(boolean configRequired) {
        this.m_configRequired = configRequired;
    }

    /**
     * Marks the resource as one whose logical ID also serves as its physical ID.
     */
    public void setSelfBinding() {
        // One-way: no method of this class resets it to false.
        m_selfBinding = true;
    }

    public boolean isSelfBinding() {
        return m_selfBinding;
    }

    /**
     * Copy-on-write: builds a new set one larger, adds the new name and then all earlier ones, and
     * publishes it unmodifiable, so a set handed out earlier by getLegacyTypeNames never changes.
     * For example, adding A then B gives {A, B}, while a caller holding the first result still
     * sees {A}. Adding A twice keeps one entry. Returns this so calls can be chained after
     * construction.
     */
    public EditableResourcePlugin addLegacyTypeName(String legacyResourceType) {
        Set<String> before = m_legacyResourceType;
        Set<String> after = new HashSet<>(before.size() + 1);
        after.add(legacyResourceType);
        after.addAll(before);
        m_legacyResourceType = Collections.unmodifiableSet(after);
        return this;
    }

    /**
     * Unmodifiable; empty unless addLegacyTypeName was called.
     */
    public Set<String> getLegacyTypeNames() {
        return m_legacyResourceType;
    }
}
