/*
 * Reuses the MySQL measurement work item unchanged, passing keys, pool, timestamp, instance id,
 * attribute pairs and counter values straight to it; only the type name differs.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;

import java.util.List;

import javax.sql.DataSource;

/**
 * DB2 implementation of a work item to insert measurement information.
 */
public class DB2DbMeasurementStatsWorkItem extends MySQLDbMeasurementStatsWorkItem
{
	DB2DbMeasurementStatsWorkItem( DbKeyManager keyMgr, DataSource pool, long timeMillis, long id,
								   List<NameValuePair<String, String>> attrList,
								   List<NameValueType<String, Object>> statList )
	{
		super( keyMgr, pool, timeMillis, id, attrList, statList );
	}
}
