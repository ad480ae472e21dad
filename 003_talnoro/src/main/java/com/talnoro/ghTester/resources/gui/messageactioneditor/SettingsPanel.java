/*
 * Abstract Swing panel that shows a header pane chosen by a logical transport ID and passes that
 * pane's events on to its own listeners. setTransportID stores the ID, then buildGUIPane swaps in
 * a new header pane and buildHeaderPanel lays out its component. When buildGUIPane swaps panes it
 * copies the old pane's message into the new one and moves the info-map and event listener
 * registrations across. Each swap to a different pane instance is reported to
 * HeaderPaneChangedListeners. Subclasses must run buildGUIPane before buildHeaderPanel and must
 * supply a Memento.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.a3core.DefaultGUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.GUIFactoryManager;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.management.Manager;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.swing.ui.PersistenceCollapsiblePane;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel implements A3GUIPaneListener {

	/**
	 * Add, remove and fire all synchronize on this list itself, so registration can happen from
	 * other threads.
	 */
	private final List<HeaderPaneChangedListener> m_headerPaneListeners;

	private final ObservableMap m_info;
	private final Project m_project;
	private final TagDataStore m_tagDataStore;
	private final SettingsPanelFactory m_factory;

	private A3GUIPane m_headerGUIPane = null;
	/**
	 * Unlike the header pane listener list, this list is not synchronized;
	 * addSettingsPanelListener keeps each listener in it at most once.
	 */
	private final List<A3GUIPaneListener> m_listeners = new ArrayList<A3GUIPaneListener>();

	/**
	 * Stays null until setTransportID is called, and createNewHeaderPane looks up the transport
	 * template with this value.
	 */
	private String m_transportID = null;

	/*
	 * ======================================================================
	 * Public Methods & Constructors
	 * ======================================================================
	 */

	/**
	 * Create a new settings panel
	 * 
	 * @param project
	 *            The owning project
	 * @param tagDataStore
	 *            The tags to associate with
	 * @param factory
	 *            The {@link SettingsPanelFactory} to use for creating each part
	 *            of the {@link SettingsPanel#getHeaderGUIPane()}
	 */
	public SettingsPanel(final Project project, final TagDataStore tagDataStore, final SettingsPanelFactory factory, ObservableMap info) {
		m_project = project;
		m_tagDataStore = tagDataStore;
		m_factory = factory;
		m_info = info;
		m_headerPaneListeners = new ArrayList<HeaderPaneChangedListener>();
	}

	public void addHeaderPaneChangedListener( final HeaderPaneChangedListener l ) {
		synchronized( this.m_headerPaneListeners ) {
			this.m_headerPaneListeners.add( l );
		}
	}

	public void removeHeaderPaneChangedListener( final HeaderPaneChangedListener l ) {
		synchronized( this.m_headerPaneListeners ) {
			this.m_headerPaneListeners.remove( l );
		}
	}
	protected void buildHeaderPanel() {
		// Clears the components added by an earlier call, so each rebuild after setTransportID
		// does not stack header components.
		removeAll();
		setLayout( new BorderLayout() );

		// We need the composite panel to have a consistent look and feel
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		final A3GUIPane pane = getHeaderGUIPane();
		// When the pane gives no component for an empty message, nothing is added and the panel
		// stays empty apart from its border.
		if ( pane != null && pane.getComponent( new DefaultMessage() ) != null ) {
			// Special case for a default GUI pane - don't add a collapsible panel
			if ( !( pane instanceof DefaultGUIPane )) {
				// This panel is needed to provide some border padding between
				// the expanding/collapsing content and the containing panel
				final double[][] size = new double[][] {
						{3, TableLayout.FILL, 3},
						{3, TableLayout.FILL} };
				// The layout has columns of 3, fill and 3 pixels and rows of 3 and fill pixels, so
				// the content gets padding on the left, right and top only.
				final JPanel panel = new JPanel( new TableLayout( size ) );
				// Cell "1,1" is column 1, row 1, which is the FILL cell inside the 3-pixel
				// margins.
				panel.add(pane.getComponent(new DefaultMessage()), "1,1" );

				// The collapsible wrapper takes its title from the factory, so each
				// SettingsPanelFactory chooses its own header caption.
				final JComponent cp = PersistenceCollapsiblePane.createPanel( panel, getFactory().getHeaderPaneTitle() );
				add( cp, BorderLayout.CENTER);
			} else {
				add( pane.getComponent(new DefaultMessage()), BorderLayout.CENTER);
			}
		}
	}

	/**
	 * Returns null when no header pane exists yet; unlike getHeaderGUIPane, this method does not
	 * create a default pane.
	 */
	public MessageTypeComboBox getMessageTypeComboBox(String formatterID) {
		if( m_headerGUIPane != null ){
			return m_headerGUIPane.getMessageTypeComboBox(formatterID);
		}

		return null;
	}

	protected final void buildGUIPane() {
		Message oldMessage = null;

		if( m_headerGUIPane != null ) {
			// Detaches the outgoing pane from this panel's events and from the info map, so it
			// stops reacting once it has been replaced.
			m_headerGUIPane.removeA3GUIPanelListener(this);
			getInfo().removeListener(m_headerGUIPane);
			oldMessage = new DefaultMessage();

			// Copies the user's current header values into a fresh message, so they survive the
			// transport change.
			m_headerGUIPane.getMessage(oldMessage);
		}

		// Change listeners are notified here, before the new pane is attached to this panel and
		// the info map and before the old message is restored into it.
		X_setHeaderGUIPane(createNewHeaderPane());

		if( m_headerGUIPane != null ) {
			m_headerGUIPane.addA3GUIPanelListener(this);
			getInfo().addListener(m_headerGUIPane);

			if( oldMessage != null ) {
				// Only runs when a previous pane existed, so the first build starts from the new
				// pane's own defaults.
				m_headerGUIPane.setMessage(oldMessage);
			}
		}
	}

	private void X_setHeaderGUIPane(final A3GUIPane newPane) {
		final A3GUIPane oldPane = m_headerGUIPane;
		m_headerGUIPane = newPane;

		// Compares by reference, so listeners hear only about an actual replacement of the pane
		// instance.
		if ( oldPane != newPane ) {
			X_fireHeaderPaneChanged( oldPane, newPane );
		}
	}

	private void X_fireHeaderPaneChanged( final A3GUIPane oldPane, final A3GUIPane newPane ) {
		synchronized( m_headerPaneListeners ) {
			for ( final HeaderPaneChangedListener l : m_headerPaneListeners ) {
				l.headerPaneChanged( this, oldPane, newPane );
			}
		}
	}

	@Override
	public void onA3GUIPanelEvent( final A3GUIPaneEvent event ) {
		// Relays every event from the current header pane to the registered listeners in the order
		// they were added.
		for( final A3GUIPaneListener listener : m_listeners ) {
			listener.onA3GUIPanelEvent( event );
		}
	}

	public void addSettingsPanelListener( final A3GUIPaneListener listener ) {
		if( !m_listeners.contains( listener ) ) {
			m_listeners.add( listener );
		}
	}

	public void removeSettingsPanelListener( final A3GUIPaneListener listener ) {
		m_listeners.remove( listener );
	}

	public ObservableMap getInfo() {
		return m_info;
	}

	public Project getProject() {
		return m_project;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public SettingsPanelFactory getFactory() {
		return m_factory;
	}

	@Override
	public String getToolTipText() {
		// getHeaderGUIPane creates a default pane if none exists, so this call has a pane to ask
		// even before any transport is set.
		return getHeaderGUIPane().getToolTip();
	}

	/**
	 * Return which transport header we are representing
	 */
	public String getTransportID() {
		return m_transportID;
	}

	/**
	 * A snapshot of panel state that can be applied to any SettingsPanel later, including a
	 * different one.
	 */
	public interface Memento {
		public void setState(SettingsPanel settingsPanel);
	}

	/*
	 * ======================================================================
	 * Protected Methods
	 * ======================================================================
	 */

	protected A3GUIPane getHeaderGUIPane() {
		// This lazy default is assigned directly, so no header-pane-changed event fires and no
		// listener or info-map registration happens for it.
		if (m_headerGUIPane == null) {
			m_headerGUIPane = new DefaultGUIPane( new TagSupport( getTagDataStore() ) );
		}
		return m_headerGUIPane;
	}

	protected A3GUIPane createNewHeaderPane() {
		A3GUIPane pane = null;
		TransportTemplate template = null;
		Transport transport = null;
		try {
			template = TransportUtils.getTransportTemplateUsingID( getProject(), getTransportID() );

	        if( template != null ) {
			    // Looks for the concrete transport that the logical ID maps to in the project's
			    // current environment; if none is found, a transport is built from the template
			    // with an empty config.
			    transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) getProject().getTransportManager(), getTransportID(), getProject().getEnvironmentRegistry().getEnvironment(), getProject().getApplicationModel());
			    if( transport == null ) {
			    	transport = template.create( new SimpleXMLConfig() );
			    }
	        }
		}
		catch (final Exception exception) {
			// Any failure leaves template or transport null, so the code falls back to the default
			// pane below instead of throwing.
			exception.printStackTrace();
		}

		if( template == null || transport == null ) {
			pane = new DefaultGUIPane( new TagSupport( getTagDataStore() ) );
		}
		else {
			// The GUI factory is chosen by the template's name, and the SettingsPanelFactory then
			// builds the pane from it.
			final A3GUIFactory factory = GUIFactoryManager.getA3GUIFactory( template.getName() );
			pane = getFactory().createPane( factory, transport, new TagSupport(getTagDataStore()) );

            // Registers the pane on the info map and then publishes the project and logical
            // transport ID, so the pane is listening when those entries are stored.
            m_info.addListener(pane);
            m_info.put("project", m_project);
            m_info.put("logicalTransportID", getTransportID());
		}

		return pane;
	}

	public void setTransportID( final String transportID ) {
		// The ID must be stored before buildGUIPane reads it, and the pane must exist before
		// buildHeaderPanel lays it out.
		m_transportID = transportID;
		buildGUIPane();
		buildHeaderPanel();
	}

	public abstract Memento createMemento();


	/**
	 * Delegates to the header pane, which is created as a default pane first if none exists yet.
	 */
	public MessageType getDefaultMessageType(final String logicalTransportId, final SchemaProvider schemaProvider, final RootSelector rootSelector) {
		MessageType result = null;
		A3GUIPane pane = getHeaderGUIPane();

		if (pane != null) {
			result = pane.getDefaultMessageType(logicalTransportId, schemaProvider, rootSelector);
		}

		return result;
	}

	/**
	 * This interface defines an object that listens to changes of the header
	 * composite panel
	 */
	public interface HeaderPaneChangedListener {
		/**
		 * Invoked when the header panel changes.
		 * @param source - the panel for which the pane changed
		 * @param oldPane - the old pane
		 * @param newPane - the new pane
		 */
		public void headerPaneChanged(
				SettingsPanel source,
				A3GUIPane oldPane,
				A3GUIPane newPane);
	}
}
