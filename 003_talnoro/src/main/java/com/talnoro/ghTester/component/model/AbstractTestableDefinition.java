package com.talnoro.ghTester.component.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Set;

public abstract class AbstractTestableDefinition extends AbstractRecordable {
	private static final String COLOR_STRING = "color";
	
    private Dependencies m_dependencyProperties = new Dependencies();

    public AbstractTestableDefinition(Project project) {
        super(project);
    }

    /**
     * Checks if the resource type is a {@link AbstractTestableDefinition}.
     * 
     * @param resourceType
     *            the type of resource to check
     * @return <code>true</code> if the type is a subclass of
     *         {@link AbstractTestableDefinition}
     */
    public static boolean isAssignableFrom(final String resourceType) {
        // A resource type with no registered class gives false rather than failing.
        final Class<?> clazz = EditableResourceManager.getInstance()
                .getClassOf(resourceType);
        if (clazz != null
                && AbstractTestableDefinition.class.isAssignableFrom(clazz)) {
            return true;
        }
        return false;
    }

    public Dependencies getDependencies() {
        return m_dependencyProperties;
    }

    public void setDependencies(Dependencies properties) {
        m_dependencyProperties = properties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.gui.AbstractEditableResource#hasResourceViewer()
     */
    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.gui.AbstractEditableResource#isUserCreatable()
     */
    @Override
    public boolean isUserCreatable() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.gui.AbstractEditableResource#saveResourceState(com.talnoro
     * .config.Config)
     */
    @Override
    public void saveResourceState(Config config) {
        // getColorString assigns a pool colour if none is set, so a colour is always written.
        Dependencies.save(config, getDependencies());
        // save properties
		EditableMEPProperties.save(config, getProperties());

        config.set(COLOR_STRING, getColorString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.gui.AbstractEditableResource#restoreResourceState(com
     * .ghc.config.Config, com.talnoro.ghTester.gui.ResourceDeserialisationContext)
     */
    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
        // A missing colour key yields null, which setColorString ignores. The resource then picks
        // a pool colour on its next read.
        setDependencies(Dependencies.load(config));
        // restore properties
		setProperties(EditableMEPProperties.load(this, config));
		
        setColorString(config.getString(COLOR_STRING, null));
    }

	@Override
	public Set<String> getDirectReferenceTypes() {
		Set<String> directReferenceTypes = super.getDirectReferenceTypes();
		// These types are added to whatever the superclass reports. Since the result is a set,
		// duplicate types collapse.
		directReferenceTypes.addAll(Arrays.asList(new String[] { "performance_test_resource", "stub_resource", "test_suite_resource", "test_template_resource", "test_resource", "db_test_data", "excel_test_data", "file_system_test_data", "simple_test_data" }));
		return directReferenceTypes;
	}

	/**
	 * Every instance starts with its own property set. restoreResourceState replaces it wholesale.
	 */
	private EditableMEPProperties m_mepProperties = new EditableMEPProperties(this);

	/**
	 * Gets the MEP type of the given operation.
	 * @param operation the operation
	 * @return the MEP type, or <code>null</code> if the operation is <code>null</code>
	 */
	public static MEPType getMEPType(Recordable operation) {
		// A null operation gives a null MEP type instead of an exception.
		return operation == null ? null : MEPPropertiesUtils.getMEPType(operation.getProperties());
	}

	@Override
	public EditableMEPProperties getProperties() {
		return m_mepProperties;
	}

	/**
	 * Set the properties for this resource.
	 * @param properties	The properties to set for this resource.
	 */
	public void setProperties(EditableMEPProperties properties) {
		m_mepProperties = properties;
	}
}
