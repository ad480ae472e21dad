/*
 * Switches a card panel between an invalid-selection view, a valid-selection view and a
 * masked-selection editor, keeping it in step with the selected field. It starts on the invalid
 * card and listens through the Controller. A "selection_property" event is mapped through
 * SelectionType.determine, while "add_property" and "delete_property" jump straight to the masked
 * or valid card. The panel also registers as a producer, so events it fires reach the controller.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.gui.roots.SchemaRootPreview;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

final class Cards extends JPanel implements PropertyChangeListener {

  private final CardLayout m_cardLayout = new CardLayout();
  private final InfoSelectionCard m_invalidSelectionCard = new InvalidSelectionCard();
  private final InfoSelectionCard m_validSelectionCard = new ValidSelectionCard();
  /**
   * Created in the constructor because, unlike the two info cards, it needs the controller and
   * project.
   */
  private final MaskedSelectionCard m_maskedSelectionCard;

  Cards(Controller controller, Project project) {
    m_maskedSelectionCard = new MaskedSelectionCard(controller, project);

    build();

    controller.addProducer(this);
    controller.addConsumer(this);
  }

  private void build() {
    layoutComponents();
    // Starts on the invalid card before any selection event, matching the initially disabled
    // buttons.
    showCard(SelectionType.INVALID_SELECTION);
  }

  private void layoutComponents() {
    setLayout(m_cardLayout);
    add(m_invalidSelectionCard, "invalid_selection");
    add(m_validSelectionCard, "valid_selection");
    add(m_maskedSelectionCard, "masked_selection");
  }

  private void showCard(SelectionType selection) {
    switch (selection) {
      case INVALID_SELECTION:
        m_cardLayout.show(this, "invalid_selection");
        break;
      case VALID_SELECTION:
        m_cardLayout.show(this, "valid_selection");
        break;
      case MASKED_SELECTION:
        m_cardLayout.show(this, "masked_selection");
        break;
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("selection_property".equals(evt.getPropertyName())) {
      showCard(SelectionType.determine((SchemaRootPreview.MessageFieldNodeSelection) evt.getNewValue()));
    }
    else if ("add_property".equals(evt.getPropertyName())) {
      showCard(SelectionType.MASKED_SELECTION);
    }
    else if ("delete_property".equals(evt.getPropertyName())) {
      showCard(SelectionType.VALID_SELECTION);
    }
  }
}
