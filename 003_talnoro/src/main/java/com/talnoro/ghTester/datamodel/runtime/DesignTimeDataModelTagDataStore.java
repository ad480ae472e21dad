package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;
import com.talnoro.tags.AdapterTagDataStore;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.TagType;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.tags.user.UserTagFactory;
import com.talnoro.tags.user.UserTagUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Wires the structural definition of a data model into the tag data store
 * 
 * <p>This TagDataStore provides path validation: Data Model tag paths are
 * validated to ensure that they represent a valid path in the underlying
 * data model structure.
 */
public class DesignTimeDataModelTagDataStore extends AdapterTagDataStore {
	/**
	 * One shared factory for every valid path, marked with the "dataModel" property.
	 */
	private static final TagFactory FACTORY;
	static {
		final TagProperties properties = new TagProperties();
		properties.putProperty("dataModel", true);
		FACTORY = UserTagFactory.create(properties);
	}

	public static DesignTimeDataModelTagDataStore variable(Project project, DataModelNameProvider provider) {
		return new DesignTimeDataModelTagDataStore(provider, EClassStructuredMapProvider.variable(provider, project.getRoot()));
	}
	
	private final DataModelNameProvider provider;
	private final Provider<Map<String, Map<String, String>>> types;
	
	DesignTimeDataModelTagDataStore(DataModelNameProvider provider, Provider<Map<String, Map<String, String>>> types) {
		this.provider = provider;
		this.types = types;
	}

	/**
	 * Nothing is stored; tags are only validated against the model structure, and an unknown name
	 * is just logged at fine level.
	 */
	@Override
	public void add(Tag tag) {
		if (!contains(tag.getName())) {
			Logger.getLogger(DesignTimeDataModelTagDataStore.class.getName()).fine("There is no tag named " + tag.getName() + " in data model " + provider.getName());
		}
	}
	
	@Override
	protected void assertContains(String path) throws TagNotFoundException {
		if (!contains(path)) {
			throw new TagNotFoundException(path);
		}
	}

	/**
	 * Data model tags come from the model's structure, so none can be created here.
	 */
	@Override
	public boolean canCreate(String name) {
		return false;
	}
	
	/**
	 * Only names that isDataModelTag accepts are checked against the structure; all other names
	 * are reported as absent.
	 */
	@Override
	public boolean contains(String name) {
		if (UserTagConstants.isDataModelTag(name))  {
			return X_containsPath(name, types.get());
		}
		
		return false;
	}
	
	/**
	 * Tags are validated on demand and not enumerated, so the size is 0 and getNames is empty.
	 */
	@Override
	public int size() {
		return 0;
	}

	/**
	 * Only checks that the path is valid; the value is discarded.
	 */
	@Override
	public void setValue(String key, Object value) throws TagNotFoundException {
		if (!contains(key)) {
			throw new TagNotFoundException(key);
		}
	}
	
	/**
	 * Design time holds no data, so values are always null.
	 */
	public Object getValue(String key, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
		return null;
	}
	
	public FieldActionGroup getActionGroup(String path) throws TagNotFoundException {
		assertContains(path);
		return null;
	}
	
	@Override
	public <T> T getAssociated(Class<T> ownerType) {
		if (DataModelNameProvider.class.equals(ownerType)) {
			return ownerType.cast(provider);
		}
		
		return super.getAssociated(ownerType);
	}
	
	@Override
	public Object getDefaultValue(String name) throws TagNotFoundException {
		return null;
	}
	
	@Override
	public String getDescription(String path) throws TagNotFoundException {
		assertContains(path);
		return null;
	}
	
	public TagDescriptor getDescriptor(String path) {
		assertContains(path);
		return UserTagUtils.DATA_MODEL_DESCRIPTOR_TEMPLATE;
	}
	
	public TagFactory getFactory(String path) throws TagNotFoundException {
		assertContains(path);
		return FACTORY;
	}
	
	@Override
	public Set<String> getNames() {
		return Collections.emptySet();
	}
	
	@Override
	public TagType getType(String path) throws TagNotFoundException {
		assertContains(path);
		return TagType.USER;
	}
	
	/**
	 * Determines if the specified path is valid within the data model structure
	 * <p>
	 * A valid path must be a slash separated list of known entity names. Each entity name except the first
	 * must name a structural feature of the previous entity 
	 * 
	 * @param path
	 *            the path to validate
	 * @param types
	 *            entity names mapped to their feature names and feature type names
	 * @return true if the path is valid. false otherwise.
	 */
	private static boolean X_containsPath(String path, Map<String, Map<String, String>> types) {
		final List<String> entityPath = X_getEntityPath(path);
		
		// walk the features along the path
		if (entityPath.size() > 0) {
			Map<String, String> type = types.get(entityPath.get(0));
			// Example: "root/Order/customer" gives ["Order", "customer"]; "Order" must be a key of
			// types and "customer" a feature of Order.
			for (String name : entityPath.subList(1, entityPath.size())) {
				if (type == null) {
					return false;
				}
				
				String next = type.get(name);
				if (next == null) {
					return false;
				}
				
				// A null here fails only if another segment follows, so a last segment whose type
				// is not an entity is still accepted.
				type = types.get(next);
			}
			
			// A path with a single entity segment skips the loop and is accepted.
			return true;
		}
		
		return false;	
	}
	
	/**
	 * Splits the path on '/' and drops the first segment.
	 * 
	 * @param path
	 *            the tag path
	 * @return List<String> where each element is the name of the entity.
	 */
	private static List<String> X_getEntityPath(String path) {
		// A path with no '/' yields an empty list, which X_containsPath rejects.
		final List<String> split = Arrays.asList(path.split("/"));
		return split.subList(1, split.size());
	}
}
