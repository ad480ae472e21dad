package com.talnoro.sap.utils;

import com.talnoro.config.Config;

/**
 * A BAPI: a method of an SAP business object, carried out by a function module. Its identity is
 * its business object and method name.
 */
public class BAPI extends BaseSelectable {

	public static class Builder extends BaseSelectable.Builder<Builder> {

		private String methodName;
		private String description;
		private String name;
		private String function;
		private String verb;
		private BusinessObject parent;

		public Builder() {
		}

		/**
		 * Reads the keys that saveState writes; the parent is set when the business object is
		 * built.
		 */
		public Builder(Config config) {
			super(config);
			this.methodName = config.getString("method");
			this.description = config.getString("description");
			this.name = config.getString("name");
			this.function = config.getString("function");
			this.verb = config.getString("verb");
		}

		public Builder setMethodName(String methodName) {
			this.methodName = methodName;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setFunction(String function) {
			this.function = function;
			return this;
		}

		public Builder setVerb(String verb) {
			this.verb = verb;
			return this;
		}

		public Builder setParent(BusinessObject parent) {
			this.parent = parent;
			return this;
		}

		public BAPI build() {
			return new BAPI(this);
		}
	}

	public static class Restorer implements Selectable.Factory<BAPI> {
		@Override
		public BAPI restore(final Config config) {
			return new BAPI.Builder(config).build();
		}
	}

	public final String methodName;
	public final String description;
	public final String name;
	public final String function;
	public final String verb;
	/** the business object the method belongs to */
	public BusinessObject parent;

	private BAPI(final Builder builder) {
		super(builder);
		this.methodName = builder.methodName;
		this.description = builder.description;
		this.name = builder.name;
		this.function = builder.function;
		this.verb = builder.verb;
		this.parent = builder.parent;
	}

	public void setParent(BusinessObject parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return methodName + " (" + function + ") - " + description;
	}

	@Override
	public void saveState(final Config config) {
		// The base state goes first, because the base call clears the config.
		super.saveState(config);
		config.set("method", methodName);
		config.set("description", description);
		config.set("name", name);
		config.set("function", function);
		config.set("verb", verb);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parent == null || parent.objectType == null) ? 0 : parent.objectType.hashCode());
		result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
		return result;
	}

	/**
	 * BAPIs are equal when their business objects have the same type and their method names are
	 * the same.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BAPI other = (BAPI) obj;
		String type = parent == null ? null : parent.objectType;
		String otherType = other.parent == null ? null : other.parent.objectType;
		return (type == null ? otherType == null : type.equals(otherType))
				&& (methodName == null ? other.methodName == null : methodName.equals(other.methodName));
	}
}
