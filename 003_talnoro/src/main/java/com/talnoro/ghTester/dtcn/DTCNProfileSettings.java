/*
 * Holds one profile's matching criteria and moves them to and from a Config node. The criteria are
 * a set of string fields, two lists of program pairs, two DBRM arrays and three flags. saveState
 * writes each value under its ProfileCriterion constant name or a local key, joins each DBRM array
 * into one comma-separated string, and adds one child node per program pair. restoreState reads
 * the same keys back, using null or false when a key is missing, splits the DBRM strings and
 * rebuilds the program lists from the child nodes. toString builds a display label and compareTo
 * sorts by it, so any change to the label also changes the sort order.
 */
package com.talnoro.ghTester.dtcn;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the raw Comparable type, so compareTo accepts any Object and compares by its
 * toString.
 */
public class DTCNProfileSettings implements Comparable {
	public static final String DTCN_TOO_GENERIC = GHMessages.DTCNProfileSettings_dtcWarning;
	/**
	 * Used both to join and to split the DBRM arrays, so an entry that itself contains a comma
	 * comes back from restoreState as two entries.
	 */
	private static final String DELIM = ",";
	/**
	 * The two enable flags use these local keys instead of ProfileCriterion names, and
	 * restoreState must read them with the same strings.
	 */
	private static final String CFG_DTCN_ENABLED = "dtcnEnabled";
	private static final String CFG_DTSP_ENABLED = "dtspEnabled";
	
	private String name;
	private boolean isDtcnEnabled;		
	private String terminalId,
						transactionId;
	/**
	 * Each pair holds the load module name first and the compile unit second, matching the
	 * LOADNAME and PGMNAME keys in saveState. The list is null until a program is added or
	 * restored.
	 */
	private List<PairValue<String,String>> dtcnPrograms;
	private String userId,
						clientIP,
						commareaData,
						commareaOffset,
						containerData,
						containerName,
						containerOffset,
						netname;
	/**
	 * Null when the stored comma-separated string is blank or missing.
	 */
	private String[] dtcnDbrms;
	private boolean urmDeb;
	// PM
	private String cicsRegion,
					pmApplication,
					pmPlatform,
					pmOperation,
					pmAppVerMaj,
					pmAppVerMin,
					pmAppVerMic,
					pmSysId;
	
	//DTSP
	private boolean isDtspEnabled;
	/**
	 * Same pair layout as dtcnPrograms, but saved under child nodes with a different name.
	 */
	private List<PairValue<String,String>> dtspPrograms;
	private String jobName;
	private String stepName;
	private String[] dtspDbrms;
	
	
	public boolean getIsDtcnEnabled() {
		return isDtcnEnabled;
	}
	public void setIsDtcnEnabled(boolean isDtcnEnabled) {
		this.isDtcnEnabled = isDtcnEnabled;
	}
	
	public boolean getIsDtspEnabled() {
		return isDtspEnabled;
	}
	public void setIsDtspEnabled(boolean isDtspEnabled) {
		this.isDtspEnabled = isDtspEnabled;
	}
	
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	
	
	/**
	 * Returns the stored list itself, so a caller that edits it changes this profile.
	 */
	public List<PairValue<String,String>> getDtspPrograms() {
		return dtspPrograms;
	}
	public void setDtspPrograms(List<PairValue<String,String>> dtspPrograms) {
		this.dtspPrograms = dtspPrograms;
	}
	
	
	public String getCicsRegion() {
		return cicsRegion;
	}
	public void setCicsRegion(String cicsRegion) {
		this.cicsRegion = cicsRegion;
	}
	public boolean getUrmDeb() {
		return urmDeb;
	}
	public void setUrmDeb(boolean urmDeb) {
		this.urmDeb = urmDeb;
	}
	public String getPmApplication() {
		return pmApplication;
	}
	public void setPmApplication(String pmApplication) {
		this.pmApplication = pmApplication;
	}	
	public String getPmPlatform() {
		return pmPlatform;
	}
	public void setPmPlatform(String pmPlatform) {
		this.pmPlatform = pmPlatform;
	}
	public String getPmOperation() {
		return pmOperation;
	}
	public void setPmOperation(String pmOperation) {
		this.pmOperation = pmOperation;
	}
	public String getPmAppVerMaj() {
		return pmAppVerMaj;
	}
	public void setPmAppVerMaj(String pmAppVerMaj) {
		this.pmAppVerMaj = pmAppVerMaj;
	}
	public String getPmAppVerMin() {
		return pmAppVerMin;
	}
	public void setPmAppVerMin(String pmAppVerMin) {
		this.pmAppVerMin = pmAppVerMin;
	}
	public String getPmAppVerMic() {
		return pmAppVerMic;
	}
	public void setPmAppVerMic(String pmAppVerMic) {
		this.pmAppVerMic = pmAppVerMic;
	}
	public String getPmSysId() {
		return pmSysId;
	}
	public void setPmSysId(String pmSysId) {
		this.pmSysId = pmSysId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	/**
	 * Returns the live list, which may be null when no programs were set or restored.
	 */
	public List<PairValue<String,String>> getDtcnPrograms() {
		return dtcnPrograms;
	}
	public void setDtcnPrograms(List<PairValue<String,String>> programs) {
		this.dtcnPrograms = programs;
	}
	/**
	 * Creates the list on first use. No duplicate check is made, and a null pair is added as it
	 * is.
	 */
	public void addDtcnProgram(PairValue<String,String> program) {
		if(dtcnPrograms == null) {
			dtcnPrograms = new ArrayList<PairValue<String,String>>();
		}
		
		dtcnPrograms.add(program);
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getClientIP() {
		return clientIP;
	}
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	public String getCommareaData() {
		return commareaData;
	}
	public void setCommareaData(String commareaData) {
		this.commareaData = commareaData;
	}
	public String getCommareaOffset() {
		return commareaOffset;
	}
	public void setCommareaOffset(String commareaOffset) {
		this.commareaOffset = commareaOffset;
	}
	public String getContainerData() {
		return containerData;
	}
	public void setContainerData(String containerData) {
		this.containerData = containerData;
	}
	public String getContainerName() {
		return containerName;
	}
	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}
	public String getContainerOffset() {
		return containerOffset;
	}
	public void setContainerOffset(String containerOffset) {
		this.containerOffset = containerOffset;
	}
	public String getNetname() {
		return netname;
	}
	public void setNetname(String netname) {
		this.netname = netname;
	}

	public String[] getDtcnDbrms() {
		return dtcnDbrms;
	}
	
	public void setDtcnDbrms(String[] dbrms) {
		this.dtcnDbrms = dbrms;
	}

	public String[] getDtspDbrms() {
		return dtspDbrms;
	}
	
	public void setDtspDbrms(String[] dbrms) {
		this.dtspDbrms = dbrms;
	}

	/**
	 * Blank or null input gives null, not an empty array. String.split drops trailing empty parts,
	 * so "A,B," becomes {"A","B"}, while "A,,B" keeps the empty middle part.
	 */
	private String[] getArrayFromDelimited(String s) { 
		String[] ret = null;
		
		if (!StringUtils.isBlankOrNull(s)) {
			ret = s.split (DELIM);
		}
		
		return ret;	
	}
	
	/**
	 * Returns null for a null or zero-length array. Otherwise it joins the parts with DELIM, so
	 * {"A","B"} becomes "A,B".
	 */
	private String getArrayAsDelimited (String[] s) {
		String ret = null;
		
		if (s != null && s.length > 0) {
			StringBuilder sb = new StringBuilder (s[0]);
			
			for (int i=1;i<s.length;i++) {
				sb.append(DELIM);
				sb.append(s[i]);
			}
			
			ret = sb.toString();
		}
		
		return ret;
	}
	
    /**
     * store the state to the given config node
     * @param config The config node to write to
     */
	public void saveState(final Config config){
	        // firstly store the name
	        config.set(ProfileCriterion.NAME.toString(), getName());
	        // Uses the local key CFG_DTCN_ENABLED; restoreState falls back to false when the key
	        // is absent.
	        config.set(CFG_DTCN_ENABLED, getIsDtcnEnabled());
	        config.set(ProfileCriterion.TERMINALID.toString(), getTerminalId());
	        config.set(ProfileCriterion.TRANSACTIONID.toString(), getTransactionId());
	        config.set(ProfileCriterion.USERID.toString(), getUserId());
	        config.set(ProfileCriterion.CLIENTIP.toString(), getClientIP());
	        config.set(ProfileCriterion.COMMAREADATA.toString(), getCommareaData());
	        config.set(ProfileCriterion.COMMAREAOFFSET.toString(), getCommareaOffset());
	        config.set(ProfileCriterion.CONTAINERDATA.toString(), getContainerData());
	        config.set(ProfileCriterion.CONTAINERNAME.toString(), getContainerName());
	        config.set(ProfileCriterion.CONTAINEROFFSET.toString(), getContainerOffset());
	        config.set(ProfileCriterion.NETNAME.toString(), getNetname());
	        // The whole array goes into one value as a comma-joined string, which
	        // getArrayFromDelimited splits again on restore.
	        config.set(ProfileCriterion.DTCNDBRMS.toString(), getArrayAsDelimited(this.dtcnDbrms));
	        config.set(ProfileCriterion.REGION.toString(), getCicsRegion());
	        config.set(ProfileCriterion.URMDEB.toString(), getUrmDeb());
	        config.set(ProfileCriterion.PMAPPLICATION.toString(), getPmApplication());
	        config.set(ProfileCriterion.PMPLATFORM.toString(), getPmPlatform());
	        config.set(ProfileCriterion.PMOPERATION.toString(), getPmOperation());
	        config.set(ProfileCriterion.PMAPPVERMAJ.toString(), getPmAppVerMaj());
	        config.set(ProfileCriterion.PMAPPVERMIN.toString(), getPmAppVerMin());
	        config.set(ProfileCriterion.PMAPPVERMIC.toString(), getPmAppVerMic());
	        config.set(ProfileCriterion.PMSYSID.toString(), getPmSysId());
	        
	        // A null or empty list writes no children, which restoreState reads back as a null
	        // list.
	        if(dtcnPrograms != null && dtcnPrograms.isEmpty() == false) {
	        	for(PairValue<String,String> program : dtcnPrograms) {
					// A new node is built for each pair so that every pair becomes its own child
					// named DTCNPROGRAMS, and getChildrenCalled can find it by that name.
					final Config programConfig = new SimpleXMLConfig(ProfileCriterion.DTCNPROGRAMS.toString());
					programConfig.set(ProfileCriterion.LOADNAME.toString(), program.getFirst());
					programConfig.set(ProfileCriterion.PGMNAME.toString(), program.getSecond());
					config.addChild(programConfig);
	        	}
	        }
	        
	        // The DTSP values are written after the DTCN children; on restore they are read by
	        // key, so this order does not matter.
	        config.set(CFG_DTSP_ENABLED, getIsDtspEnabled());
	        config.set(ProfileCriterion.DTSPDBRMS.toString(), getArrayAsDelimited(this.dtspDbrms));
	        
	        // Uses the same LOADNAME and PGMNAME layout as the DTCN children; only the node name
	        // DTSPPROGRAMS tells the two lists apart.
	        if(dtspPrograms != null && dtspPrograms.isEmpty() == false) {
	        	for(PairValue<String,String> program : dtspPrograms) {
					final Config programConfig = new SimpleXMLConfig(ProfileCriterion.DTSPPROGRAMS.toString());
					programConfig.set(ProfileCriterion.LOADNAME.toString(), program.getFirst());
					programConfig.set(ProfileCriterion.PGMNAME.toString(), program.getSecond());
					config.addChild(programConfig);
	        	}
	        }
	        
	        config.set(ProfileCriterion.JOBNAME.toString(), getJobName());
	        config.set(ProfileCriterion.STEPNAME.toString(), getStepName());
	 }

    /**
     * restore the state from the given config node
     * @param config The config to read from
     */
	    public void restoreState(final Config config){
	        // Name is read with the single-argument getString; every other string below passes an
	        // explicit null default.
	        setName(config.getString(ProfileCriterion.NAME.toString()));
	        setIsDtcnEnabled(config.getBoolean(CFG_DTCN_ENABLED, false));
	        setTerminalId(config.getString(ProfileCriterion.TERMINALID.toString(), null));
	        setTransactionId(config.getString(ProfileCriterion.TRANSACTIONID.toString(), null));
	        setUserId(config.getString(ProfileCriterion.USERID.toString(), null));
	        setClientIP(config.getString(ProfileCriterion.CLIENTIP.toString(), null));
	        setCommareaData(config.getString(ProfileCriterion.COMMAREADATA.toString(), null));
	        setCommareaOffset(config.getString(ProfileCriterion.COMMAREAOFFSET.toString(), null));
	        setContainerData(config.getString(ProfileCriterion.CONTAINERDATA.toString(), null));
	        setContainerName(config.getString(ProfileCriterion.CONTAINERNAME.toString(), null));
	        setContainerOffset(config.getString(ProfileCriterion.CONTAINEROFFSET.toString(), null));
	        setNetname(config.getString(ProfileCriterion.NETNAME.toString(), null));
	        // A missing or blank value gives a null array instead of an empty one.
	        setDtcnDbrms(getArrayFromDelimited(config.getString(ProfileCriterion.DTCNDBRMS.toString(), null)));
	        setCicsRegion(config.getString(ProfileCriterion.REGION.toString(), null));
	        setUrmDeb(config.getBoolean(ProfileCriterion.URMDEB.toString(), false));
	        setPmApplication(config.getString(ProfileCriterion.PMAPPLICATION.toString(), null));
	        setPmPlatform(config.getString(ProfileCriterion.PMPLATFORM.toString(), null));
	        setPmOperation(config.getString(ProfileCriterion.PMOPERATION.toString(), null));
	        setPmAppVerMaj(config.getString(ProfileCriterion.PMAPPVERMAJ.toString(), null));
	        setPmAppVerMin(config.getString(ProfileCriterion.PMAPPVERMIN.toString(), null));
	        setPmAppVerMic(config.getString(ProfileCriterion.PMAPPVERMIC.toString(), null));
	        setPmSysId(config.getString(ProfileCriterion.PMSYSID.toString(), null));
	        
	        setIsDtspEnabled(config.getBoolean(CFG_DTSP_ENABLED, false));
	        setDtspDbrms(getArrayFromDelimited(config.getString(ProfileCriterion.DTSPDBRMS.toString(), null)));
	        setJobName(config.getString(ProfileCriterion.JOBNAME.toString(), null));
	        setStepName(config.getString(ProfileCriterion.STEPNAME.toString(), null));
	        
	        // The list is reset to null before reading, so restoring into a reused object drops
	        // its earlier programs instead of adding to them.
	        Collection<Config> programsConfig = config.getChildrenCalled(ProfileCriterion.DTCNPROGRAMS.toString());
	        dtcnPrograms = null;
	        
	        // The list is created when the first child is seen. A node whose children all lack
	        // both names therefore yields an empty list, not null.
	        for(Config programConfig : programsConfig)
	        {
				if(dtcnPrograms == null) {
					dtcnPrograms = new ArrayList<PairValue<String,String>>();
	    		}
	 
	        	String loadModule = programConfig.getString(ProfileCriterion.LOADNAME.toString(), null);
	        	String compileUnit = programConfig.getString(ProfileCriterion.PGMNAME.toString(), null);
	        	
	        	// A child with neither name is skipped. A child with only one name is kept, with
	        	// null on the other side.
	        	if(loadModule != null || compileUnit != null) {
	        		dtcnPrograms.add(PairValue.of(loadModule, compileUnit));
	        	}
	        }
	        
	        // The DTSP list is rebuilt the same way from children named DTSPPROGRAMS.
	        programsConfig = config.getChildrenCalled(ProfileCriterion.DTSPPROGRAMS.toString());
	        dtspPrograms = null;
	        
	        for(Config programConfig : programsConfig)
	        {
				if(dtspPrograms == null) {
					dtspPrograms = new ArrayList<PairValue<String,String>>();
	    		}
	 
	        	String loadModule = programConfig.getString(ProfileCriterion.LOADNAME.toString(), null);
	        	String compileUnit = programConfig.getString(ProfileCriterion.PGMNAME.toString(), null);
	        	
	        	if(loadModule != null || compileUnit != null) {
	        		dtspPrograms.add(PairValue.of(loadModule, compileUnit));
	        	}
	        }
	    }
	
	    /**
	     * The label is used for display and for sorting through compareTo.
	     */
	    @Override
	    public String toString() {
	    	StringBuilder sb = new StringBuilder();
	        
	        //if named then prefer to use it
	        if(StringUtils.isBlankOrNull(name) == false) {
	        	sb.append(name);
	        }
	        else {
	        	if(StringUtils.isBlankOrNull(terminalId) == false) {
	        		sb.append(terminalId).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(transactionId) == false) {
	        		sb.append(transactionId).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(userId) == false) {
	        		sb.append(userId).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(clientIP) == false) {
	        		sb.append(clientIP).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(commareaData) == false) {
	        		sb.append(commareaData).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(commareaOffset) == false) {
	        		sb.append(commareaOffset).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(containerData) == false) {
	        		sb.append(containerData).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(containerName) == false) {
	        		sb.append(containerName).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(containerOffset) == false) {
	        		sb.append(containerOffset).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(netname) == false) {
	        		sb.append(netname).append(',');
	        	}
	        	
	        	// The flag is appended whether it is set or not, as "true," or "false,".
	        	sb.append(urmDeb).append(',');
		        
	        	if(StringUtils.isBlankOrNull(pmApplication) == false) {
	        		sb.append(pmApplication).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(pmPlatform) == false) {
	        		sb.append(pmPlatform).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(pmOperation) == false) {
	        		sb.append(pmOperation).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(pmAppVerMaj) == false) {
	        		sb.append(pmAppVerMaj).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(pmAppVerMin) == false) {
	        		sb.append(pmAppVerMin).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(pmAppVerMic) == false) {
	        		sb.append(pmAppVerMic).append(',');
	        	}
	        	
	        	if(StringUtils.isBlankOrNull(pmSysId) == false) {
	        		sb.append(pmSysId).append(',');
	        	}
	        	
	    		// Uses the first program as "load/compile" only while the label is still empty; a
	    		// null part is written as the text null.
	    		if (dtcnPrograms != null && dtcnPrograms.isEmpty() == false && sb.length() < 1) {
	    			PairValue<String,String> program = dtcnPrograms.get(0);  
	    			
	    			sb.append(program.getFirst() == null ? "null" : program.getFirst()).append("/");
	    			sb.append(program.getSecond() == null ? "null" : program.getSecond()).append(",");	    				    			
	    		}

	    		if (dtcnDbrms != null && dtcnDbrms.length > 0 && sb.length() < 1) {
	    			sb.append(dtcnDbrms[0] == null ? "null" : dtcnDbrms[0]).append(",");
	    		}
		        
	    		if (dtspPrograms != null && dtspPrograms.isEmpty() == false && sb.length() < 1) {
	    			PairValue<String,String> program = dtspPrograms.get(0);  
	    			
	    			sb.append(program.getFirst() == null ? "null" : program.getFirst()).append("/");
	    			sb.append(program.getSecond() == null ? "null" : program.getSecond()).append(",");	    				    			
	    		}
	    		
		    	if(StringUtils.isBlankOrNull(jobName) == false) {
	        		sb.append(jobName).append(',');
	        	}
	    		
		    	if(StringUtils.isBlankOrNull(stepName) == false) {
	        		sb.append(stepName).append(',');
	        	}
	    		
	    		if (dtspDbrms != null && dtspDbrms.length > 0 && sb.length() < 1) {
	    			sb.append(dtspDbrms[0] == null ? "null" : dtspDbrms[0]).append(",");
	    		}
	    		
	    		// Removes the one trailing comma. For example, terminal "T1" with urmDeb false
	    		// builds "T1,false," and returns "T1,false".
	    		if(sb.length() > 0 && sb.charAt(sb.length() -1) == ',') { 
	    			sb.deleteCharAt(sb.length() -1);
	    		}
	        }
	        
	        return sb.toString();   		
	    }
	    
	    /**
	     * Compares labels ignoring case, so two unnamed profiles with the same label compare as 0.
	     * A null argument throws NullPointerException from o.toString().
	     */
	    @Override
	    public int compareTo(Object o) {
	        return toString().compareToIgnoreCase(o.toString());
	    }
	    
		/**
		 * True only when DTCN is enabled and every listed string criterion is blank. Transaction
		 * id, region, programs, DBRMs and the DTSP fields are not checked, so a profile that sets
		 * only a transaction id still returns true.
		 */
		public boolean requiresWarning() {
			
			if ( 	this.isDtcnEnabled && 
						StringUtils.isBlankOrNull (this.terminalId)&&
						StringUtils.isBlankOrNull (this.userId)&&
						StringUtils.isBlankOrNull (this.clientIP)&&
						StringUtils.isBlankOrNull (this.commareaData)&&
						StringUtils.isBlankOrNull (this.commareaOffset)&&
						StringUtils.isBlankOrNull (this.containerData)&&
						StringUtils.isBlankOrNull (this.containerName)&&
						StringUtils.isBlankOrNull (this.containerOffset)&&
						StringUtils.isBlankOrNull (this.netname)&&
						StringUtils.isBlankOrNull (this.pmApplication)&&
						StringUtils.isBlankOrNull (this.pmPlatform)&&
						StringUtils.isBlankOrNull (this.pmOperation)&&
						StringUtils.isBlankOrNull (this.pmAppVerMaj)&&
						StringUtils.isBlankOrNull (this.pmAppVerMin)&&
						StringUtils.isBlankOrNull (this.pmAppVerMic)&&
						StringUtils.isBlankOrNull (this.pmSysId) 
			) {
				return true;
			}
			
			return false;
		}

	}
