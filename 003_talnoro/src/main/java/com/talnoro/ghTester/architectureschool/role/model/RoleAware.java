package com.talnoro.ghTester.architectureschool.role.model;

import java.util.List;

/**
 * Indicates that the implementing resource has associated
 * {@link Role Roles}.
 */
public interface RoleAware {

    /**
     * @return The set of roles associated with this resource.
     */
    List<Role> getRoles();

    /**
     * Sets the roles associated with this resource.
     *
     * @param roles
     *            The new roles.
     */
    void setRoles(List<Role> roles);
}
