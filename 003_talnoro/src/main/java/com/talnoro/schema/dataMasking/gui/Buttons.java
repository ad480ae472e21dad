/*
 * Provides the add, delete and save buttons for masking a selected message field. It enables them
 * from the current selection and the dirty state, and announces clicks as property change events.
 * The component registers with a Controller as a producer, so the "add_property",
 * "delete_property" and "save_property" events it fires reach the controller. It also registers as
 * a consumer, so relayed "selection_property" and "dirty_property" events drive the button states.
 * A click's action runs only if the permission check for its category passes; otherwise a
 * permissions dialog is shown instead.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.schema.gui.roots.SchemaRootPreview;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

final class Buttons extends JComponent implements PropertyChangeListener {

  /**
   * All three buttons start disabled and stay so until the first selection or dirty event arrives.
   */
  private final AbstractButton m_addButton = buildButton(GHMessages.Buttons_add);
  private final AbstractButton m_deleteButton = buildButton(GHMessages.Buttons_delete);
  private final AbstractButton m_saveButton = buildButton(GHMessages.Buttons_save);

  Buttons(Controller controller) {
    build();
    addListeners();

    // As a consumer this component also receives its own fired events back from the controller,
    // which propertyChange simply ignores.
    controller.addProducer(this);
    controller.addConsumer(this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("selection_property".equals(evt.getPropertyName())) {
      setState(SelectionType.determine((SchemaRootPreview.MessageFieldNodeSelection) evt.getNewValue()));
    }
    else if ("dirty_property".equals(evt.getPropertyName())) {
      // The dirty flag alone decides the save button, independently of the state chosen by
      // setState.
      m_saveButton.setEnabled((Boolean) evt.getNewValue());
    }
  }

  /**
   * For a valid or masked selection exactly one of add and delete is enabled; save is always
   * turned off here until a later dirty event turns it on.
   */
  private void setState(SelectionType selection) {
    switch (selection) {
      case INVALID_SELECTION:
        m_addButton.setEnabled(false);
        m_deleteButton.setEnabled(false);
        m_saveButton.setEnabled(false);
        break;
      case VALID_SELECTION:
        m_addButton.setEnabled(true);
        m_deleteButton.setEnabled(false);
        m_saveButton.setEnabled(false);
        break;
      case MASKED_SELECTION:
        m_addButton.setEnabled(false);
        m_deleteButton.setEnabled(true);
        m_saveButton.setEnabled(false);
        break;
    }
  }

  private void build() {
    // Three preferred-width columns with 10-pixel gaps between them, then a fill column that
    // pushes the buttons left; the constraints "0,0", "2,0" and "4,0" skip the gap columns.
    setLayout(new TableLayout(new double[][] {
        {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL},
        {TableLayout.PREFERRED}
    }));

    add(m_addButton, "0,0");
    add(m_deleteButton, "2,0");
    add(m_saveButton, "4,0");
  }

  private void addListeners() {
    m_addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        executeIfPermitted(new Runnable() {
          @Override
          public void run() {
            setState(SelectionType.MASKED_SELECTION);
            // Old and new values differ, which firePropertyChange requires before it notifies
            // listeners.
            firePropertyChange("add_property", true, false);
          }
        }, PermissionCategory.CREATE);
      }
    });

    m_deleteButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        executeIfPermitted(new Runnable() {
          @Override
          public void run() {
            setState(SelectionType.VALID_SELECTION);
            firePropertyChange("delete_property", true, false);
          }
        }, PermissionCategory.DELETE);
      }
    });

    m_saveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        executeIfPermitted(new Runnable() {
          @Override
          public void run() {
            // The event is fired before the button is disabled, so the controller clears its dirty
            // flag while relaying it.
            firePropertyChange("save_property", true, false);
            m_saveButton.setEnabled(false);
            requestFocus();
          }
        }, PermissionCategory.MODIFY);
      }
    });
  }

  private AbstractButton buildButton(String text) {
    AbstractButton button = new JButton(text);
    button.setEnabled(false);

    return button;
  }

  /**
   * If the category is not permitted, the runnable is dropped and the dialog is parented on this
   * component.
   */
  private void executeIfPermitted(final Runnable runnable, PermissionCategory category) {
    if (DataMaskUtils.checkPermissions(category)) {
      runnable.run();
    }
    else {
      DataMaskUtils.showPermissionsDialog(Buttons.this, category, null);
    }
  }
}
