package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.stats.AgentDBStats;

import javax.sql.DataSource;

/**
 * DB2 implementation of a work item to insert statistical information about the agent.
 */
public class DB2DbAgentStatsWorkItem extends MySQLDbAgentStatsWorkItem
{
	/**
	 * Adds nothing to the MySQL work item, so DB2 inserts agent statistics the same way.
	 */
	DB2DbAgentStatsWorkItem( DbKeyManager keyMgr, DataSource pool, AgentDBStats agentStats )
	{
		super( keyMgr, pool, agentStats );
	}
}
