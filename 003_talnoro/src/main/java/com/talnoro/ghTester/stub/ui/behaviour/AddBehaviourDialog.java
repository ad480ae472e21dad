/*
 * Modal-style dialog for adding a behaviour. The user picks a behaviour template, reads its
 * description, and names the new instance. A selection listener fills the lower pane with the
 * template's methods, or with an HTML info page when the template has no implementation. It also
 * pre-fills the instance name with a name that is unique among the existing behaviours. A
 * completeness contributor re-checks the selection and the name on each change, which gates the OK
 * button. After the dialog closes, createBehaviour builds the behaviour from the final selection
 * and text.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.BehaviourFactory;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.SwingFactory;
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
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

class AddBehaviourDialog extends CompletenessDialog {
	private final Collection<Behaviour> m_behaviours;
	private final JList m_behaviourList = new BehaviourSelectionList( BehaviourTemplates.getInstances().values(), 0);
	private final AbstractDescriptionTextComponent m_descriptionText;
	private final JList m_methodList;
	private final JComponent m_infoComponent;
	private final JPanel m_bottomPanel;
	private final JTextComponent m_instanceText;
	
	/**
	 * Loaded once when the class initialises. If reading the HTML resource fails, the exception's
	 * text is shown in the info pane instead, so class loading never fails here.
	 */
	private static final String INFO_TEXT;
	static {
		String desc;
		try {
			String resourceDir = "html/com/talnoro/ghTester/gui/resourceviewer/stubs/behaviour"; //$NON-NLS-1$
			desc = StringUtils.stringFromFile("com.talnoro.ghTester", resourceDir, "no_behaviour_impl_info.html", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IOException e) {
			desc = e.toString();
		}
		INFO_TEXT = desc;
	}

	AddBehaviourDialog( Component parent, String title, Collection<Behaviour> behaviours) {
		super( GeneralGUIUtils.getWindowForParent( parent), title);

		m_descriptionText = AbstractDescriptionTextComponent.createReadOnly();
		m_bottomPanel = new JPanel( new BorderLayout());
		m_behaviours = behaviours;
		
		// The method list, info pane and instance field must exist before X_build lays them out
		// and before X_addListeners and the contributor attach to them.
		m_methodList = X_buildMethodList();
		m_infoComponent = X_buildInfoComponent();
		m_instanceText = new JTextField( );
		X_build();
		X_addListeners();
		registerCompleteableComponent(new CompletableContributor());
		
		// Listeners are attached first, so this initial selection already fills the description,
		// the lower pane and the instance name, and it updates completeness.
		m_behaviourList.setSelectedIndex( 0);
		
		setOKButtonString( GHMessages.AddBehaviourDialog_add);
		// Only the first character of the localised string is used, so that message must not be
		// empty.
		setOKButtonMnemonic( GHMessages.AddBehaviourDialog_add_mnemonic.charAt( 0));
	}
	
	void showDialog() {
		GeneralGUIUtils.setWindowSize( this, ScreenProportion.HALF, ScreenProportion.HALF);
		setLocationRelativeTo( getParent());
		setResizable( false);
		
		setVisible( true);
	}
	
	/**
	 * Reads the state as left when the dialog closed; canComplete only allows OK with a selection,
	 * so the cast value is then non-null.
	 */
	Behaviour createBehaviour() {
		final BehaviourTemplate behaviourTemplate = (BehaviourTemplate) m_behaviourList.getSelectedValue();
		return BehaviourFactory.create(behaviourTemplate, m_instanceText.getText());
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	Initialisation    
	///////////////////////////////////////////////////////////////////////////
	private JList X_buildMethodList() {
		final JList list = new JList() {
			@Override
			public String getToolTipText(MouseEvent evt) {
				// locationToIndex returns -1 only for an empty list; otherwise it returns the
				// nearest cell, so hovering below the last item shows that item's description.
				final int index = locationToIndex( evt.getPoint());
				if ( index == -1) {
					return "";
				}
				final Object item = getModel().getElementAt( index);
				if ( item instanceof Method) {
					Method callable = (Method) item;
					return callable.getDescription();
				}
				return "";
			}
		};
		
		list.setCellRenderer( new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
				if ( value instanceof Method) {
					Method callable = (Method) value;
					Icon icon = null;
					// Events get the behaviour event icon and functions a green arrow; any other
					// Method subtype is shown with no icon.
					if ( callable instanceof Method.Event) {
						icon = BehaviourTemplates.BEHAVIOUR_EVENT_ICON;
					} else if ( callable instanceof Method.Function) {
						icon = GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/images/arrow_right_green.png"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					label.setIcon( icon);
				}
				return label;
			}
		});
		list.setBackground( GeneralGUIUtils.getComponentColor( false));
		list.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5));
		
		return list;
	}
	
	private JComponent X_buildInfoComponent() {
		JEditorPane editorPane = SwingFactory.createReadOnlyHtmlPane( INFO_TEXT, GeneralGUIUtils.getComponentColor( false), null);
		editorPane.addHyperlinkListener( new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate( HyperlinkEvent e) {
				// Only clicks (ACTIVATED) are handled. Links open in the system browser when the
				// desktop supports browsing; otherwise nothing happens. Any failure, including a
				// bad URI, is reported in an OK dialog.
				if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					if ( Desktop.isDesktopSupported()) {
						if ( Desktop.getDesktop().isSupported( Desktop.Action.BROWSE)) {
							try {
								Desktop.getDesktop().browse( e.getURL().toURI());
							} catch ( Exception ex) {
								GeneralGUIUtils.showOkDialog( AddBehaviourDialog.this, 
										MessageFormat.format( GHMessages.AddBehaviourDialog_failedToOpenBrowser, ex.getMessage()));
							}
						}
					}
				}
			}
		});
		
		return editorPane;
	}
	
	private void X_build() {
		JPanel panel = new JPanel( new BorderLayout());
		
		BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title( GHMessages.AddBehaviourDialog_addBehaviouralEntity);
		bannerBuilder.text( GHMessages.AddBehaviourDialog_selecteABehaviourTypeAndSpecifyTheInstanceName);
		bannerBuilder.icon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/images/add.png")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The 5s are gaps around and between the cells.
		JPanel body = new JPanel( new TableLayout(
				// Columns
				new double[] {
						5, TableLayout.PREFERRED,	// behaviour list / instance label
						5, TableLayout.FILL,	// behaviour list / instance text
						5, TableLayout.FILL,	// description text
						5},
				
				// Rows
				new double[] {
						5, TableLayout.FILL,	// behaviour list and description
						5, TableLayout.FILL,	// method list or info text
						5, TableLayout.PREFERRED,	// instance name
						5} ));
		
		// Constraints are "col,row" or "col1,row1,col2,row2" into the grid above, where even
		// indices are the 5-pixel gaps. For example, "1,1,3,1" spans the preferred and first fill
		// columns of the first fill row, and "1,3,5,3" stretches the lower pane across all three
		// content columns.
		body.add( new JScrollPane( m_behaviourList), "1,1,3,1"); //$NON-NLS-1$
		body.add( new JScrollPane(m_descriptionText.getComponent()), "5,1"); //$NON-NLS-1$
		body.add( new JScrollPane( m_bottomPanel), "1,3,5,3"); //$NON-NLS-1$
		body.add( new JLabel( GHMessages.AddBehaviourDialog_instance), "1,5"); //$NON-NLS-1$
		body.add( m_instanceText, "3,5,5,5"); //$NON-NLS-1$
		
		panel.add( bannerBuilder.build(), BorderLayout.NORTH);
		panel.add( body, BorderLayout.CENTER);
		
		add( panel);
	}
	
	private void X_addListeners() {
		// Fill the method list once a behaviour template has been selected.
		m_behaviourList.addListSelectionListener( new ListSelectionListener() {
			@Override
			public void valueChanged( ListSelectionEvent e) {
				// Adjusting events are skipped so each selection change is handled once, after it
				// settles.
				if ( !e.getValueIsAdjusting()) {
					BehaviourTemplate behaviourTemplate = null;
					if ( m_behaviourList.getSelectedIndex() != -1) {
						behaviourTemplate = (BehaviourTemplate) m_behaviourList.getSelectedValue();
						
						JComponent bottomComponent;
						// Templates with an implementation list their methods; those without show
						// the info page, because there are no methods to list.
						if ( behaviourTemplate.hasImplementation()) {
							m_methodList.setListData( behaviourTemplate.getMethods().toArray());
							bottomComponent =  m_methodList;
						} else {
							bottomComponent =  m_infoComponent;
						}
						
						m_descriptionText.setBehaviour( behaviourTemplate);
						X_addIfNotPresent( bottomComponent);
					} else {
						// With no selection, the description and lower pane are cleared, and the
						// instance field is then emptied and disabled by the call below.
						m_descriptionText.setBehaviour( null);
						m_bottomPanel.removeAll();
						m_bottomPanel.invalidate();
						m_bottomPanel.repaint();
					}
					
					// Runs for both branches, so the instance name always tracks the current
					// template, or the lack of one.
					X_configureInstanceText( behaviourTemplate);
				}
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	Components management    
	///////////////////////////////////////////////////////////////////////////
	private void X_addIfNotPresent( JComponent component) {
		// Whatever is currently shown is removed first, so the panel holds exactly one child at
		// CENTER. revalidate and repaint are needed because the panel is already on screen.
		if ( m_bottomPanel.getComponentCount() > 0) {
			m_bottomPanel.removeAll();
		}
		
		m_bottomPanel.add( component, BorderLayout.CENTER);
		m_bottomPanel.revalidate();
		m_bottomPanel.repaint();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	Miscellaneous    
	///////////////////////////////////////////////////////////////////////////
	private void X_configureInstanceText( BehaviourTemplate template) {
		// A null template leaves the text null, which clears the field. Templates without an
		// implementation still get a unique name but the field is disabled, so that name cannot be
		// edited.
		String text = null;
	    if ( template != null) {
	    	text = BehaviourUtils.getUniqueInstanceName( template, m_behaviours);
	    }
	    m_instanceText.setText( text);
	    m_instanceText.setEnabled( template != null && template.hasImplementation());
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	Private classes    
	///////////////////////////////////////////////////////////////////////////
	private class CompletableContributor extends AbstractCompletenessContribution {
		private CompletableContributor() {

			// Fires on every selection event, including adjusting ones, so completeness is
			// re-evaluated even mid-drag.
			m_behaviourList.addListSelectionListener( new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					fireValueChanged();
				}
			});
			
			// Any edit to the instance name re-triggers the completeness check, so OK follows the
			// name as it is typed.
			m_instanceText.getDocument().addDocumentListener( new DocumentAdapter.Builder() {
				@Override
				protected void onUpdate( DocumentEvent e) {
					fireValueChanged();
				}
			}.all().build());
		}

		@Override
		public boolean canComplete() {
			// OK is allowed only with a template selected and a name that StubV2Utils accepts
			// against the existing behaviours.
			if ( m_behaviourList.getSelectedIndex() == -1 || 
					!StubV2Utils.isBehaviourNameValid(m_behaviours, m_instanceText.getText())) {
				return false;
			}
			
			return true;
		}
		
	}
}
