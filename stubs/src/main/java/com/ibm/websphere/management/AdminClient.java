/*
 * Stand-in for the WebSphere admin client's AdminClient (not served by any registry): a JMX
 * connection to an application server. Only the members the program calls.
 */
package com.ibm.websphere.management;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

import com.ibm.websphere.management.exception.ConnectorException;

public interface AdminClient {

	Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws ConnectorException;

	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception;
}
