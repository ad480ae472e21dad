/*
 * Holds the schema's entities in a name-sorted map and hands out one Entity per name. The first
 * constructor turns EMF classifiers into entities, adding a complex attribute for each reference
 * and a simple one for each other feature. The copy constructor rebuilds another model's entities
 * and attributes. Both constructors run while the exists flag is still true, and each new Entity
 * and attribute reads that flag, so everything built there counts as existing; clearing the flag
 * afterwards makes later additions new.
 */
package com.talnoro.ghTester.datamodel.wizard.entity;

import com.talnoro.lang.Providers;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Model representing the entirety of the schema.
 */
public final class EntityModel {

    private final Map<String, Entity> entities = new TreeMap<>(LocaleSensitiveStringComparator.get());
	private boolean exists = true;
	
	/**
	 * Create a model that contains the Entities.
	 */
    public EntityModel(final Set<? extends EClassifier> clazzes) {
		for (EClassifier clazz : clazzes) {
            Entity entity = createEntity(clazz.getName());

            if (clazz instanceof EClass) {
                for (EStructuralFeature f : ((EClass) clazz).getEStructuralFeatures()) {
                    try {
                        if (f instanceof EReference) {
                            // The referenced entity is created eagerly, so a reference target
                            // becomes an entity even when it is not among the classifiers.
                            entity.createAttributeStrictly(f.getName(), Providers.of(createEntity(f.getEType().getName())));
                        } else {
                            entity.createAttributeStrictly(f.getName());
                        }
                    } catch (Entity.TypeClashException e) {
                        throw new AssertionError(e);
                    }
                }
            }
		}
		exists = false;
    }

    /**
	 * Copy constructor
	 * @param source
	 */
	public EntityModel(EntityModel source) {
		// copy all the entities
		for (Entity from : source.entities.values()) {
			Entity to = createEntity(from.name());
			for (Attribute attribute : from.attributes()) {
				try {
					to.copyOfStrictly(attribute);
				} catch (Entity.TypeClashException e) {
					throw new AssertionError(e);
				}
			}
		}
		exists = false;
	}
		
	public Entity createEntity(String name) {
		if (name == null) {
			return null;
		}
		Entity e = entities.get(name);
		if (e == null) {
			e = new Entity(this, name);
			entities.put(name, e);
		}
		return e;
	}
	
	public Set<String> getEntityNames() {
		return Collections.unmodifiableSet(entities.keySet());
	}

	public void copy(Entity entity, Attribute attribute) {
		if (entity == null) {
			return;
		}
		// Resolves the passed entity to this model's entity of the same name, creating it if
		// absent, so a copy from another model lands here.
		entity = createEntity(entity.name());
		if (attribute == null) {
			return;
		}
		entity.copyOf(attribute);
	}

	boolean state() {
		return exists;
	}
		
}
