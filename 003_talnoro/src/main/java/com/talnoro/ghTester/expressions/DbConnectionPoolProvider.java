/*
 * Resolves a logical path to the database connection pool that serves it.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.jdbc.DbConnectionPool;

public interface DbConnectionPoolProvider {
	DbConnectionPool getDbConnectionPoolFromLogicalPath(String logicalPath);
}
