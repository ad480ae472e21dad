/*
 * Wraps a role name that is ordered, compared and hashed by its name alone. The factories decide
 * whether isModifiable reports true or false, while instances from create throw from it. A fixed
 * and a variable name with the same text are therefore equal.
 */
package com.talnoro.ghTester.architectureschool.role.model;

import org.apache.commons.lang.ObjectUtils;

/**
 * Instances of this type are immutable.
 */
public class RoleName implements Comparable<RoleName> {

  public static RoleName create(final String name) {
    return new RoleName(name);
  }

  public static RoleName createFixed(final String name) {
    return new RoleName(name) {
      @Override
      public boolean isModifiable() {
        return false;
      }
    };
  }

  public static RoleName createVariable(final String name) {
    return new RoleName(name) {
      @Override
      public boolean isModifiable() {
        return true;
      }
    };
  }

  private RoleName(final String name) {
    this.name = name;
  }

  @Override
  public int compareTo(final RoleName o) {
    return getName().compareTo(o.getName());
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof RoleName) {
      // Equality ignores which factory made either instance, and two null names count as equal.
      return ObjectUtils.equals(getName(), ((RoleName) obj).getName());
    }
    return false;
  }

  public String getName() {
    return this.name;
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0, consistent with equals treating null names as equal.
    return getName() == null ? 0 : getName().hashCode();
  }

  /**
   * Only the anonymous subclasses from createFixed and createVariable override this method.
   */
  public boolean isModifiable() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString() {
    return getName() == null ? "" : getName();
  }

  private final String name;
}
