package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;

import javax.sql.DataSource;

/**
 * DB2 implementation of a workItem to handle the persistence of performance test instance
 * data.
 */
public class DB2DbWorkItem extends MySQLDbWorkItem
{
	/**
	 * Behaves exactly as the MySQL work item.
	 */
	DB2DbWorkItem( DbKeyManager keyMgr, DataSource pool)
	{
		super(keyMgr, pool );
	}
}
