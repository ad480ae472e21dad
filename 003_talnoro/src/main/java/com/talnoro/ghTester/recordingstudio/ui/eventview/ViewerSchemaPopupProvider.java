/*
 * Adds message-viewer items to a message tree's popup menus: data-masking actions for the current
 * selection, and a "Show As" submenu that previews the selected node through a node formatter,
 * optionally bound to a schema root. The submenu is built from the formatters the node supports,
 * grouped by schema type when a formatter is configurable for the node's compile type, down to one
 * check-box item per schema root. Each preview action records its choice through one shared
 * modification store, which forwards to the viewer's own store. That store is keyed by the
 * viewer's definition ID, its action type and the node's full path. The "New..." item asks for a
 * schema, waits for it to load, and applies the last formatter its source type offers to the
 * schema's first root.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.compiletypes.CompileTypeUtils;
import com.talnoro.a3.a3utils.compiletypes.ICompileType;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MutableMessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.PreviewAction;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditorPopupProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaSelectionContext;
import com.talnoro.ghTester.schema.ui.SchemaFileSelector;
import com.talnoro.rule.QNameUtils;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.dataMasking.DeleteDataMaskAction;
import com.talnoro.schema.dataMasking.gui.wizard.LaunchDataMaskWizardAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Builds the popup menus for the message viewer.
 *
 */
public class ViewerSchemaPopupProvider extends EditorPopupProvider {
    
    /**
     * Supplies the event viewer for the data-mask actions, and the definition, action type and
     * modification store for recording previews. It is also the parent window of the schema file
     * selector.
     */
    private final MessageViewer m_messageViewer;

    public ViewerSchemaPopupProvider(MessageViewer messageViewer, Project project, SchemaSelectionContext schemaSelectionContext) {
        super(project, schemaSelectionContext);
        m_messageViewer = messageViewer;
    }

    /**
     * @see com.talnoro.ghTester.resources.gui.messageactioneditor.EditorPopupProvider#addAdditionalMenuItems(javax.swing.JMenu, java.awt.Component, com.talnoro.a3.a3GUI.MessageTree, com.talnoro.a3.a3utils.MessageFieldNode)
     */
    @Override
    public void addAdditionalMenuItems(JMenu showViewMenu, Component parent, MessageTree tree, MessageFieldNode selectedNode) {
        // The wizard takes priority: the delete action is offered only when the wizard cannot
        // launch for the selected nodes. Nothing is added when neither applies.
        if (LaunchDataMaskWizardAction.canLaunch(tree.getSelectedNodes())) {
            showViewMenu.addSeparator();
            showViewMenu.add(new LaunchDataMaskWizardAction(tree, selectedNode, getProject(), m_messageViewer.getEventViewer()));
        } else if (DeleteDataMaskAction.canLaunch(tree.getSelectedNodes())) {
            showViewMenu.addSeparator();
            showViewMenu.add(new DeleteDataMaskAction(m_messageViewer, tree, m_messageViewer.getEventViewer()));
        }
    }

    @Override
    public void buildApplySchemaPreviewMenu(final JMenu showViewMenu, final Component parent, final MessageTree tree, final MessageFieldNode messageNode) {
        // A node that cannot take a node formatter gets no Show As submenu and no separator.
        if (NodeFormatterUtils.canSetNodeFormatter(messageNode)) {
            showViewMenu.addSeparator();
            JMenu allViewsMenu = new JMenu("Show As");
            
            // This store is shared by every preview item built below. A modification is dropped
            // silently while the viewer has no definition or no action type, because both form
            // part of the key the path is stored under.
            MutableMessageModificationsStore modStore = new MutableMessageModificationsStore() {
    			@Override
    			public void addModification(MessageFieldNode node, ExpansionProperties expansionProperties, boolean isOverride) {
    				if (m_messageViewer.getDefinition() != null && m_messageViewer.getActionType() != null) {
						// The node's full path, built with a caching path object over qualified
						// names, is the third part of the key, alongside the definition ID and the
						// action type.
						final String path = MessageProcessingUtils.getPath(node, PathObject.caching(QNameUtils.QNAME_PROVIDER)).getFullPath();
    					m_messageViewer.getModificationStore().addModification(m_messageViewer.getDefinition().getID(), m_messageViewer.getActionType(), path, expansionProperties);
    				}
    			}
            };
            
            allViewsMenu.add(new AbstractAction("New...") {
                public void actionPerformed(ActionEvent evt) {
                    X_createNewNodeFormatter(parent, tree, messageNode, modStore);
                }
            });
            allViewsMenu.addSeparator();

            // These are the formatters the node itself supports; only those the manager reports as
            // message formats get an entry.
            List<String> nodeFormatters = NodeFormatterUtils.getNodeFormattersForNode(messageNode);

            ICompileType compileTypeId = CompileTypeUtils.getCompileType(messageNode);
            // Maps each formatter ID to the schema types offering it for this node's compile type.
            // The map is empty when the node has no compile type.
            Map<String, List<SchemaType>> configurableNodeFormatters = X_buildListOfConfigurableNodeFormatters(getProject().getSchemaProvider(), compileTypeId);

            if (nodeFormatters.size() > 0) {
                NodeFormatterManager formatterManager = NodeFormatterManager.getInstance();
                for (String nodeFormatterId : nodeFormatters) {
                    if (!formatterManager.isMessageFormat(nodeFormatterId)) {
                        continue;
                    }
                    // Where a node formatter has a configurable attribute, we show a sub-menu for each instance on which to apply it.
                    if (configurableNodeFormatters.containsKey(nodeFormatterId)) {
                        // For example, a formatter offered by two schema types, each with one
                        // schema holding roots A and B, yields this submenu with two schema
                        // submenus of two check-box items each.
                        JMenu nodeFormatterMenu = new JMenu(formatterManager.getName(nodeFormatterId));
                        List<SchemaType> schemaSources = configurableNodeFormatters.get(nodeFormatterId);
                        for (SchemaType id : schemaSources) {
                            SchemaProvider schemaProvider = getProject().getSchemaProvider();
							List<String> schemasOfType = schemaProvider.getSchemasOfType(id);
							for (String anID : schemasOfType) {
								String schemaName = schemaProvider.getSource(anID).getDisplayName();

								JMenu schemaSourceMenu = new JMenu(schemaName);
								Schema schema = schemaProvider.getSchema(anID);
								if (schema != null) {
									Roots roots = schema.getRootsChild();
									for (Root root : roots.getChildrenRO()) {
										String rootName = root.getName();
										// A root without a name is labelled by its ID, both here
										// and in the New... flow.
										if (rootName == null || "".equals(rootName)) {
											rootName = root.getID();
										}

										// The schema ID and root ID bound into the action pick the
										// exact schema root to preview. The boolean is false here
										// and true only for the compile-type item further down.
										JCheckBoxMenuItem rootItem = new JCheckBoxMenuItem(new PreviewAction(tree, messageNode, rootName, nodeFormatterId, anID, root.getID(), parent, false, getProject(), modStore));
										
										FieldExpanderProperties fieldExpanderProperties = messageNode.getFieldExpanderProperties();
										if (fieldExpanderProperties != null) {
											// The item is ticked when the node's current expansion
											// uses this root ID. The match is on root ID only, so
											// an equal root ID in another schema also shows as
											// ticked.
											rootItem.setSelected(root.getID().equals(fieldExpanderProperties.getRoot()));
										}

										schemaSourceMenu.add(rootItem);
									}
								}

								// A schema that did not load, or that has no roots, appears as a
								// placeholder item instead of an empty submenu.
								if (schemaSourceMenu.getMenuComponentCount() == 0) {
									nodeFormatterMenu.add(new JMenuItem("No roots defined"));
								} else {
									nodeFormatterMenu.add(schemaSourceMenu);
								}
							}
                        }

                        // If no schema of any listed type exists, the formatter still appears,
                        // with a placeholder in place of choices.
                        if (nodeFormatterMenu.getMenuComponentCount() == 0) {
                            nodeFormatterMenu.add(new JMenuItem("No Configured Instances"));
                        }

                        allViewsMenu.add(nodeFormatterMenu);
                    } else if (formatterManager.getFieldExpanderID(nodeFormatterId) != null) {
                        // Node formatter without a configurable schema type.
                        String menuText = formatterManager.getName(nodeFormatterId);                 
                        JCheckBoxMenuItem item = new JCheckBoxMenuItem(new PreviewAction(tree, messageNode, menuText, nodeFormatterId, null, null, parent, false, getProject(), modStore));
                        // The item is ticked when this formatter is the one currently set on the
                        // node.
                        item.setSelected(nodeFormatterId.equals(messageNode.getNodeFormatter()));
                        allViewsMenu.add(item);
                    }
                }
            }
            if (compileTypeId != null) {
                // This item carries no formatter, schema or root. It is ticked whenever the node
                // has no field expander properties.
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(new PreviewAction(tree, messageNode, compileTypeId.getName(), null, null, null, parent, true, getProject(), modStore));
                item.setSelected(messageNode.getFieldExpanderProperties() == null);
                allViewsMenu.add(item);
            }
            showViewMenu.add(allViewsMenu);
        }
    }

    /**
     * Only the first selected schema definition is used, and a cancelled or empty selection does
     * nothing. A missing schema, a rootless schema, or a source type with no formatters each ends
     * in an error dialog. On success the preview action is invoked directly with a synthetic
     * event, so the format is applied without another click.
     */
    private void X_createNewNodeFormatter(Component parent, MessageTree tree, MessageFieldNode messageNode, MutableMessageModificationsStore modStore) {
        SchemaFileSelector selector = new SchemaFileSelector(m_messageViewer, getProject(), X_getTypes(getProject().getSchemaProvider()));
        SchemaSourceDefinition[] ssds = selector.askForSchema();
        if (ssds != null && ssds.length > 0) {
            Schema schema = X_getSchemaFromDefinition(ssds[0]);
            if (schema != null) {
                Roots roots = schema.getRootsChild();
                Collection<Root> rootCollection = roots.getChildrenRO();
                if (rootCollection != null && rootCollection.size() > 0) {
                    // The first root in the collection's iteration order is the one applied.
                    Root rootSfe = rootCollection.iterator().next();
                    String root = rootSfe.getName();
                    if (root == null || "".equals(root)) {
                        root = rootSfe.getID();
                    }
                    String nodeFormatter = null;
                    SchemaProvider schemaProvider = getProject().getSchemaProvider();
                    Iterable<String> nodeFormatters = schemaProvider.getSchemaTypeNodeFormatters(ssds[0].getSchemaSourceFactory().getSourceType());
                    for (String sfId : nodeFormatters) {
                        nodeFormatter = sfId; // only want the last one
                    }
                    if (nodeFormatter != null) {
                        PreviewAction action = new PreviewAction(tree, messageNode, root, nodeFormatter, ssds[0].getID(), rootSfe.getID(), parent, false, getProject(), modStore);
                        action.actionPerformed(new ActionEvent(tree, 0, ""));
                    } else {
                        JOptionPane.showMessageDialog(tree, "There is no field level format available for the schema that has just been added.", "Expanding content error", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(tree, "Unable to find a root from the schema that has just been added.", "Schema error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(tree, "Unable to build a schema from the file that has just been added.", "Schema error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Polls the provider up to 20 times, pausing 100 ms after each miss, so it waits at most about
     * two seconds for the new schema before returning null. An interrupt only cuts the current
     * pause short; polling continues.
     */
    private Schema X_getSchemaFromDefinition(SchemaSourceDefinition schemaSourceDefinition) {
        Schema schema = null;
        for (int maxRetries = 20; schema == null && maxRetries-- > 0;) {
            schema = getProject().getSchemaProvider().getSchema(schemaSourceDefinition.getID());
            if (schema == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // Don't care
                }
            }
        }
        return schema;
    }

    private List<SchemaType> X_getTypes(SchemaProvider schemaProvider) {
    	// Types are requested with an empty filter array, then sorted by display text in
    	// descending, case-insensitive order; for example, C, b, A.
    	List<SchemaType> types = schemaProvider.getSchemaTypes(new String[0]);
    	Collections.sort(types, new Comparator<SchemaType>() {

			@Override
			public int compare(SchemaType o1, SchemaType o2) {
				// reverse order
				return -o1.text().compareToIgnoreCase(o2.text());
			}
    	});
        return types;
    }

    /**
     * Inverts the provider's schema-type-to-formatters relation for the given compile type, so
     * each formatter ID maps to every schema type listing it, in the provider's order. For
     * example, T1 offering F1 and F2 plus T2 offering F1 gives F1 to [T1, T2] and F2 to [T1]. A
     * null compile type yields an empty map, so every formatter falls to the non-configurable
     * branch.
     */
    private Map<String, List<SchemaType>> X_buildListOfConfigurableNodeFormatters(SchemaProvider schemaProvider, ICompileType compileType) {
        Map<String, List<SchemaType>> configurableNodeFormatters = new HashMap<String, List<SchemaType>>();
        if (compileType != null) {
            List<SchemaType> sourcesForCompileType = schemaProvider.getSchemaTypes(new String[] { compileType.getID() });
            for (SchemaType schemaSourceType : sourcesForCompileType) {
                Iterable<String> nodeFormatters = schemaProvider.getSchemaTypeNodeFormatters(schemaSourceType);
                for (String sfId : nodeFormatters) {

                    List<SchemaType> sourceTypes;
                    if (configurableNodeFormatters.containsKey(sfId)) {
                        sourceTypes = configurableNodeFormatters.get(sfId);
                    } else {
                        sourceTypes = new ArrayList<SchemaType>();
                        configurableNodeFormatters.put(sfId, sourceTypes);
                    }
                    // A type that lists the same formatter twice is added twice to that
                    // formatter's list.
                    sourceTypes.add(schemaSourceType);
                }
            }
            // Remove the 'XML' node formatter from the configurable ones.
            configurableNodeFormatters.remove("XML");
        }
        return configurableNodeFormatters;
    }
    
    
}
