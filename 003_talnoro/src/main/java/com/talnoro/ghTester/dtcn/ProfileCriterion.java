/*
 * Lists the profile criteria, each with a display label, a description and a minimum and maximum
 * length. DTCNProfileSettings uses each constant's toString, which is its constant name, as a
 * config key when saving and restoring. Renaming a constant therefore changes the stored key, and
 * values saved under the old name are no longer read.
 */
package com.talnoro.ghTester.dtcn;

import com.talnoro.ghTester.nls.GHMessages;

public enum ProfileCriterion {
	CLIENTIP(GHMessages.DTCNCriterion_ClientIP, GHMessages.DTCNCriterion_ClientIPTT, 60),
	COMMAREADATA(GHMessages.DTCNCriterion_CommareaData, GHMessages.DTCNCriterion_CommareaDataTT, 60),
	COMMAREAOFFSET(GHMessages.DTCNCriterion_CommareaOffset, GHMessages.DTCNCriterion_CommareaOffsetTT, 8),
	CONTAINERDATA(GHMessages.DTCNCriterion_ContainerData, GHMessages.DTCNCriterion_ContainerDataTT, 60),
	CONTAINERNAME(GHMessages.DTCNCriterion_ContainerName, GHMessages.DTCNCriterion_ContainerNameTT, 16),
	CONTAINEROFFSET(GHMessages.DTCNCriterion_ContainerOffset, GHMessages.DTCNCriterion_ContainerOffsetTT, 8),
	LEVEL(GHMessages.DTCNCriterion_DebuggerLevel, GHMessages.DTCNCriterion_DebuggerLevelTT, 8),
	NETNAME(GHMessages.DTCNCriterion_Netname, GHMessages.DTCNCriterion_NetnameTT, 8),
	/**
	 * Has no real description text and a maximum of -1, unlike the other criteria.
	 */
	DTCNPROGRAMS(GHMessages.DTCNCriterion_Programs, "n/a", -1),
	PGMNAME(GHMessages.DTCNCriterion_CompileUnit, GHMessages.DTCNCriterion_CompileUnitTT, 8),
	LOADNAME(GHMessages.DTCNCriterion_LoadModule, GHMessages.DTCNCriterion_LoadModuleTT, 8),
	TERMINALID(GHMessages.DTCNCriterion_TermialId, GHMessages.DTCNCriterion_TermialIdTT, 4),
	TRANSACTIONID(GHMessages.DTCNCriterion_TransactionId, GHMessages.DTCNCriterion_TransactionIdTT, 4),
	USERID(GHMessages.DTCNCriterion_UserId, GHMessages.DTCNCriterion_UserIdTT, 8),
	DTCNDBRMS(GHMessages.DTCNCriterion_dbrmDataSetsLabel, GHMessages.DTCNCriterion_dbrmDataSetsDescription, 44),
	DTSPDBRMS(GHMessages.DTCNCriterion_dbrmDataSetsLabel, GHMessages.DTCNCriterion_dbrmDataSetsDescription, 44),
	/**
	 * Uses the four-argument constructor to require at least 1 character; only REGION and NAME set
	 * a minimum above 0.
	 */
	REGION(GHMessages.ProfileCriterion_cicsRegion, GHMessages.ProfileCriterion_cicsRegionTip, 1, 8),
	URMDEB(GHMessages.ProfileCriterion_debugURMs, GHMessages.ProfileCriterion_debugURMsTip, 1),
	PMAPPLICATION(GHMessages.ProfileCriterion_pmApp, GHMessages.ProfileCriterion_pmAppTip, 64),
	PMPLATFORM(GHMessages.ProfileCriterion_pmPlatform, GHMessages.ProfileCriterion_pmPlatformTip, 64),
	PMOPERATION(GHMessages.ProfileCriterion_pmOperation, GHMessages.ProfileCriterion_pmOperationTip, 64),
	PMAPPVERMAJ(GHMessages.ProfileCriterion_pmAppMajVer, GHMessages.ProfileCriterion_pmAppMajVerTip, 8),
	PMAPPVERMIN(GHMessages.ProfileCriterion_pmAppMinVer, GHMessages.ProfileCriterion_pmAppMinVerTip, 8),
	PMAPPVERMIC(GHMessages.ProfileCriterion_pmAppMicroVer, GHMessages.ProfileCriterion_pmAppMicroVerTip, 8),
	PMSYSID(GHMessages.ProfileCriterion_pmSysId, GHMessages.ProfileCriterion_pmSysIdTip, 4),
	DTSPPROGRAMS(GHMessages.ProfileCriterion_programs, GHMessages.ProfileCriterion_programsTip, 8),
	JOBNAME(GHMessages.ProfileCriterion_jobName, GHMessages.ProfileCriterion_jobNameTips, 8),
	STEPNAME(GHMessages.ProfileCriterion_stepName, GHMessages.ProfileCriterion_stepNameTip, 8),
	NAME(GHMessages.ProfileCriterion_nameName, GHMessages.ProfileCriterion_nameDescription, 1, 256);
	
	private String name, description;
	private int maximum;
	private int minimum;
	
	ProfileCriterion(String name, String description, int minimum, int maximum) {
		this.name = name;
		this.description = description;
		this.minimum = minimum;
		this.maximum = maximum;
	}
	
	/**
	 * Sets the minimum to 0, so any criterion built with three arguments may be empty.
	 */
	ProfileCriterion(String name, String description, int maximum) {
		this(name, description, /*minimum=*/0, maximum);
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the bounds as given in the constant's arguments; this enum does not check any value
	 * against them.
	 */
	public int getMinLength() {
		return minimum;
	}
	
	public int getMaxLength() {
		return maximum;
	}
}
