/*
 * Shows SAP business objects in a tree table in which each object expands to its BAPIs, and the
 * BAPIs are fetched over the transport only on first expansion. Rows come either from the stored
 * resource or from a transport query, through the base selection panel's hooks, and
 * updateComponent pushes the current rows back to the SAP component. One cached
 * BusinessObjectTableModel is shared by the base class and the tree model. A listener forwards its
 * insert and update events to the tree and marks the viewer dirty on updates. Saved selections are
 * replayed by reloading each matched object's BAPIs and then copying the saved per-BAPI selection
 * flags onto them.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;

public class BusinessObjectsPanel extends BaseSelectionPanel<BusinessObject> {

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void updateComponent() {
        // Passes the table model's current objects, with whatever BAPI lists and selection flags
        // they carry, to the SAP component.
        getViewer().getSAPComponent( ).setBusinessObjects( getTableModel().getObjects());
    }

    /**
     * Filled lazily by createTableModel and reused afterwards, so the flat model and the tree
     * model always see the same rows.
     */
    private BusinessObjectTableModel model;
    public BusinessObjectsPanel(SAPServiceComponentResourceViewer component) {
        super(component, "Business Object");
    }

    @Override
    protected JTable createTable(TableModel model) {
        // The model argument is not used; the tree table wraps the cached model itself.
        return  createTreeTable();
    }

    @Override
    protected BusinessObjectTableModel createTableModel() {
        // Creates the model on the first call and returns that same instance on every later call,
        // so rows already loaded are never replaced by a fresh model.
        return model = model == null ? new BusinessObjectTableModel() : model;
    }

    @Override
    protected Iterable<BusinessObject> getStoredObjects() {
        return getViewer().getResource().getBusinessObjects();
    }

    @Override
    protected Iterable<BusinessObject> getObjectsFromTransport(SAPRFCTransport transport) throws Throwable {
        return SAPUtils.getBusinessObjectList(transport.getConnectionID());
    }

    @Override
    protected void addFilterRow() {
        // Only a refresh button is placed; business objects have no filter fields.
        getPanel().add(getRefreshButton(), "0,2");
        GuideAccessibles.guideEnable(getRefreshButton(), "bapi.refresh");
    }

    @Override
    protected double[] getRowSpecs() {
        return new double[] { 0.0, 0.0, -2.0, 5.0, -1.0 };
    }

    protected JTreeTable createTreeTable() {

        // Java evaluates arguments left to right, so createTableModel() has set the model field
        // before model.getColumns() is read.
        final BusinessObjectTreeTableModel treeTableModel = new BusinessObjectTreeTableModel(createTableModel(), model.getColumns());

        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {

                // Only INSERT and UPDATE events are forwarded, and each only for the event's first
                // row.
                switch(e.getType()){
                case TableModelEvent.INSERT:
                    treeTableModel.fireInsert(model.getObject(e.getFirstRow()));
                    break;
                case TableModelEvent.UPDATE:
                    treeTableModel.fireUpdate(model.getObject(e.getFirstRow()));
                    //we have to mark the viewer dirty.
                    getViewer().fireDirty();
                    break;
                }
            }
        });

        final JTreeTable treeTable = new JTreeTable(treeTableModel);

        // The flat model becomes the hidden root, so business objects appear as top-level rows
        // with expand handles.
        treeTable.getTree().setRootVisible(false);
        treeTable.getTree().setShowsRootHandles(true);
        // Returning null for every icon leaves the tree column showing text only.
        treeTable.getTree().setCellRenderer(new DefaultTreeCellRenderer(){
            @Override
            public Icon getLeafIcon(){
                return null;
            }
            @Override
            public Icon getOpenIcon(){
                return null;
            }
            @Override
            public Icon getClosedIcon(){
                return null;
            }
        });
        treeTable.getTree().addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                // The cast assumes that the node being expanded is a business object.
                BusinessObject object = (BusinessObject) event.getPath().getLastPathComponent();

                // Loading is lazy: the SAP call happens only while the object has no BAPIs, so
                // later expansions reuse the loaded list.
                if(object.getBapis().isEmpty()){
                    object.setBapis(loadBAPIs(object));
                    // an object without BAPIs has no rows to show, so it stays collapsed
                    if(object.getBapis().isEmpty()){
                        // Vetoing keeps the node collapsed, and because the list stays empty the
                        // next expansion queries SAP again.
                        throw new ExpandVetoException(event);
                    }
                    //the loaded BAPIs take over the selection of their business object
                    for(BAPI bapi : object.getBapis()){
                        bapi.setSelected(object.isSelected());
                    }

                    // fireTableDataChanged sends an UPDATE event starting at row 0, so the
                    // listener above calls fireUpdate for the first row's object and marks the
                    // viewer dirty.
                    model.fireTableDataChanged();

                }

            }
            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            }
        });

        treeTableModel.setRoot(model);
        return treeTable;
    }

    private ArrayList<BAPI> loadBAPIs(final BusinessObject object) {
        // refreshObjects from the base class applies the function to a transport, and the result
        // is copied into a new list that can be set on the object.
        return new ArrayList<BAPI>(refreshObjects(new Function<SAPRFCTransport, Iterable<BAPI>>() {
            @Override
            public Iterable<BAPI> apply(SAPRFCTransport from) {
                try {
                    return SAPUtils.getBAPIs(from.getConnectionID(), object);
                } catch (Throwable t) {
                    // Function.apply cannot throw checked exceptions, so any failure from the SAP
                    // call is wrapped in a RuntimeException.
                    throw new RuntimeException(t);
                }
            }
        }));
    }
    
    @Override
    protected void setTableSorter(SelectableTableModel<BusinessObject> tableModel) {
        //the tree table is not sorted
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void applySavedSelections(SelectableTableModel<BusinessObject> tableModel, Collection<BusinessObject> tmp) {

        for (BusinessObject object : tmp) {
            // target is the matching row in the current model, or null when the saved object is
            // not among the rows; such objects are skipped.
            BusinessObject target = tableModel.setObjectSelected(object, object.isSelected());
            if (target != null) {
                // BAPIs are fetched anew from SAP for each matched object, so the saved BAPIs only
                // supply selection flags.
                target.setBapis(loadBAPIs(target));
                
                // Now select the BAPIs that were selected in the saved object
                for (BAPI bapi : object.getBapis()) {
                    // Matching relies on BAPI.equals; saved BAPIs that SAP no longer returns are
                    // ignored.
                    int index = target.getBapis().indexOf(bapi);
                    if (index > -1) {
                        target.getBapis().get(index).setSelected(bapi.isSelected());
                    }
                }
            }
        }
    }

    @Override
    public void SAPConfigurationChanged(String resourceID, Config config) {
        super.SAPConfigurationChanged(resourceID, config);
        // The base class handles the change first, and then the panel's visibility is decided from
        // the new config.
        hideIfJavaStack(config);
    }

}
