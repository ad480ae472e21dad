/*
 * Shows the given server projects in a sortable, read-only, single-selection table inside an
 * OK/Cancel dialog and returns the user's choice as a ServerProjectDescriptor. create copies the
 * projects into a list, and the table model reads that list by position. The model turns each
 * project's space id into a display name through the supplied map. selectProject first preselects
 * the current project, then shows the dialog, and finally maps the chosen view row back to the
 * list.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.automationserver.ProjectDetails;
import com.talnoro.ghTester.project.automationserver.SpaceDetails;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;

public class ServerProjectSelector {
    private final JTable projectTable;
    /**
     * Kept in model order: any row index taken from the table view must go through the row sorter
     * before it is used here.
     */
    private final List<ProjectDetails> rows;
    /**
     * Keyed by space id and looked up each time a team space cell is rendered; it is never
     * modified here.
     */
    private final Map<String, SpaceDetails> spaceIdToDetails;

    private ServerProjectSelector(List<ProjectDetails> rows, Map<String, SpaceDetails> spaceIdToDetails) {
        this.rows = rows;
        this.spaceIdToDetails = spaceIdToDetails;
        TableModel model = new DefaultTableModel() {

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public String getColumnName(int column) {
                switch (column) {
                case 0:
                    return GHMessages.ServerProjectSelector_nameColumn;
                case 1:
                    return GHMessages.ServerProjectSelector_teamSpaceColumn;
                case 2:
                    return GHMessages.ServerProjectSelector_descriptionColumn;
                default:
                    return null;
                }
            }

            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public Object getValueAt(int row, int column) {
                // The row is a model index, because the sorter converts view rows before asking
                // the model.
                ProjectDetails details = rows.get(row);
                switch (column) {
                case 0:
                    return details.getName();
                case 1:
                    return getSpaceIdDisplayName(details.getSpaceId());
                case 2:
                    // Newlines become spaces so each description fits on one table line, for
                    // example "first\nsecond" shows as "first second".
                    return details.getDescription().replaceAll("\n", " ");  //$NON-NLS-1$ //$NON-NLS-2$
                default:
                    return null;
                }
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only, so a double-click selects a row rather than starting an
                // edit.
                return false;
            }
        };

        projectTable = new JTable(model);
        // The auto-created sorter lets the view order differ from the list order, which is why
        // selectProject and setSelection convert indexes.
        projectTable.setAutoCreateRowSorter(true);
        projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The widths are far larger than any real table, so they act mainly as proportions: name
        // and team space get equal shares and the description gets twice as much (1:1:2).
        projectTable.getColumnModel().getColumn(0).setPreferredWidth(25000);
        projectTable.getColumnModel().getColumn(1).setPreferredWidth(25000);
        projectTable.getColumnModel().getColumn(2).setPreferredWidth(50000);
    }

    public static ServerProjectSelector create(Iterable<ProjectDetails> projects, Map<String, SpaceDetails> spaceDetails) {
        List<ProjectDetails> rows = new ArrayList<>();
        // Copying into a list gives the model a fixed size and positional access, which an
        // Iterable does not provide.
        projects.forEach(rows::add);
        return new ServerProjectSelector(rows, spaceDetails);
    }

    public ServerProjectDescriptor selectProject(Component parent, ServerProjectDescriptor currentProject) {
        // A new scroll pane is built on each call, but the same table is reused, so a previous
        // selection can carry over into the next call.
        JScrollPane jsp = new JScrollPane(projectTable);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(jsp, BorderLayout.CENTER);
        // The preselection has to happen before the dialog is shown so the user sees the current
        // project highlighted.
        setSelection(currentProject);

        GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(parent,
                panel,
                GHMessages.ServerProjectSelector_selectProject,
                null);
        // The dialog takes half the screen width, for example 960 pixels on a 1920-wide screen,
        // and keeps its own height.
        dialog.setSize(Toolkit.getDefaultToolkit().getScreenSize().width / 2, dialog.getHeight());
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // Cancel returns currentProject unchanged, while OK with no row selected returns
        // NO_PROJECT.
        if (!dialog.wasCancelled()) {
            if (projectTable.getSelectedRow() >= 0) {
                // The selected row is a view index, so it is converted to a model index before
                // indexing rows. Otherwise a sorted table would return the wrong project.
                ProjectDetails selected = rows.get(projectTable.convertRowIndexToModel(projectTable.getSelectedRow()));
                return ServerProjectDescriptor.create(selected.getId(), selected.getName());
            }
            return ServerProjectDescriptor.NO_PROJECT;
        } else {
            return currentProject;
        }
    }

    /**
     * Selects the first row whose name and id both match the project. If no row matches, the
     * table's existing selection is left as it was.
     */
    private void setSelection(ServerProjectDescriptor project) {
        for (int i = 0; i < rows.size(); i++) {
            ProjectDetails details = rows.get(i);
            if (details.getName().equals(project.getName()) && details.getId().equals(project.getId())) {
                int viewRow = projectTable.convertRowIndexToView(i);
                projectTable.setRowSelectionInterval(viewRow, viewRow);
                break;
            }
        }
    }

    private String getSpaceIdDisplayName(String spaceId) {
        SpaceDetails details = spaceIdToDetails.get(spaceId);
        // A missing map entry, or a blank display name, falls back to the localized unknown team
        // space label.
        if (details != null && !StringUtils.isBlank(details.getDisplayName())) {
            return details.getDisplayName();
        } else {
            return GHMessages.ServerProjectSelector_unknownTeamspace;
        }
    }
}
