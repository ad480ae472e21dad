package com.talnoro.ghTester.project.registries;

import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.management.Manager;

/**
 * Plug in a registry of database connection pools which take care of
 * managing access and availability of database connections.
 *
 */
public interface DbConnectionPoolRegistry extends Manager<DbConnectionPool>
{

}
