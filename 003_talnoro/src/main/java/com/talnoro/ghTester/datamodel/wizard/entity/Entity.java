package com.talnoro.ghTester.datamodel.wizard.entity;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A single entity of the schema together with its attributes.
 */
public class Entity implements NameExists {

	/**
	 * Reports a candidate name as taken when this entity already has an attribute of that name,
	 * ignoring case.
	 */
	private final class ExistingAttributesPredicate implements Predicate<String> {
		@Override
		public boolean apply(String name) {
			return hasAttribute(name);
		}
	}
	
	/**
	 * Thrown when a name is already used by an attribute of the other kind, simple or complex.
	 */
	public static class TypeClashException extends Exception {
		private static final long serialVersionUID = 1L;
		
		private TypeClashException(String attributeName) {
			super("An attribute of the same name already exists of a different type:" + attributeName);
		}
	}
	/**
	 * Keys are lowercased attribute names, so lookups ignore case. Insertion order is kept, so
	 * attributes() lists attributes in creation order.
	 */
	private final Map<String, Attribute> attr = new LinkedHashMap<>();
	private final boolean exists;
	private final String name;
	private final EntityModel model;
	
	Entity(EntityModel model, String name) {
		super();
		this.model = model;
		this.name = name;
		// The model's flag is true only while the EntityModel constructors run. Entities created
		// then count as existing, and later ones count as new.
		this.exists = model.state();
	}

	public Collection<Attribute> attributes() {
		return Collections.unmodifiableCollection(attr.values());
	}
	
	/** Will either return a matching attribute or create a new one if there is none matching.
	 * You cannot create a simple attribute twice, or have a complex/simple attribute clash.
	 * Attribtue names are case-insensitive
	 * @param name
	 * @return
	 */
	public Attribute createAttributeStrictly(String name) throws TypeClashException {
		// A null name yields null instead of an attribute.
		if (name == null) {
			return null;
		}
		Attribute a = getAttribute(name);
		if (a == null) {
			a = new SimpleAttribute(name, model.state());
			add(a);
		} else if (a.complex()) {
			throw new TypeClashException(a.name());
		}
		return a;
	}
	
	/** Will either return a matching attribute or create a new one if there is none matching.
	 * You cannot create a complex attribute twice, or have a complex/simple attribute clash.
	 * Attribtue names are case-insensitive
	 * @param name
	 * @return
	 */
	public Attribute createAttributeStrictly(String name, Provider<Entity> type) throws TypeClashException {
		if (name == null) {
			return null;
		}
		Attribute a = getAttribute(name);
		if (a == null) {
			// The provider is only called when a new attribute is needed. If it yields null,
			// nothing is added and null is returned.
			Entity e = type.get();
			if (name == null || e == null) {
				return null;
			}
			a = new ComplexAttribute(name, e, model.state());
			add(a);
		} else if (!a.complex()) {
			// An existing complex attribute is returned as it is, even if it refers to a different
			// entity than the provider would give.
			throw new TypeClashException(a.name());
		}
		return a;
	}
	
	/** 
	 * @param name
	 * @return True if an {@link Attribute} exists of the specified name. Case-insensitive comparison
	 */
	public boolean hasAttribute(String name) {
		// name must not be null, because getAttribute lowercases it.
		return getAttribute(name) == null ? false : true;
	}
	
	/**
	 * Get the attribute of the given name, whether complex or simple. Attribute names are case-insensitive.
	 * @param name
	 * @return The previously existing instance of a matching attribute, or null if none found.
	 */
	protected Attribute getAttribute(String name) {
		return attr.get(name.toLowerCase());
	}
	
	private void add(Attribute a) {
		// Callers look the name up first, so a clash here means that check was bypassed.
		if (attr.put(a.name().toLowerCase(), a) != null) {
			throw new IllegalStateException("attribute already exists of this name:" + a.name());
		};
	}

	private String getUniqueName(String seedName) {
		return GeneralUtils.uniqueId(seedName, new ExistingAttributesPredicate());
	}
	
	/**
	 * On a type clash, this retries under a name derived from simpleName that no attribute here
	 * uses yet. A second clash is treated as impossible.
	 */
	public Attribute createAttribute(final String simpleName) {
		try {
			return createAttributeStrictly(simpleName);
		} catch (TypeClashException e1) {
			try {
				return createAttributeStrictly(getUniqueName(simpleName));
			} catch (TypeClashException e) {
				throw new AssertionError(e);
			}
		} 
	}
	
	
	/**
	 * Same retry rule as the simple variant, but the attribute keeps its complex kind.
	 */
	public Attribute createAttribute(final String complexName, final Provider<Entity> referedType) {
		try {
			return createAttributeStrictly(complexName, referedType);
		} catch (TypeClashException e1) {
			try {
				return createAttributeStrictly(getUniqueName(complexName), referedType);
			} catch (TypeClashException e) {
				throw new AssertionError(e);
			}
		} 
	}
	
	/**
	 * Copies only the attribute (and attribute type) NOT any samples or anything else
	 * @param attribute
	 * @return
	 */
	public Attribute copyOfStrictly(final Attribute attribute) throws TypeClashException {
		// The referred entity is looked up or created by name in this entity's own model, so the
		// copy never points into another model.
		if (attribute == null) {
			return null;
		}
		if (attribute.complex()) {
			return createAttributeStrictly(attribute.name(), new Provider<Entity>() {
				@Override
				public Entity get() {
					return model.createEntity(attribute.asComplex().referedType().name());
				}});
		} else {
			return createAttributeStrictly(attribute.name());
		}
	}
	
	/**
	 * Equality uses only the exists flag and the name, ignoring case. Attributes and the owning
	 * model are ignored, and hashCode lowercases the name to match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Entity other = (Entity) obj;
		if (exists != other.exists) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equalsIgnoreCase(other.name)) {
			return false;
		}
		return true;
	}

	/**
	 * @return True if this Entity (NOT each of its attributes) exists already OR exists on commit
	 */
	@Override
	public boolean exists() {
		return exists;
	}

	/**
	 * Get the set of names of complex attributes that will exist on commit
	 * @return
	 */
	public Set<String> getExistingComplexAttributeNames() {
		// A TreeSet returns the names sorted in case-sensitive String order.
		Set<String> set = new TreeSet<String>();
		for (Attribute attribute : attributes()) {
			if (attribute.complex() && attribute.exists()) {
				set.add(attribute.name());
			}
		}
		return Collections.unmodifiableSet(set);
	}

	/**
	 * Get the set of names of simple attributes that will exist on commit
	 * @return
	 */
	public Set<String> getExistingSimpleAttributeNames() {
		Set<String> set = new TreeSet<String>();
		for (Attribute attribute : attributes()) {
			if (!attribute.complex() && attribute.exists()) {
				set.add(attribute.name());
			}
		}
		return Collections.unmodifiableSet(set);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (exists ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.toLowerCase().hashCode());
		return result;
	}

	@Override
	public String name() {
		return name;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format(GHMessages.Entity_entity, name);
	}

	/** Will either return a copy of an existing attribute or create a new one matching.
	 * @param attribute
	 * @return
	 */
	public Attribute copyOf(final Attribute attribute) {
		if (attribute == null) {
			return null;
		}
		if (attribute.complex()) {
			return createAttribute(attribute.name(), new Provider<Entity>() {
				@Override
				public Entity get() {
					return model.createEntity(attribute.asComplex().referedType().name());
				}});
		} else {
			return createAttribute(attribute.name());
		}
	}

}
