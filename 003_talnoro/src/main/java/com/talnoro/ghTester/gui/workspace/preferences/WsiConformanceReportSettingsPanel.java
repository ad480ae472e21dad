/*
 * Edits the WSI report settings for one WSDL definition. The panel offers a test assertion
 * document choice, a result type choice and a multi-select list of result options. A tree of
 * services and their ports appears only when the definition holds more than one port in total. The
 * constructor makes fresh settings, builds the widgets, then pushes the settings into them with
 * setSettings. Port choice goes straight into the settings through the tree's selection listener,
 * or as a one-time default when there is no tree. The other choices live only in the widgets until
 * getSettings copies them into the settings object it returns.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.wsi.HasDisplayName;
import com.talnoro.ghTester.wsi.ResultOption;
import com.talnoro.ghTester.wsi.ResultType;
import com.talnoro.ghTester.wsi.TestAssertionDocument;
import com.talnoro.ghTester.wsi.WSIReportSettings;
import com.ibm.wsdl.extensions.soap.SOAPConstants;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.xml.namespace.QName;

public class WsiConformanceReportSettingsPanel extends JPanel {
	private WSIReportSettings settings;

	private static final long serialVersionUID = 1L;

	private JTree portTree = null;
	private JComboBox tad;
	private JComboBox resultType;
	private JList resultOptions;

	public WsiConformanceReportSettingsPanel(Definition definition) {
		settings = new WSIReportSettings();
		settings.setWsdlDefinition(definition);
		buildPanel();
		setSettings(settings);
	}
	private void buildPanel() {
		// Three columns: labels, a 5-pixel gap, then a filling column for the widgets. Rows: three
		// preferred-height rows split by 5-pixel gaps, then a filling row for the port tree, then
		// a trailing gap.
		double[][] size = {{TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL,5}};
		setLayout(new TableLayout(size));
		add(new JLabel(GHMessages.WsiConformanceReportSettingsPanel_testAssert),"0,0,r,c");		
		tad = new JComboBox<TestAssertionDocument>(TestAssertionDocument.values());
		tad.setRenderer(HasDisplayNameRenderer.INSTANCE);
		// This first-entry selection is a placeholder; the constructor's later setSettings call
		// replaces it with the value from the settings.
		tad.setSelectedIndex(0);
		add(tad,"2,0,l,c");
		add(new JLabel(GHMessages.WsiConformanceReportSettingsPanel_showResult),"0,2,r,c");
		resultType =  new JComboBox<ResultType>(ResultType.values());
		resultType.setRenderer(HasDisplayNameRenderer.INSTANCE);
		resultType.setSelectedItem(ResultType.NotPassed);
		add(resultType,"2,2,l,c");
		add(new JLabel(GHMessages.WsiConformanceReportSettingsPanel_resultOption),"0,4,r,t");
		resultOptions = new JList<ResultOption>( ResultOption.values());
		resultOptions.setCellRenderer(HasDisplayNameRenderer.INSTANCE);
		// The visible row count equals the number of options, so every option shows without
		// scrolling.
		resultOptions.setVisibleRowCount(ResultOption.values().length);
		add(new JScrollPane(resultOptions),"2,4,l,t");
		// The count behind this test includes ports of every binding kind, not only SOAP ones.
		if (hasMultiplePorts()) {
			add(new JLabel(GHMessages.WsiConformanceReportSettingsPanel_port),"0,6,r,t");
			portTree = buildTree();
			JScrollPane portTreeView = new JScrollPane(portTree);
			portTreeView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			add(portTreeView,"2,6");
			// Expanding a row adds its children to getRowCount, so the loop also reaches the ports
			// under each service. The first row holding a Port becomes the selection, and the
			// tree's selection listener then stores that port and its parent service in the
			// settings.
			for (int i=0; i<portTree.getRowCount(); i++) {
				portTree.expandRow(i);
				if (portTree.getSelectionCount()==0) { 
					if (((DefaultMutableTreeNode) portTree.getPathForRow(i).getLastPathComponent()).getUserObject() instanceof Port) {
						portTree.setSelectionRow(i);
					}
				}
			}
		} else {
			// With no tree, the defaults are the first service in QName order that has a SOAP port
			// and that service's first SOAP port by name; either may be null.
			settings.setService(getDefaultService(settings.getWsdlDefinition()));
			settings.setPort(getDefaultPort(settings.getService()));
		}		
		validate();
	}
	/**
	 * One shared renderer serves both combo boxes and the list. It shows getDisplayName for
	 * HasDisplayName values and String.valueOf otherwise, so a null value reads "null".
	 */
	private static class HasDisplayNameRenderer extends DefaultListCellRenderer{
		private static final long serialVersionUID = 1L;
		public static final HasDisplayNameRenderer INSTANCE = new HasDisplayNameRenderer();
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component toReturn = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof HasDisplayName) {
				final HasDisplayName hasDisplayName = (HasDisplayName)value;

				setText(hasDisplayName.getDisplayName());

			}else {
				setText(String.valueOf( value));
			}

			return toReturn;
		}

	}
	Service[] getServicesForDefinition(Definition def) {
		Map<QName, Service> serviceMap = def.getServices();
		// The array is sized from the map, and each slot is filled in sorted QName order.
		Service[] services = new Service[serviceMap.size()];
		int i = 0;
		ArrayList<QName> typeNames = getSortedQNames(serviceMap);
		Iterator<QName> iter = typeNames.iterator();
		while (iter.hasNext()) {
			services[i] = serviceMap.get(iter.next());
			i++;
		}
		return services;
	}
	public WSIReportSettings getSettings() {
		settings.setResultType((ResultType) this.resultType.getSelectedItem());
		settings.setTestAssertionDocument((TestAssertionDocument) this.tad.getSelectedItem());
		// Options are cleared first so that ones no longer selected in the list drop out of the
		// settings.
		settings.clearAllResultOptions();
		for(final Object option : resultOptions.getSelectedValues()){
			settings.addResultOption((ResultOption) option);
		}
		return settings;
	}
	public void setSettings(WSIReportSettings settings) {
		// A null argument keeps the current settings object but still reloads every widget from
		// it.
		if (settings!=null) this.settings = settings;				
		resultType.setSelectedItem(this.settings.getResultType());
		tad.setSelectedItem(this.settings.getTestAssertionDocument());
		resultOptions.clearSelection();
		int[] selected = new int[this.settings.getResultOptions().size()];
		Iterator<ResultOption> iopt = this.settings.getResultOptions().iterator();
		int i = 0;
		while (iopt.hasNext()) {
			// An option's ordinal works as its list index because the list was built from
			// ResultOption.values() in declaration order.
			selected[i] = iopt.next().ordinal();
			i++;
		}
		resultOptions.setSelectedIndices(selected);
		if (portTree!=null) {
			if (this.settings.getPort()==null) {
				portTree.getSelectionModel().clearSelection();
			} else {
				TreePath path = getPathForPort((DefaultMutableTreeNode)portTree.getModel().getRoot(), this.settings.getPort());
				if (path == null) {
					portTree.getSelectionModel().clearSelection();
				} else {
					portTree.getSelectionModel().setSelectionPath(path);
				}
			}
		}		
	}

	//depth-first search for a tree node and return the path containing it
	private TreePath getPathForPort(DefaultMutableTreeNode node, Port port) {
		// Matching uses equals on each node's user object, checking the node itself before its
		// children.
		if (node.getUserObject().equals(port)) return new TreePath(node.getPath());
		Enumeration<?> children = (Enumeration<?>) node.children();
		while (children.hasMoreElements()){
			TreePath path = getPathForPort((DefaultMutableTreeNode) children.nextElement(), port);
			if (path != null) return path;
		}
		return null;
	}
	boolean isSoapPort(Port port) {		
		Binding binding = port.getBinding();		
		List<?> extensibilityList = binding.getExtensibilityElements();		
		// A port counts as SOAP when its binding carries an extensibility element whose type is
		// the SOAP binding element QName.
		SOAPBinding soapBinding = (SOAPBinding) getExtensibilityElementOfType(extensibilityList, SOAPConstants.Q_ELEM_SOAP_BINDING); //$NON-NLS-1$		
		if (soapBinding != null) return true; 		
		return false;
	}
	ExtensibilityElement getExtensibilityElementOfType(List<?> extensibilityList, QName desiredType) {
		for (Object o : extensibilityList) {	
			// Entries that are not ExtensibilityElement instances are skipped rather than cast.
			if(!(o instanceof ExtensibilityElement))continue;
			ExtensibilityElement element = (ExtensibilityElement) o;
			QName type = element.getElementType();				
			if (desiredType.equals(type)) {
				return element;
			}
		}
		return null;
	}
	ArrayList<QName> getSortedQNames(Map<QName, ?> map) {
		Set keys = map.keySet();
		ArrayList<QName> names = new ArrayList<QName>();
		names.addAll(keys);
		// Orders by namespace URI, then local part, then prefix. For example, {urn:a}Z sorts
		// before {urn:b}A because the namespaces differ.
		Collections.sort(names, new Comparator<QName>(){			
			public int compare(QName o1, QName o2) {
				int namespace = o1.getNamespaceURI().compareTo(o2.getNamespaceURI());
				if (namespace == 0) {
					int local = o1.getLocalPart().compareTo(o2.getLocalPart());
					if (local == 0) {
						return o1.getPrefix().compareTo(o2.getPrefix());
					} else return local;
				} else return namespace;
				
			}});
		return names;
	}
	ArrayList<String> getSortedStrings(Map map) {
		Set keys = map.keySet();
		ArrayList<String> names = new ArrayList<String>();
		names.addAll(keys);
		Collections.sort(names);
		return names;
	}
	Port[] getPortsForService(Service service) {
		if (service==null) return new Port[0];			
		Map<String, Port> portMap = service.getPorts();

		// Non-SOAP keys are collected first and removed in a second loop, because removing from
		// the map while iterating its key set would break the iteration.
		ArrayList<String> deletedPorts = new ArrayList<String>();
		for(Object key : portMap.keySet()){
			Port port = portMap.get(key);
			if (!isSoapPort(port))deletedPorts.add((String) key);
		}
		for(String key : deletedPorts){
			portMap.remove(key);
		}
		Port[] ports = new Port[portMap.size()];
		int i = 0;
		// After the removals, the remaining ports are copied out in ascending port-name order.
		ArrayList<String> typeNames = getSortedStrings(portMap);
		Iterator<String> iter = typeNames.iterator();
		while (iter.hasNext()) {
			ports[i] = portMap.get(iter.next());
			i++;
		}
		return ports;
	}
	Service getDefaultService(Definition def) {
		Service[] services = getServicesForDefinition(def);
		if (services!=null&&services.length>=1) {
			int i=0;
			// i tracks the loop position, so services[i] is the current service. The first service
			// in sorted order with at least one SOAP port wins; otherwise the result is null.
			for(final Service service : services){				
				//return the first service which has ports
				Port[] ports = getPortsForService(service);			
				if (ports!=null&&ports.length>0) return services[i];				
				i++;
			}		
	        return null;
	    }
	
		else {return null;
		}
	}
	Port getDefaultPort(Service service) {
		Port[] ports = getPortsForService(service);	
		if (ports!=null&&ports.length>=1) {
			// The first port is the smallest SOAP port name; with no service or no SOAP ports, the
			// result is null.
			return ports[0];
		}
		return null;
	}

	private boolean hasMultiplePorts() {
		//check if there are multiple ports so we can decide whether to display the port selection choices
		Map services = settings.getWsdlDefinition().getServices();
		int count = 0;
		for(final Object o : services.keySet()){
			Service service = (Service)services.get(o);
			Map ports = service.getPorts();
			count += ports.size();
			// Returns as soon as the running total passes one. For example, two services with one
			// port each return true while handling the second service.
			if (count > 1) return true;			
		}
		if (count > 1) return true;
		return false;
	}
	Hashtable<Service, Vector<Port>> buildServicesHash() {
		// Keys are services and values are their ports, unsorted and including non-SOAP ports.
		// JTree makes one node per key, with the vector entries as its children.
		Hashtable<Service, Vector<Port>> rv = new Hashtable<Service, Vector<Port>>();
		Map services = settings.getWsdlDefinition().getServices();
		for(final Object o : services.keySet()){
			Service service = (Service)services.get(o);
			rv.put(service, new Vector<Port>(service.getPorts().values()));
		}
		return rv;
	}
	JTree buildTree() {
		JTree tree = new JTree(buildServicesHash());
		// Single selection ensures at most one port, and so one service, is recorded.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf, int row,
					boolean hasFocus) {

				JLabel c = (JLabel) super.getTreeCellRendererComponent(tree, value, sel,
						expanded, leaf, row, hasFocus);
				Object o = value;
				if (o instanceof DefaultMutableTreeNode) {
					o = ((DefaultMutableTreeNode)value).getUserObject();
				}
				if (o instanceof Service) {
					QName qname = ((Service)o).getQName();
					// Services are labelled prefix:localPart from their QName.
					c.setText(qname.getPrefix()+":"+qname.getLocalPart()); //$NON-NLS-1$
				} else if (o instanceof Port) {
					c.setText(((Port)o).getName());
				}
				return c;
			}
		});
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {				
				// An empty selection clears both values, so settings never keep a stale port.
				if (e.getPath() == null || e.getPath().getLastPathComponent() == null) {
					settings.setService(null);
					settings.setPort(null);
				} else {
					Object selection = e.getPath().getLastPathComponent();
					if  (selection instanceof DefaultMutableTreeNode) {
						selection = ((DefaultMutableTreeNode)selection).getUserObject();
					}
					
					// A port is stored together with its parent node's service. Selecting a
					// service node clears both, so the settings hold either a port with its
					// service or neither.
					if (selection instanceof Port) {
						settings.setPort((Port)selection);
						Object parent = e.getPath().getParentPath().getLastPathComponent();
						
						if  (parent instanceof DefaultMutableTreeNode) {
							parent = ((DefaultMutableTreeNode)parent).getUserObject();
						}
						
						settings.setService((Service)parent);
					} else {
						settings.setService(null);
						settings.setPort(null);
					}
				}
			}
		});
		return tree;
	}

	public void setTestAssertionDocument(TestAssertionDocument tad) {
		// This changes only the combo box; the value reaches the settings object at the next
		// getSettings call.
		this.tad.setSelectedItem(tad);
	}

	public TestAssertionDocument getTestAssertionDocument() {
		return (TestAssertionDocument) tad.getSelectedItem();
	}
}
