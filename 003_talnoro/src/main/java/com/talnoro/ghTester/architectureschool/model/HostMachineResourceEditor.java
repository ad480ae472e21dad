/*
 * Configuration editor for a host machine resource, made of a host name field and an IP address
 * field. Typing in the name field starts a background lookup. The listener first shows a
 * "searching" message, then resolves the IDN-encoded name off the UI thread, then writes the
 * address or an "unknown host" message into the IP field. Applying the configuration page writes
 * the address back to the resource, unless a status message is still showing, and always writes
 * the encoded name. The editor offers configuration, roles, probes and documentation tabs.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.architectureschool.role.ui.RolesPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.ui.PhysicalResourceEditor;
import com.talnoro.swing.BackgroundThreadUpdatingListener;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

public class HostMachineResourceEditor extends PhysicalResourceEditor<HostMachineEditableResource> {
	 
	/**
	 * These three localized texts also serve as placeholder contents of the text fields.
	 * X_applyChanges compares the IP field against the first two so that a status message is never
	 * stored as an address.
	 */
	private static final String UNKNOWN_HOST_MESSAGE = GHMessages.HostMachineResourceEditor_unknownHost; 
	private static final String SEARCH_FOR_HOST_MESSAGE = GHMessages.HostMachineResourceEditor_searchingHost; 
	private static final String ENTER_HOST_NAME_MESSAGE = GHMessages.HostMachineResourceEditor_pleaseEnterHostName; 
	
	private final JPanel m_jpMain = new JPanel();
	
	private final JTextField m_jtfHostName = new JTextField();
	
	private final JLabel m_labelStatic = new JLabel(GHMessages.HostMachineResourceEditor_ipAddress);
	private final JTextComponent m_textStatic = new JTextField();
	
	
	public HostMachineResourceEditor( HostMachineEditableResource hostResource ) {
		super(hostResource);
		
		// Placeholders are set while the panel is built and are then overwritten by the resource
		// values. Listeners are attached only afterwards, so setting the initial name starts no
		// lookup and the stored IP address stays visible.
		X_buildPanel();
		
		m_textStatic.setText(hostResource.getIPAddress());
		// The name is kept IDN-encoded on the resource and decoded for display. X_applyChanges
		// encodes it again on save.
		m_jtfHostName.setText(IDNUtils.decodeHost(hostResource.getName()));

		X_addListeners();
		
		withPages(CONFIGURATION_TAB_NAME, RolesPageProviderFactory.TAB_NAME, PROBES_TAB_NAME, DocumentationPanel.TAB_NAME );
	}
	
	@Override
	protected PageProviderFactory getPageProviderFactory(String name) {
		// Only the configuration tab is built here. Every provider from this factory wraps the
		// same m_jpMain panel, and applying that page calls X_applyChanges. All other tab names
		// fall through to the base class.
		if (CONFIGURATION_TAB_NAME.equals(name)) {
			return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
				
				@Override
				public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {
					return new ComponentPageProvider(getName(), m_jpMain) {
						@Override
						public void applyChanges()  {
							X_applyChanges();
						}
					};
				}
			};
		}
		
		return super.getPageProviderFactory(name);
	}
	
	/**
	 * Returns the field text as displayed, which is the decoded form, not the encoded name that
	 * X_applyChanges stores.
	 */
	public String getHostFieldValue() {
		return m_jtfHostName.getText();
	}
	
	private void X_applyChanges() {
		final String ipAddress = m_textStatic.getText();
		// If the field still shows the searching or unknown-host text, the resource keeps its
		// previous address. For example, an unresolvable name is still saved, but the old IP
		// address stays.
		if (!SEARCH_FOR_HOST_MESSAGE.equals(ipAddress) && !UNKNOWN_HOST_MESSAGE.equals(ipAddress)) {
			getResource().setIPAddress(ipAddress);
		}
		getResource().setName(IDNUtils.encodeHost(m_jtfHostName.getText()));
	}
	
	private void X_buildPanel() {
		m_jtfHostName.setText(ENTER_HOST_NAME_MESSAGE);
		m_textStatic.setText(UNKNOWN_HOST_MESSAGE);
		
		final double border = 5;
		// Columns are label, a 5-pixel gap, then a filling column. Rows are preferred-height rows
		// separated by 5-pixel gaps, ending in a filler. Constraints read "column,row", so the
		// host name sits in row 0 and the IP address in row 2.
		final double[][] sizes = new double[][]{{TableLayout.PREFERRED, border, TableLayout.FILL},{TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.FILL}};
		m_jpMain.setLayout(new TableLayout(sizes));
				
		m_jpMain.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		
		JLabel label = new JLabel(GHMessages.HostMachineResourceEditor_hostName);
		new JLabel(GHMessages.HostMachineResourceEditor_type);
		
		m_jpMain.add(label, "0,0"); //$NON-NLS-1$
		m_jpMain.add(m_jtfHostName, "2,0"); //$NON-NLS-1$
		m_jpMain.add(m_labelStatic, "0,2"); //$NON-NLS-1$
		m_jpMain.add(m_textStatic, "2,2"); //$NON-NLS-1$
		m_jpMain.add(m_labelStatic, "0,2"); //$NON-NLS-1$
		m_jpMain.add(m_textStatic, "2,2"); //$NON-NLS-1$
	}
	
    private void X_addListeners() {
        registerResourceChanger(m_textStatic);

        m_jtfHostName.getDocument().addDocumentListener(new BackgroundThreadUpdatingListener<InetAddress>() {

            @Override
            protected boolean preUpdate(DocumentEvent e) {
                // Replaces the shown address at once so that a stale result is not visible while
                // the new lookup runs. The base class still decides whether the update proceeds.
                m_textStatic.setText(SEARCH_FOR_HOST_MESSAGE);
                return super.preUpdate(e);
            }

            @Override
            protected InetAddress doBackground(DocumentEvent e) {
                try {
                    // The field is read when the background work runs, so the latest text is
                    // resolved. getByName may block on DNS, which is why it runs here. An IP
                    // literal is parsed without a lookup, and an empty name resolves to the
                    // loopback address, e.g. 127.0.0.1.
                    InetAddress iAddress = InetAddress.getByName(IDNUtils.encodeHost(m_jtfHostName.getText()));
                    // A lookup cancelled mid-flight yields null instead of an address for outdated
                    // text.
                    return (isCancelled() ? null : iAddress);
                } catch (UnknownHostException e1) {
                    return null;
                }
            }

            protected void doUpdate(DocumentEvent e) {
                InetAddress iAddress = getResult();
                if (iAddress != null) {
                    m_textStatic.setText(iAddress.getHostAddress());
                } else {
                    m_textStatic.setText(UNKNOWN_HOST_MESSAGE);
                }
            }
        });
    }
}
