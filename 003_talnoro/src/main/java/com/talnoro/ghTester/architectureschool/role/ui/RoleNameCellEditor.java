/*
 * Edits role names in a table cell through a black-bordered text field. Editing starts by
 * recording the cell's original value. On commit, the typed text is wrapped as a variable
 * RoleName. If that value differs from the original and the predicate returns true for it, the
 * commit is refused and the editor stays open.
 */
package com.talnoro.ghTester.architectureschool.role.ui;

import com.talnoro.ghTester.architectureschool.role.model.RoleName;
import com.google.common.base.Predicate;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang.ObjectUtils;

public final class RoleNameCellEditor extends DefaultCellEditor {

  public static TableCellEditor create(final Predicate<RoleName> roles) {
    final JTextField jTextField = new JTextField();
    jTextField.setBorder(new LineBorder(Color.black));
    return new RoleNameCellEditor(jTextField, roles);
  }

  private RoleNameCellEditor(final JTextField textField, final Predicate<RoleName> roles) {
    super(textField);
    this.roles = roles;
  }

  @Override
  public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
    // The value recorded here is used by stopCellEditing to tell whether the name was changed.
    this.before = value;
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  @Override
  public boolean stopCellEditing() {
    final Object after = getCellEditorValue();
    // An unchanged value skips the predicate, so committing the original name back is never
    // refused.
    if (!ObjectUtils.equals(this.before, after)) {
      if (this.roles.apply((RoleName) after)) {
        // Returning false keeps the editor active instead of committing the value to the table.
        return false;
      }
    }
    return super.stopCellEditing();
  }

  @Override
  public Object getCellEditorValue() {
    // Every value leaving this editor is a modifiable RoleName built from the field text.
    return RoleName.createVariable((String) super.getCellEditorValue());
  }

  private final Predicate<RoleName> roles;
  private Object before;
}
