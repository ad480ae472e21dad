/*
 * Presents a caller-owned list of Role objects as a three-column Swing table of name, port and
 * identity. Row index equals list index, and the list is not copied. Edits made through setValueAt
 * write straight into the Role objects and fire a row update. The identity column converts between
 * the identity id held by a Role and an IdentityItem that AuthenticationManager resolves. Combo
 * boxes can therefore show the identity by name while the Role stores only the id.
 */
package com.talnoro.ghTester.architectureschool.role.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A simple table model that provides the required functionality
 * to display {@link Role}s in a table.
 * <p>
 * The backing set of roles is used directly such that modifications
 * to the underlying rows will be reflected in the data of the model.
 * Likewise setting values within the rows modifies the backing {@link Role}s.
 */
public final class RoleTableModel extends AbstractTableModel {

    /**
     * Column positions used by every switch below. getColumnCount returns 3 to match, and
     * RolesPageProviderFactory looks up columns 0 to 2 directly.
     */
    public static final int INDEX_NAME = 0;
    public static final int INDEX_PORT = 1;
    public static final int INDEX_IDENTITY = 2;

    /**
     * Pairs an identity resource with its id. It displays the resource name, equality uses the id,
     * and sorting uses the name.
     */
    static public class IdentityItem implements Comparable<IdentityItem> {

        private final IdentityResource res;
        private final String id;

        public IdentityItem(final IdentityResource res, final String id) {
            this.res = res;
            this.id = id;
        }

        @Override
        public String toString() {
            return res.getName();
        }

        @Override
        public boolean equals(final Object o) {
            if (o instanceof IdentityItem) {
                return id.equals( ((IdentityItem) o).id );
            }
            return false;
        }

        @Override
        public int hashCode() {
            return res.hashCode();
        }

        @Override
        public int compareTo(final IdentityItem o) {

            // A null argument, or a null name on either side, places this item first.
            if (o == null) {
                return -1;
            }

            if (res.getName() == null || o.res.getName() == null) {
                return -1;
            }

            return res.getName().compareTo(o.res.getName());
        }
    }

    /**
     * Shared with the caller: rows added or removed there appear here on the next query, with no
     * event fired.
     */
    private final List<Role> backing;

    private final AuthenticationManager authManager = AuthenticationManager.getInstance();

    public RoleTableModel(final List<Role> roles) {
        this.backing = roles;
    }

    public Role getRole(final int row) {
        return this.backing.get(row);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        return this.backing.size();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case INDEX_NAME: return String.class;
            case INDEX_PORT: return Integer.class;
            case INDEX_IDENTITY: return String.class;
            default: throw new IndexOutOfBoundsException(
                    MessageFormat.format(GHMessages.RoleTableModel_columnIndex1, columnIndex));
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {

        switch (columnIndex) {
            // The name is editable per row, depending on the Role. Port and identity are always
            // editable.
            case INDEX_NAME: return this.backing.get(rowIndex).isModifiableName();
            case INDEX_PORT:
            case INDEX_IDENTITY:
                return true;
            default: throw new IndexOutOfBoundsException(
                    MessageFormat.format(GHMessages.RoleTableModel_columnIndex1, columnIndex));
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {

        switch (columnIndex) {
            case INDEX_NAME: return this.backing.get(rowIndex).getName();
            case INDEX_PORT: return this.backing.get(rowIndex).getPort();
            case INDEX_IDENTITY:
                final String id = this.backing.get(rowIndex).getIdentity();
                // A null id, or one the manager cannot resolve, produces a null cell value rather
                // than an item.
                final IdentityResource res = authManager.getIdentity(id);
                if (res != null) {
                    return new IdentityItem(res, id);
                } else {
                    return null;
                }
            default: throw new IndexOutOfBoundsException(
                    MessageFormat.format(GHMessages.RoleTableModel_columnIndex2, columnIndex));
        }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {

        // The row is read before the column is checked, so a bad row index fails in List.get even
        // when the column is also invalid.
        final Role role = this.backing.get(rowIndex);

        switch (columnIndex) {
            case INDEX_NAME:

                if (role.isModifiableName()) {
                    role.setName((String) aValue);
                    this.fireTableRowsUpdated(rowIndex, rowIndex);
                } else {
                    // Reached only if a caller bypasses isCellEditable for a role whose name is
                    // fixed.
                    throw new IllegalStateException();
                }
                break;

            case INDEX_PORT:
                // If this throws NumberFormatException, the port is left as it was and no update
                // event fires.
                try {
                    role.setPort((Integer) aValue);
                    this.fireTableRowsUpdated(rowIndex, rowIndex);
                } catch (final NumberFormatException e) {
                }
                break;

            case INDEX_IDENTITY:
                // A null value, or the item whose id is empty, clears the identity to null.
                if (aValue == null || "".equals(((IdentityItem) aValue).id)) {
                    role.setIdentity(null);
                } else {
                    role.setIdentity(((IdentityItem) aValue).id);
                }
                this.fireTableRowsUpdated(rowIndex, rowIndex);
                break;

            default: throw new IndexOutOfBoundsException(
                    MessageFormat.format(GHMessages.RoleTableModel_columnIndex3, columnIndex));
        }
    }

    @Override
    public String getColumnName(final int column) {
        switch (column) {
            case INDEX_NAME: return GHMessages.RoleTableModel_name;
            case INDEX_PORT: return "Port";
            case INDEX_IDENTITY: return GHMessages.RoleTableModel_identity;
            default: throw new IndexOutOfBoundsException(GHMessages.RoleTableModel_column + column);
        }
    }
}
