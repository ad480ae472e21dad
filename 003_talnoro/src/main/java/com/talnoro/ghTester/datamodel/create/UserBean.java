/*
 * Bean edited through the user interface. Its ID regex is held in the owning factory, keyed by
 * entity and attribute. Renaming its entity also renames matching entity and reference-type names
 * across all template beans in the factory's store.
 */
package com.talnoro.ghTester.datamodel.create;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Where the gui modifies the bean it's stored here
 *
 */
class UserBean extends Bean {

	private final UserBeanFactory factory;

	public UserBean(String attribute, String entity, String referenceType, List<String> samples, UserBeanFactory factory) {
		super(attribute, entity, referenceType, samples);
		this.factory = factory;
	}

	public String getIdRegex(){
		if(getEntity() != null) {
			// With no entity there is no key, so the lookup is skipped and null returned.
			return factory.getIdRegex(getRegexKey());
		}
		return null;
	}

	public void setRegexId(String regex){
		if(getEntity() != null) {
			// A null regex removes the entry instead of storing null; without an entity nothing
			// changes.
			if(regex == null) {
				factory.removeIdRegex(getRegexKey());
			} else {
				factory.putIdRegex(getRegexKey(), regex);
			}
		}
	}

	@Override
	public void setEntity(String name) {
		// The rename runs while getEntity still returns the old name, because that name is what it
		// matches against.
		renameType(getEntity(), name);
		super.setEntity(name);
	}

	private void renameType(String before, String after) {
		// A blank new name skips the rename but is still set on this bean.
		if(StringUtils.isNotBlank(after)) {
			for(Bean bean : factory.getBeanStore().getTemplateBeans()) {
				if(ObjectUtils.equals(before, bean.getEntity())) {
					bean.setEntity(after);
				}
				if(ObjectUtils.equals(before, bean.getReferenceType())) {
					bean.setReferenceType(after);
				}
			}
		}
	}

	/**
	 * Entity "Trade" and attribute "id" give "Trade\tid".
	 */
	private String getRegexKey() {
		return new StringBuilder(String.valueOf(getEntity()))
			.append("\t").append(getAttribute()).toString();
	}
}
