package com.talnoro.ghTester.testexecution.model;

/**
 * Contains schedule information.
 * 
 *
 */
public class ScheduleInfo {
	/**
	 * The repository string form of the schedule
	 */
	private String m_repoScheduleString;
	
	/**
	 * The user defined description of the schedule
	 */
	private String m_description;
	
	/**
	 * Retrieves the repository string form of the schedule.
	 * @return The repository string form of the schedule
	 */
	public String getRepositoryScheduleString() { return m_repoScheduleString; }

	/**
	 * Retrieves the user defined description of the schedule
	 * @return The user defined description of the schedule
	 */
	public String getScheduleDescription() { return m_description; }
	
	/**
	 * @param repoString <code>non-null</code> string containing the repository string form of the schedule. 
	 */
	public void setRepoString(String repoString) { m_repoScheduleString = repoString; }

	/**
	 * @param desc the user defined description of the schedule. May be <code>null</code>.
	 */
	public void setDescription(String desc) { m_description = desc; }
}
