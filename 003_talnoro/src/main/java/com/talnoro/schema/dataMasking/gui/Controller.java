/*
 * Acts as a hub between workbench selection providers and the masking panels. Producers have their
 * property changes heard, and consumers receive every event the controller relays. A selection
 * change becomes a "selection_property" event. If edits are unsaved, the change is first resolved
 * by autosave or by asking the user to save, discard or cancel. A dirty flag is tracked from
 * "dirty_property", "save_property" and "delete_property" events, and the last tree path is
 * remembered so that a cancel can restore the old selection.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.gui.roots.SchemaRootPreview;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class Controller implements ISelectionChangedListener, PropertyChangeListener {

  /**
   * Choosing the dialog's preference option sets "schema.library.autosave" to true, after which
   * selectionChanged saves without asking.
   */
  private static final PreferenceUpdatingDialog.PreferenceUpdater PREFERENCE_UPDATER = new PreferenceUpdatingDialog.PreferenceUpdater() {
    @Override
    public void update() {
      WorkspacePreferences.getInstance().setPreference("schema.library.autosave", String.valueOf(true));
    }

    @Override
    public String getMessage() {
      return GHMessages.Controller_saveChangeAuto;
    }

    @Override
    public String getToolTip() {
      return GHMessages.Controller_thisWillUpdate;
    }
  };

  /**
   * Consumers are held weakly, so an otherwise unreferenced panel drops out without unregistering;
   * relay order is unspecified.
   */
  private final Set<PropertyChangeListener> m_listeners = Collections.newSetFromMap(new WeakHashMap<PropertyChangeListener, Boolean>());
  private final Set<ISelectionProvider> m_selectionProviders = new HashSet<ISelectionProvider>();
  private boolean m_dirty = false;
  /**
   * Set only while the tree selection is being restored after a cancel, so that echoed event is
   * not treated as a new choice.
   */
  private boolean m_ignoreSelectionEvents = false;
  private TreePath m_treePath;

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    if (m_ignoreSelectionEvents) {
      return;
    }

    if (m_dirty) {
      // there are unsaved changes: save automatically if configured, otherwise ask the user
      CommonUserOption response;

      final String saveChangesAutomatically = "schema.library.autosave";
      if (Boolean.valueOf(WorkspacePreferences.getInstance().getPreference(saveChangesAutomatically))) {
        response = CommonUserOption.SAVE;
      }
      else {
        Component parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
        PreferenceUpdatingDialog confirmationDialog =
            new PreferenceUpdatingDialog(
                parent,
                GHMessages.Controller_saveChanges,
                PREFERENCE_UPDATER,
                new PreferenceUpdatingDialog.UserOption[] { CommonUserOption.SAVE, CommonUserOption.DISCARD, CommonUserOption.CANCEL });

        confirmationDialog.show();

        // The cast relies on the response being one of the three CommonUserOption values passed to
        // the dialog.
        response = (CommonUserOption) confirmationDialog.getUserResponse();
      }

      handleResponse(response, event);

      // On cancel the new selection is not forwarded, so the panels keep the previous field and
      // its unsaved edits.
      if (response.equals(CommonUserOption.CANCEL)) {
        // Abort!
        return;
      }
    }

    // Selections of other types are ignored, although a save or discard above has already been
    // applied.
    if (event.getSelection() instanceof SchemaRootPreview.MessageFieldNodeSelection) {
      final SchemaRootPreview.MessageFieldNodeSelection selection = (SchemaRootPreview.MessageFieldNodeSelection) event.getSelection();

      setTreePath(selection);

      propertyChange(new PropertyChangeEvent(this, "selection_property", null, selection));
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("dirty_property".equals(evt.getPropertyName())) {
      m_dirty = ((Boolean) evt.getNewValue());
    }
    else if ("save_property".equals(evt.getPropertyName()) || "delete_property".equals(evt.getPropertyName())) {
      m_dirty = false;
    }

    // Each event is relayed to all consumers, including the producer that fired it.
    for (PropertyChangeListener listener : m_listeners) {
      listener.propertyChange(evt);
    }
  }

  void addSelectionProvider(ISelectionProvider selectionProvider) {
    selectionProvider.addSelectionChangedListener(this);
    m_selectionProviders.add(selectionProvider);
  }

  void addProducer(Container producer) {
    producer.addPropertyChangeListener(this);
  }

  void addConsumer(PropertyChangeListener consumer) {
    m_listeners.add(consumer);
  }

  private void setTreePath(SchemaRootPreview.MessageFieldNodeSelection selection) {
    if (selection.getSource() instanceof JTree) {
      m_treePath = ((JTree) selection.getSource()).getSelectionPath();
    }
  }

  private void handleResponse(CommonUserOption option, SelectionChangedEvent event) {
    switch (option) {
      case SAVE:
        // Routed through propertyChange so the dirty flag clears and every consumer sees a save
        // request, as if the save button had been pressed.
        propertyChange(new PropertyChangeEvent(this, "save_property", false, true));
        break;
      case DISCARD:
        m_dirty = false;
        break;

      case CANCEL:
        if (event.getSelection() instanceof SchemaRootPreview.MessageFieldNodeSelection) {
          SchemaRootPreview.MessageFieldNodeSelection selection = (SchemaRootPreview.MessageFieldNodeSelection) event.getSelection();

          if (selection.getSource() instanceof JTree) {
            JTree tree = (JTree) selection.getSource();
            // Example: with unsaved edits the user moves from node A to node B and cancels; the
            // tree is set back to A's stored path, and finally clears the flag even if
            // setSelectionPath throws.
            m_ignoreSelectionEvents = true;
            try {
              tree.setSelectionPath(m_treePath);
            }
            finally {
              m_ignoreSelectionEvents = false;
            }
          }
        }
        break;
    }
  }
}
