package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.util.UUID;

import javax.swing.Icon;

/**
 * An abstract class for handling the actions performed on an existing database stub. It extends {@link AbstractEditAction} by adding
 * bindings for the panel and resource the action was created on so that we can subsequently retrieve this information later.
 *
 */
public abstract class AbstractDatabaseStubEditAction extends AbstractEditAction {

  private static final long serialVersionUID = 1L;

  protected final DatabaseStubPanel parent;
  protected final DatabaseStubResource resource;
  protected final String logicalDatabaseId;
  /**
   * Assumes the stub resource is registered in the application model and has a parent item, or
   * construction fails with a NullPointerException.
   */
  protected final String activityId   = UUID.randomUUID().toString();

  public AbstractDatabaseStubEditAction(String name, Icon icon, DatabaseStubResource resource, DatabaseStubPanel parent) {
    super(name, icon, resource.getProject(), parent);

    this.resource = resource;
    this.parent = parent;

    IApplicationModel model = project.getApplicationModel();
    IApplicationItem item = model.getItem(resource.getID());
    IApplicationItem parentItem = item.getParent();
    
    // The parent item's ID is the logical database the stub belongs to.
    logicalDatabaseId = parentItem.getID();
  }

  /**
   * Resolved on every call rather than cached, so the project's current binding is used.
   */
  @Override
  protected DbConnectionPoolParameters getParameters() throws JDBCProxyHelper.UnboundDatabaseException {
    return JDBCProxyHelper.resolveParameters(project, logicalDatabaseId);
  }
}
