/*
 * Builds a Swing editor for the permission models of a set of resources, with one table per
 * resource, placed in tabs unless there is just one. Each table's columns come from the permission
 * types registered when the table is built, one per type and category, and its rows start from the
 * resource's current model. Add offers the memberships the directory provider reports, Remove
 * drops the selected row, and cells take Allow, Deny or blank. getLocalModel turns a table into a
 * new LocalPermissionModel; the panel only reads the resources' own models.
 */
package com.talnoro.permission.ui;

import com.talnoro.permission.api.GrantState;
import com.talnoro.permission.api.Identity;
import com.talnoro.permission.api.PermissibleResource;
import com.talnoro.permission.api.Permission;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionModel;
import com.talnoro.permission.api.PermissionType;
import com.talnoro.permission.api.SecurityObjectMetaData;
import com.talnoro.permission.api.impl.LocalPermissionModel;
import com.talnoro.permission.api.impl.PermissibleResourceWalker;
import com.talnoro.permission.api.impl.PermissionTypeRegistry;
import com.talnoro.permission.ldap.LdapPermissions;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the permissions of resources: one row per user or group, one column per action on a
 * permission type, each allowed, denied or not granted. The edits stay in the panel until
 * {@link #getLocalModel(String)} is asked for them.
 */
public class PermissionSummaryPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String NONE = "";
	private static final String ALLOW = "Allow";
	private static final String DENY = "Deny";

	/**
	 * Table models keyed by resource id, which getLocalModel looks up.
	 */
	private final Map<String, GrantTableModel> m_models = new LinkedHashMap<String, GrantTableModel>();
	private final SecurityMetadataFactoryProvider m_provider;

	/**
	 * @param walker walks from a resource to the one above it
	 * @param resources the resources whose permissions are edited
	 * @param provider what the directory says about users and groups
	 */
	public PermissionSummaryPanel(PermissibleResourceWalker walker, Collection<PermissibleResource> resources,
			SecurityMetadataFactoryProvider provider) {
		super(new BorderLayout());
		m_provider = provider;
		JTabbedPane tabs = new JTabbedPane();
		for (PermissibleResource resource : resources) {
			GrantTableModel model = new GrantTableModel(resource.getPermissionModel());
			m_models.put(resource.getId(), model);
			tabs.addTab(resource.getId(), X_createTable(model));
		}
		// With one resource, its table goes straight into the panel without a tab; adding it here
		// takes it out of the tabbed pane, which is then discarded.
		add(resources.size() == 1 ? tabs.getComponentAt(0) : tabs, BorderLayout.CENTER);
	}

	private JPanel X_createTable(final GrantTableModel model) {
		final JTable table = new JTable(model);
		JComboBox<String> states = new JComboBox<String>(new String[] { NONE, ALLOW, DENY });
		// Column 0 holds the name, so the editor goes on the grant columns only. One combo box
		// serves them all because only one cell is edited at a time.
		for (int i = 1; i < model.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(states));
		}
		JButton add = new JButton("Add...");
		add.addActionListener(e -> {
			LdapPermissions directory = m_provider.getSecurityMetadataFactory(this);
			if (directory == null) {
				return;
			}
			List<Identity> choices = new ArrayList<Identity>();
			// The choices are the ids the directory reports, and the dialog shows each by its
			// display name through Identity.toString; a null directory leaves the table unchanged.
			for (String id : directory.getMembershipIds()) {
				SecurityObjectMetaData meta = directory.getMetaData(id);
				choices.add(new Identity(meta.getType(), meta.getShortName(), id));
			}
			Object chosen = JOptionPane.showInputDialog(this, "User or group:", null, JOptionPane.PLAIN_MESSAGE, null,
					choices.toArray(), null);
			if (chosen != null) {
				// addIdentity ignores an identity whose id already has a row.
				model.addIdentity((Identity) chosen);
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			int row = table.getSelectedRow();
			if (row >= 0) {
				model.removeIdentity(row);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * @return the permissions of the resource as edited, or null if the panel does not show it
	 */
	public PermissionModel getLocalModel(String resourceId) {
		GrantTableModel model = m_models.get(resourceId);
		return model == null ? null : model.toModel(resourceId);
	}

	/**
	 * The grants of one resource.
	 */
	private static final class GrantTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		/** the columns after the first: permission type id and category */
		private final List<String> m_typeIds = new ArrayList<String>();
		private final List<PermissionCategory> m_categories = new ArrayList<PermissionCategory>();
		private final List<String> m_columnNames = new ArrayList<String>();
		private final List<Identity> m_identities = new ArrayList<Identity>();
		/**
		 * Grants of each identity, keyed by grant index, which is the table column minus one; a
		 * missing key means not granted.
		 */
		private final Map<Identity, Map<Integer, GrantState>> m_grants = new HashMap<Identity, Map<Integer, GrantState>>();

		GrantTableModel(PermissionModel model) {
			PermissionTypeRegistry registry = PermissionTypeRegistry.getInstance();
			for (String id : registry.getTypeIds()) {
				PermissionType type = registry.get(id);
				for (PermissionCategory category : type.getCategories()) {
					m_typeIds.add(id);
					m_categories.add(category);
					// For example, a type with display elements "Perspectives" and "Editor" and
					// categories VIEW and MODIFY gives the columns "Perspectives/Editor - VIEW"
					// and "Perspectives/Editor - MODIFY".
					m_columnNames.add(String.join("/", type.getDisplayElements()) + " - " + category);
				}
			}
			if (model != null) {
				for (Identity identity : model.getIdentities()) {
					addIdentity(identity);
					for (Permission p : model.getPermissions(identity)) {
						// A permission whose type is not registered, or whose category the type
						// does not offer, has no column, so it is not shown and toModel leaves it
						// out.
						int column = X_column(p.getTypeId(), p.getCategory());
						if (column >= 0) {
							m_grants.get(identity).put(column, p.getState());
						}
					}
				}
			}
		}

		/**
		 * Searches the grant columns in order and returns the index into m_typeIds, not the table
		 * column.
		 */
		private int X_column(String typeId, PermissionCategory category) {
			for (int i = 0; i < m_typeIds.size(); i++) {
				if (m_typeIds.get(i).equals(typeId) && m_categories.get(i) == category) {
					return i;
				}
			}
			return -1;
		}

		void addIdentity(Identity identity) {
			if (!m_grants.containsKey(identity)) {
				m_identities.add(identity);
				m_grants.put(identity, new HashMap<Integer, GrantState>());
				fireTableRowsInserted(m_identities.size() - 1, m_identities.size() - 1);
			}
		}

		void removeIdentity(int row) {
			// Removes the row's identity from both the row list and the grant map so that the two
			// stay in step.
			m_grants.remove(m_identities.remove(row));
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Builds a fresh model from the rows, turning each grant key into a permission of that
		 * column's type and category. A row with no grants gives an empty set, which
		 * LocalPermissionModel treats as removal, so that identity is not kept.
		 */
		PermissionModel toModel(String resourceId) {
			LocalPermissionModel model = new LocalPermissionModel(resourceId);
			for (Identity identity : m_identities) {
				Set<Permission> permissions = new HashSet<Permission>();
				for (Map.Entry<Integer, GrantState> e : m_grants.get(identity).entrySet()) {
					permissions.add(new Permission(m_typeIds.get(e.getKey()), m_categories.get(e.getKey()), e.getValue()));
				}
				model.setPermissions(identity, permissions);
			}
			return model;
		}

		@Override
		public int getRowCount() {
			return m_identities.size();
		}

		@Override
		public int getColumnCount() {
			return m_typeIds.size() + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "User or group" : m_columnNames.get(column - 1);
		}

		@Override
		public Object getValueAt(int row, int column) {
			Identity identity = m_identities.get(row);
			if (column == 0) {
				return identity.getDisplayName();
			}
			// Table column c reads grant key c - 1: with columns for A/VIEW, A/MODIFY and B/VIEW,
			// column 3 reads key 2, which is B/VIEW.
			GrantState state = m_grants.get(identity).get(column - 1);
			return state == null ? NONE : state == GrantState.ALLOW ? ALLOW : DENY;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column > 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Map<Integer, GrantState> grants = m_grants.get(m_identities.get(row));
			if (ALLOW.equals(value)) {
				grants.put(column - 1, GrantState.ALLOW);
			} else if (DENY.equals(value)) {
				grants.put(column - 1, GrantState.DENY);
			} else {
				// A blank or any other value clears the grant, so the cell then reads as not
				// granted.
				grants.remove(column - 1);
			}
			fireTableCellUpdated(row, column);
		}
	}
}
