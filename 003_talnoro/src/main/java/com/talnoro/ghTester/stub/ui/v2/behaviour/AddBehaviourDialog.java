/*
 * Lets the user pick a behaviour template, read its description, see either its methods or an HTML
 * notice, and type an instance name; createBehaviour then builds a Behaviour from that choice. The
 * selection listener updates the description, the bottom panel and the instance field together. A
 * completeness contributor re-checks after each selection or text change, allowing completion only
 * with a selected template and a name that StubV2Utils accepts. Callers use showDialog and then
 * createBehaviour.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.BehaviourFactory;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.AbstractCompletenessContribution;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

class AddBehaviourDialog extends CompletenessDialog {

	private final StubEditorV2Model m_model;
	private final JList m_behaviourList;
	private final AbstractDescriptionTextComponent m_descriptionText;
	private final JList m_methodList;
	private final JComponent m_infoComponent;
	private final JPanel m_bottomPanel;
	private final JTextComponent m_instanceText;

	/**
	 * HTML for the no-implementation notice, loaded once when the class initialises; if reading
	 * fails, the exception text is shown instead, so class loading still succeeds.
	 */
	private final static String INFO_TEXT;

	static {
		String desc = null;
		try {
			desc = StringUtils.stringFromFile("com.talnoro.ghTester",
					"html/com/talnoro/ghTester/gui/resourceviewer/stubs/behaviour",
					"no_behaviour_impl_info.html", "UTF-8");
		} catch (IOException e) {
			desc = e.toString();
		}

		INFO_TEXT = desc;
	}

	AddBehaviourDialog(Component parent, String title, StubEditorV2Model model) {
		super(JOptionPane.getFrameForComponent(parent), title);

		m_behaviourList = new BehaviourSelectionList(BehaviourTemplates.getInstances().values(), ListSelectionModel.SINGLE_SELECTION);
		m_descriptionText = AbstractDescriptionTextComponent.createReadOnly();
		m_bottomPanel = new JPanel(new BorderLayout());
		m_model = model;
		m_methodList = X_buildMethodList();
		m_infoComponent = X_buildInfoComponent();
		m_instanceText = new JTextField();

		X_build();
		X_addListeners();

		registerCompleteableComponent(new CompletableContributor());
		// Listeners and the contributor are attached before this selection, so picking the first
		// template fills the description, bottom panel and instance name, and triggers the first
		// completeness check.
		m_behaviourList.setSelectedIndex(0);

		setOKButtonString(GHMessages.AddBehaviourDialog_add);
		setOKButtonMnemonic(GHMessages.AddBehaviourDialog_add_mnemonic.charAt(0));
	}

	void showDialog() {
		GeneralGUIUtils.setWindowSize(this, ScreenProportion.HALF,  ScreenProportion.HALF);
		setLocationRelativeTo(getParent());
		setResizable(false);
		setVisible(true);
	}

	/**
	 * Combines the selected template with the instance text exactly as typed, without trimming.
	 */
	Behaviour createBehaviour() {
		BehaviourTemplate behaviourTemplate = (BehaviourTemplate) m_behaviourList.getSelectedValue();
		return BehaviourFactory.create(behaviourTemplate, m_instanceText.getText());
	}

	private JList X_buildMethodList() {
		JList list = new JList() {

			@Override
			public String getToolTipText(MouseEvent evt) {
				// Tooltip comes from the row nearest the pointer; Method rows show their
				// description, and any other value gives an empty string.
				int index = locationToIndex(evt.getPoint());

				Object item = getModel().getElementAt(index);
				if(item instanceof Method) {
					Method callable = (Method) item;
					return callable.getDescription();
				} else {
					return "";
				}
			}
		};

		// Keeps the default label rendering and only sets the icon: events get the behaviour event
		// icon, functions a green arrow, and other values keep the default.
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				if(value instanceof Method) {
					Method callable = (Method) value;
					Icon icon = null;
					if(callable instanceof Method.Event) {
						icon = BehaviourTemplates.BEHAVIOUR_EVENT_ICON;
					} else if(callable instanceof Method.Function) {
						icon = GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/arrow_right_green.png");
					}
					label.setIcon(icon);
				}
				return label;
			}
		});

		list.setBackground(GeneralGUIUtils.getComponentColor(false));
		list.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		return list;
	}

	private JComponent X_buildInfoComponent() {
		// Activated links open in the system browser only when Desktop browsing is supported, and
		// otherwise do nothing; a failure to open is reported in an OK dialog with the exception
		// message.
		final JEditorPane editorPane = SwingFactory.createReadOnlyHtmlPane(INFO_TEXT, GeneralGUIUtils.getComponentColor(false), null);
		editorPane.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(final HyperlinkEvent e) {
				if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
					if ( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) ) {
						try {
							Desktop.getDesktop().browse(e.getURL().toURI() );
						}
						catch ( final Exception ex ) {
							GeneralUtils.showOkDialog( AddBehaviourDialog.this, MessageFormat.format( GHMessages.AddBehaviourDialog_failedToOpenBrowser, ex.getMessage() ) );
						}
					}
				}
			}
		});
		return editorPane;
	}

	private void X_build() {
		JPanel panel = new JPanel(new BorderLayout());

		BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title(GHMessages.AddBehaviourDialog_addBehaviouralEntity);
		bannerBuilder.text(GHMessages.AddBehaviourDialog_selecteABehaviourTypeAndSpecifyTheInstanceName);
		bannerBuilder.icon(GeneralUtils.getIcon("com.talnoro.ghTester","com/talnoro/ghTester/images/add.png"));

		// Seven columns and rows alternate 5 px gaps with content. The top row holds the template
		// list (columns 1 to 3) beside the description (column 5), and the two FILL columns share
		// width equally. The middle row holds the method list or notice across all content
		// columns, and the bottom row holds the instance label and field.
		double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.FILL, 5 },
				{ 5, TableLayout.FILL, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5 } };

		JPanel body = new JPanel(new TableLayout(size));
		body.add(new JScrollPane(m_behaviourList), "1,1,3,1");
		body.add(new JScrollPane(m_descriptionText.getComponent()), "5,1");
		body.add(new JScrollPane(m_bottomPanel), "1,3,5,3");
		body.add(new JLabel(GHMessages.AddBehaviourDialog_instance), "1,5");
		body.add(m_instanceText, "3,5,5,5");

		panel.add(bannerBuilder.build(), BorderLayout.NORTH);
		panel.add(body, BorderLayout.CENTER);

		add(panel);
	}

	private void X_addListeners() {
		m_behaviourList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a selection gesture is handled. With no selection, the
				// description and bottom panel are cleared, and in every case the instance field
				// is reconfigured for the current template or null.
				if (!e.getValueIsAdjusting()) {

					BehaviourTemplate behaviourTemplate = null;
					if (m_behaviourList.getSelectedIndex() != -1) {
						behaviourTemplate = (BehaviourTemplate) m_behaviourList.getSelectedValue();

						JComponent bottomComponent;
						// Templates with an implementation show their method list; the others show
						// the shared info notice.
						if (behaviourTemplate.hasImplementation()) {
							m_methodList.setListData(behaviourTemplate.getMethods().toArray());
							bottomComponent = m_methodList;
						} else {
							bottomComponent = m_infoComponent;
						}

						m_descriptionText.setBehaviour(behaviourTemplate);
						X_addIfNotPresent(bottomComponent);
					} else {
						m_descriptionText.setBehaviour(null);
						m_bottomPanel.removeAll();
						m_bottomPanel.invalidate();
						m_bottomPanel.repaint();
					}

					X_configureInstanceText(behaviourTemplate);
				}
			}
		});
	}

	/**
	 * Ends with the given component as the panel's only child by removing any current child first,
	 * then revalidates and repaints so the swap appears.
	 */
	private void X_addIfNotPresent(JComponent component) {
		if (m_bottomPanel.getComponentCount() > 0) {
			m_bottomPanel.removeAll();
		}
		m_bottomPanel.add(component, BorderLayout.CENTER);
		m_bottomPanel.revalidate();
		m_bottomPanel.repaint();
	}

	/**
	 * Proposes a unique instance name for the template from the model, or clears the field when
	 * nothing is selected. The field is editable only for templates with an implementation,
	 * although a name is still proposed for the others.
	 */
	private void X_configureInstanceText(BehaviourTemplate template) {
		String text = null;
		if (template != null) {
			text = BehaviourUtils.getUniqueInstanceName(template, m_model);
		}
		m_instanceText.setText(text);
		m_instanceText.setEnabled(template != null && template.hasImplementation());
	}

	/**
	 * Fires a completeness change on every list selection event and on every insert, remove or
	 * change in the instance field's document.
	 */
	private class CompletableContributor extends AbstractCompletenessContribution {
		private CompletableContributor() {
			m_behaviourList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					fireValueChanged();
				}
			});

			m_instanceText.getDocument().addDocumentListener(new DocumentAdapter.Builder() {
				@Override
				protected void onUpdate(DocumentEvent e) {
					fireValueChanged();
				}
			}.all().build());
		}

		@Override
		public boolean canComplete() {
			if (m_behaviourList.getSelectedIndex() == -1) {
				return false;
			}

			if (!StubV2Utils.isBehaviourNameValid(m_model, m_instanceText.getText())) {
				return false;
			}
			return true;
		}
	}

}
