package com.talnoro.a3.soap.wsdl.gui;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Chooses the port of a WSDL schema through which the messages of one of its roots go: the port's
 * address and binding, and the binding's SOAP properties for the root, become the message's schema
 * properties.
 */
public class SOAPBindingsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String PORT_BINDING = "port:portBinding";
	private static final String PORT_ADDRESS = "port:address";

	private final JComboBox<String> m_ports = new JComboBox<>();
	private final JTextField m_address = new JTextField(30);
	/** The binding of each port, by "service:port". */
	private final Map<String, String> m_bindings = new LinkedHashMap<>();
	private Schema m_schema;
	private String m_root;

	public SOAPBindingsPanel() {
		super(new BorderLayout());
		final JPanel rows = new JPanel(new GridLayout(2, 2, 5, 5));
		rows.add(new JLabel("Port:"));
		rows.add(m_ports);
		rows.add(new JLabel("Address:"));
		rows.add(m_address);
		m_address.setEditable(false);
		add(rows, BorderLayout.NORTH);
		m_ports.addActionListener(e -> X_showAddress());
	}

	/** Shows the ports of the schema. */
	public SOAPBindingsPanel(final Schema schema) {
		this();
		setValue(schema);
	}

	public void setBorderTitle(final String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/** Lists the ports of the WSDL schema, the first one chosen. */
	public void setValue(final Schema schema) {
		m_schema = schema;
		m_bindings.clear();
		m_ports.removeAllItems();
		if (schema != null) {
			for (final SchemaProperty property : schema.getProperties()) {
				if (PORT_BINDING.equals(property.getName()) && property.getSourceCategory() != null) {
					m_bindings.put(property.getSourceCategory(), property.getValue());
					m_ports.addItem(property.getSourceCategory());
				}
			}
		}
		m_ports.addItem(WSDLRootSelection.IGNORE);
		setEnabled(schema != null);
		X_showAddress();
	}

	/** @param root the ID of the root whose operation's properties are given */
	public void setRoot(final String root) {
		m_root = root;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		m_ports.setEnabled(enabled);
	}

	/** @return the name of the schema shown, or null */
	public String getSelectedSchema() {
		return m_schema == null ? null : m_schema.getName();
	}

	public String getSelectedRoot() {
		return m_root;
	}

	/**
	 * @return the chosen port's "port:address" and "binding", and every property of the binding's
	 *         operation for the root; only the "binding" when the bindings are ignored
	 */
	public SchemaProperties getSchemaProperties() {
		final SchemaProperties ret = new SchemaProperties();
		final String port = (String) m_ports.getSelectedItem();
		if (m_schema == null || port == null) {
			return ret;
		}
		final String binding = m_bindings.get(port);
		if (binding == null) {
			ret.add(new SchemaProperty("binding", port));
			return ret;
		}
		final String address = X_value(port, PORT_ADDRESS);
		if (address != null) {
			ret.add(new SchemaProperty(PORT_ADDRESS, address));
		}
		ret.add(new SchemaProperty("binding", binding));
		final String category = binding + ":" + m_root;
		for (final SchemaProperty property : m_schema.getProperties()) {
			if (category.equals(property.getSourceCategory())) {
				ret.add(new SchemaProperty(property.getName(), property.getValue()));
			}
		}
		return ret;
	}

	private void X_showAddress() {
		final String port = (String) m_ports.getSelectedItem();
		final String address = port == null ? null : X_value(port, PORT_ADDRESS);
		m_address.setText(address == null ? "" : address);
	}

	private String X_value(final String category, final String name) {
		if (m_schema != null) {
			for (final SchemaProperty property : m_schema.getProperties()) {
				if (category.equals(property.getSourceCategory()) && name.equals(property.getName())) {
					return property.getValue();
				}
			}
		}
		return null;
	}
}
