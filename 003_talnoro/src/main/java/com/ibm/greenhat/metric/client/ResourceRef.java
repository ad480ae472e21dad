package com.ibm.greenhat.metric.client;

import java.util.Objects;

/**
 * One level of the path of a metered resource (a project, a stub in it, a configuration of the
 * stub). Its {@link Type} says which parent it needs, whether it needs a child and a name.
 */
public final class ResourceRef {

	public static class Type {
		private final String id;

		public Type(String id) {
			this.id = Objects.requireNonNull(id, "id");
		}

		public String getId() {
			return id;
		}

		/** @return the type the level above must have, or null where this level may come first */
		public Type getRequiredParent() {
			return null;
		}

		public boolean isChildRequired() {
			return false;
		}

		public boolean isNameRequired() {
			return true;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	private final Type type;
	private final String name;
	private final String id;

	public ResourceRef(Type type, String name, String id) {
		this.type = Objects.requireNonNull(type, "type");
		this.name = name;
		this.id = Objects.requireNonNull(id, "id");
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	/**
	 * Checks a resource path, top level first, against the rules of its types.
	 *
	 * @throws IllegalArgumentException naming the first rule the path breaks
	 */
	static void checkPath(ResourceRef... path) {
		for (int i = 0; i < path.length; i++) {
			final Type t = path[i].type;
			final Type parent = i == 0 ? null : path[i - 1].type;
			if (t.getRequiredParent() != null && t.getRequiredParent() != parent) {
				throw new IllegalArgumentException(t + " must be under " + t.getRequiredParent());
			}
			if (t.isNameRequired() && (path[i].name == null || path[i].name.isEmpty())) {
				throw new IllegalArgumentException(t + " " + path[i].id + " needs a name");
			}
			if (t.isChildRequired() && i == path.length - 1) {
				throw new IllegalArgumentException(t + " " + path[i].id + " needs a child resource");
			}
		}
	}

	@Override
	public String toString() {
		return type + ":" + id;
	}
}
