package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.genericGUI.GHTextComponent;

import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;

/**
 * Edits the live database settings of a connection pool: the driver, URL, user, password, schema
 * and the largest number of connections.
 */
public class ConnectionPoolPanel extends PanelSupport {

	private static final long serialVersionUID = 1L;

	private final JComboBox<Object> m_driver = new JComboBox<Object>(DriverTemplate.values());
	private final GHTextComponent m_url;
	private final GHTextComponent m_user;
	private final JPasswordField m_password = new JPasswordField();
	private final GHTextComponent m_schema;
	private final GHTextComponent m_maxConnections;
	private final DbZOSConfigPanel m_zosPanel;
	private final SslPanel m_sslPanel;
	private final Supplier<ProxyExtension.ProxyDefinition> m_proxy;
	private final DbConnectionPoolParameters m_original;

	/**
	 * @param zosPanel supplies the z/OS settings
	 * @param sslPanel supplies the driver's SSL settings
	 * @param proxy supplies the proxy the connection goes through, or null for none
	 */
	public ConnectionPoolPanel(DbConnectionPoolParameters params, ComponentProvider provider, DbZOSConfigPanel zosPanel,
			SslPanel sslPanel, Supplier<ProxyExtension.ProxyDefinition> proxy) {
		m_original = params;
		m_zosPanel = zosPanel;
		m_sslPanel = sslPanel;
		m_proxy = proxy;
		m_url = provider.createJTextComponent();
		m_user = provider.createJTextComponent();
		m_schema = provider.createJTextComponent();
		m_maxConnections = provider.createJTextComponent();

		m_driver.setEditable(true);
		DriverTemplate template = DriverTemplate.findByDriverClass(params.getDriverClass());
		m_driver.setSelectedItem(template != null ? template : params.getDriverClass());
		m_url.setText(params.getURL());
		m_user.setText(params.getUser());
		m_password.setText(params.getPassword() == null ? "" : params.getPassword().getPassword());
		m_schema.setText(params.getSchema());
		m_maxConnections.setText(params.getMaxConnections());
		m_sslPanel.setValue(params.getSslSettings());

		addRow("Driver:", m_driver);
		addRow("URL:", m_url.asComponent());
		addRow("User:", m_user.asComponent());
		addRow("Password:", m_password);
		addRow("Schema:", m_schema.asComponent());
		addRow("Maximum connections:", m_maxConnections.asComponent());

		m_driver.addActionListener(e -> edited());
		watch(m_url.getDocument());
		watch(m_user.getDocument());
		watch(m_password.getDocument());
		watch(m_schema.getDocument());
		watch(m_maxConnections.getDocument());
	}

	/**
	 * Tells the listener when another driver is chosen; the event's source is the driver box.
	 */
	public void addDriverListener(ActionListener listener) {
		m_driver.addActionListener(listener);
	}

	/**
	 * @return new parameters holding the settings shown, with the stub and filter settings of the
	 *         parameters the panel was opened with
	 */
	public DbConnectionPoolParameters getParameters() {
		Object driver = m_driver.getSelectedItem();
		String driverClass = driver instanceof DriverTemplate ? ((DriverTemplate) driver).getDriverClass()
				: driver == null ? "" : driver.toString().trim();
		Password password = new Password();
		password.setPassword(new String(m_password.getPassword()));
		DbConnectionPoolParameters params = new DbConnectionPoolParameters(driverClass, m_url.getText(), m_user.getText(),
				password, m_schema.getText(), m_maxConnections.getText());
		params.setUseIntegratedDB(m_original.getUseIntegratedDB());
		params.setStubUrl(m_original.getStubUrl());
		params.setStubSchema(m_original.getStubSchema());
		params.setStubSslSettings(m_original.getStubSslSettings());
		params.setStubUser(m_original.getStubUser());
		params.setStubPassword(m_original.getStubPassword());
		params.setSslSettings(m_sslPanel.getValue());
		if (m_zosPanel != null) {
			m_zosPanel.applyTo(params);
		}
		ProxyExtension.ProxyDefinition proxy = m_proxy == null ? null : m_proxy.get();
		params.setUseProxy(proxy != null);
		params.setProxyDefinition(proxy);
		return params;
	}
}
