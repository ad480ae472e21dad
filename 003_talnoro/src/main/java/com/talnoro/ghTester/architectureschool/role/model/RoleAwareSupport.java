/*
 * Backs a RoleAware resource with a mutable role list, always seeded from a fixed set of
 * predefined roles, and persists that list to and from Config trees. save writes one identity
 * element per role under a roles element. load rebuilds the list by starting from the fixed roles
 * and overlaying any persisted entries with the same name. The getter and setter copy the list, so
 * callers cannot change the held list, though the Role objects inside it are shared.
 */
package com.talnoro.ghTester.architectureschool.role.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for implementors of {@link RoleAware}.
 */
public class RoleAwareSupport implements RoleAware {

    static private final String ELEMENT_ROLES = "roles";
    static private final String ELEMENT_IDENTITY = "identity";

    static private final String ATTRIBUTE_NAME = "name";
    static private final String ATTRIBUTE_PORT = "port";
    static private final String ATTRIBUTE_REF = "ref";

    private final RoleAware self;

    /**
     * Roles given at construction. load always starts from these, and getDefaultPort uses them for
     * port fallbacks.
     */
    private final List<Role> fixedRoles = new ArrayList<>();

    private List<Role> roles = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param self
     *            The concrete implementor of {@link RoleAware} that will use this
     *            support.
     * @param predefinedRoles
     *            Predefined {@link Role Roles} that must always be associated with the
     *            resource.
     */
    public RoleAwareSupport(final RoleAware self, final Role... predefinedRoles) {

        this.self = self;

        this.fixedRoles.addAll(Arrays.asList(predefinedRoles));

        // Until setRoles or load runs, the current roles are exactly the predefined ones.
        this.roles.addAll(fixedRoles);
    }

    @Override
    public List<Role> getRoles() {
        // Shallow copy: adding to or removing from the returned list does not affect this object,
        // but editing a returned Role does.
        return new ArrayList<Role>(roles);
    }

    /**
     * @param roles The roles to set.
     */
    @Override
    public void setRoles(final List<Role> roles) {

        this.roles = new ArrayList<Role>(roles);

    }

    public void save(final Config config) {

        // A null list writes nothing at all, not even an empty roles element.
        if (roles == null) return;

        Config configs = config.createNew(ELEMENT_ROLES);

        for (Role entry : roles) {

            Config child = configs.createNew(ELEMENT_IDENTITY);
            child.set(ATTRIBUTE_NAME, entry.getName());

            child.set(ATTRIBUTE_PORT, entry.getPort());

            // The ref attribute is written only when an identity is set, so on load
            // getString(ATTRIBUTE_REF) yields whatever Config returns for a missing attribute.
            if (entry.getIdentity() != null) {
                child.set(ATTRIBUTE_REF, entry.getIdentity());
            }

            configs.addChild(child);
        }

        config.addChild(configs);
    }

    public void load(final Project project, final Config config,
            final ResourceDeserialisationContext context) {

        final Config configs = config.getChild(ELEMENT_ROLES);

        // Keyed by role name, so a persisted entry replaces the fixed role of the same name, and
        // later duplicates replace earlier ones.
        final Map<String, Role> byName = new HashMap<>();

        // Populate defaults.
        for (Role fixedRole : fixedRoles) {
            byName.put(fixedRole.getName(), fixedRole);
        }

        // Load the identities associated with each role from any persisted resources.
        if (configs != null) {

            for (Iterator<Config> it = configs.getChildren().iterator(); it.hasNext();) {

                final Config child = it.next();

                if (ELEMENT_IDENTITY.equals(child.getName())) {

                    final String name = child.getString(ATTRIBUTE_NAME);

                    // A persisted entry with this name is skipped, so a fixed role with that name
                    // keeps its predefined values.
                    if (RoleConstants.SMB_STRING.equals(name)) {
                        // persisted smb roles are ignored
                        continue;
                    }

                    // The port falls back to the matching fixed role's port. For example, with a
                    // fixed "ssh" role on port 22 and a saved ssh entry that has no port, the
                    // loaded role gets 22. An unknown name gets 0.
                    byName.put(name,
                            new Role(name, child.getInt(ATTRIBUTE_PORT, this.getDefaultPort(name)), child.getString(ATTRIBUTE_REF),
                                    false));
                }
            }
        }

        // Order follows HashMap iteration, not the saved order or the fixed order.
        final List<Role> temp = new ArrayList<Role>();
        temp.addAll(byName.values());
        this.roles = temp;
    }

    private int getDefaultPort(final String name) {

        for (Role r : fixedRoles) {

            if (name.equals(r.getName())) {
                return r.getPort();
            }
        }

        return 0;
    }
}
