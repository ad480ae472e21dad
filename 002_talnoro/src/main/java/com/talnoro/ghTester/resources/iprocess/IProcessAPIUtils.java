package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.ghTester.bpm.model.BPMFactory;
import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.SWEmptyField;
import com.staffware.sso.data.SWFieldType;
import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vCase;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vField;
import com.staffware.sso.data.vNode;
import com.staffware.sso.data.vNodeId;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.data.vWIFieldGroup;
import com.staffware.sso.data.vWorkItem;
import com.staffware.sso.jbase.sCaseManager;
import com.staffware.sso.jbase.sNodeManager;
import com.staffware.sso.jbase.sProcManager;
import com.staffware.sso.jbase.sSession;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Contains utility functions for the IProcess connector
 */

public class IProcessAPIUtils
{
    
    /**
     * These labels fill the fourth column of each node row, which tells directors and servers
     * apart.
     */
    private static final String TABLE_VALUE_IS_A_SPO_SERVER = "SPO Server";
    private static final String TABLE_VALUE_IS_A_DIRECTOR = "SPO Director";

    /**
     * Converts a field value obtained from IProcess to an appropriate value to be inserted into a message field.
     * 
     * @param value - The raw value to be converted.
     * @param type - the type of the IProcess value.
     * @param fieldName - used to enrich any error messages.
     * @return the converted value.
     */
    public static Object convertFieldValue(Object value, SWFieldType type, String fieldName)
    {
        try
        {
            // Only swText is converted, and a null value becomes the text "null". Every other
            // type, including unlisted ones, is returned unchanged.
            if (type == SWFieldType.swText)
            {
                return String.valueOf(value);
            }
            else if (type == SWFieldType.swNumeric)
            {
                return value;
            }
            else if (type == SWFieldType.swComma)
            {
                return value;
            }
            else if (type == SWFieldType.swDate)
            {
                return value;
            }
            else if (type == SWFieldType.swTime)
            {
                return value;
            }
            else if (type == SWFieldType.swTimeStamp)
            {
                return value;
            }
            else
            {
            	return value;
            }
        }
        catch (NumberFormatException e)
        {
    		throw new RuntimeException("Invalid value '" + value + "' for swNumeric or swComma field " + fieldName);
        }
        catch (IllegalArgumentException e)
        {
    		throw new RuntimeException("Invalid value '" + value + "' for swDate field " + fieldName + ", should be of form yyyy-mm-dd");
        }
    }

    /**
     * Creates a message holding the case header values of the supplied case.
     *
     * @param swCase the case to create a message from.
     * @return a message representing the case headers.
     */
    public static Message createCaseHeadersMessage(vACase swCase)
    {
    	Message root = new DefaultMessage();
        
        MessageField procedureName = new MessageField("Procedure Name", swCase.getProcId().getName(), NativeTypes.STRING.getType());
        MessageField caseNumber = new MessageField("Case Number", swCase.getCaseNumber(), NativeTypes.STRING.getType());
        MessageField caseReference = new MessageField("Case Reference", swCase.getCaseReference(), NativeTypes.STRING.getType());
        MessageField startedBy = new MessageField("Started By", swCase.getStartedBy(), NativeTypes.STRING.getType());
        MessageField description = new MessageField("Description", swCase.getDescription(), NativeTypes.STRING.getType());
        MessageField hostName = new MessageField("Host Name", swCase.getComputerName(), NativeTypes.STRING.getType());
        // Flags are stored as the strings "true" or "false" under a STRING type.
        MessageField caseStatusIsActive = new MessageField("Is Active", (new Boolean(swCase.isActive())).toString(), NativeTypes.STRING.getType());
        MessageField caseStatusIsSuspended = new MessageField("Is Suspended", (new Boolean(swCase.isSuspended())).toString(), NativeTypes.STRING.getType());
        MessageField startedTime = new MessageField("Started Time",swCase.getTimeStartedAsString(), NativeTypes.STRING.getType());
        MessageField terminatedTime = new MessageField("Terminated Time",swCase.getTimeTerminatedAsString(), NativeTypes.STRING.getType());

        // The message lists fields in this add order, not the order they are built above, so host
        // name comes first.
        root.add (hostName);
    	root.add (procedureName);
    	root.add (caseNumber);
    	root.add (caseReference);
    	root.add (description);
    	root.add (caseStatusIsActive);
    	root.add (caseStatusIsSuspended);
    	root.add (startedBy);
    	root.add (startedTime);
    	root.add (terminatedTime);

    	return root;
    }

    /**
     * Creates a message representing the supplied case. System fields (prefixed "SW_") are skipped.
     *
     * @param swCase the case to create a message from.
     * @return a message representing the case data.
     */
    public static Message createMessage(vCase swCase)
    {
        DefaultMessage root = new DefaultMessage();

        // Any failure, including a null field array or a null field name, ends the loop. The
        // fields added so far are returned, so a partial or empty message is not an error.
        try
        {
            List<vField> fields = Arrays.asList(swCase.getCaseFields());
            Iterator<vField> fieldIterator = fields.iterator();
            while (fieldIterator.hasNext())
            {
                vField field = fieldIterator.next();
                // The "SW_" test is case-sensitive, so only upper-case system field names are
                // skipped.
                if(!field.getName().startsWith("SW_")) 
                {
                    MessageField msgField = new MessageField();
                    msgField.setName(field.getName());
                    setMessageFieldValue(msgField, field.getValue(), field.getType());
                    // The meta type is saved with the field so that getSWFieldType can restore the
                    // IProcess type later.
                    msgField.setMetaType(IProcessAPIUtils.getMetaType(field.getFieldType()));
                    root.add(msgField);
                }
            }
        }
        catch(Throwable t){
        }
        return root;
    }

    /**
     * Creates a message representing the supplied field group. System fields (prefixed "SW_") are skipped.
     *
     * @param fieldGroup the field group to create a message from.
     * @return a message representing the data in the field group.
     */
    public static Message createMessage(vWIFieldGroup fieldGroup)
    {
        DefaultMessage root = new DefaultMessage();
        // As in the case version, any failure returns only the fields added before it.
        try
        {
	        List<vField> markings = Arrays.asList(fieldGroup.getWorkItemFields());
	        Iterator<vField> markingsIterator = markings.iterator();
	        while (markingsIterator.hasNext())
	        {
	            vField marking = markingsIterator.next();
	            if(!marking.getName().startsWith("SW_")) 
	            {
	                MessageField msgField = new MessageField();
	                msgField.setName(marking.getName());
	                setMessageFieldValue(msgField, marking.getValue(), marking.getType());
	                msgField.setMetaType(IProcessAPIUtils.getMetaType(marking.getFieldType()));
	                root.add(msgField);
	            }
	        }
        }
        catch(Throwable t){
        }
        return root;
    }

    /**
     * Constructs an IProcess vNodeId object to represent the node to be connected to. The node is verified
     * through a node manager where possible, otherwise the connection details are used directly.
     * 
     * @param connection the connection details encapsulating the information needed to connect to the BPM system.
     * @throws GHException if connection details missing
     * @throws vException if a SPO error occurs in creating a node instance.
     */
    public static vNodeId createNodeId(BPMNodeInfo connection) throws GHException, vException
    {
    	sNodeManager manager = new sNodeManager();
        vNode node = null;
        String computerName = connection.getComputerName();
        String nodeName = connection.getNode();
        // A name made only of whitespace is rejected the same way as a missing one. The host name
        // is checked before the node name, so only the first problem is reported.
        if (computerName == null || computerName.trim().length() == 0)
        {
            throw new GHException ("Unable to connect to the iProcess node as no hostname has been specified in the connection details.");
        }
        else if (nodeName == null || nodeName.trim().length() == 0)
        {
            throw new GHException ("Unable to connect to the iProcess server as no node name has been specified in the connection details.");
        }

        try
        {
            node = manager.verifyNode(computerName, nodeName);
        }
        catch (vException vex)
        {
            // verification failed; fall back to the connection details below
            node = null;
        }
        vNodeId nodeId = new vNodeId();
        if (node != null)
        {
            nodeId.setComputerName(node.getComputerName());
            nodeId.setIPAddress(node.getIPAddress());
            nodeId.setName(node.getName());
            // The node's own TCP port is only a default. A port in the connection details that
            // parses as an int overrides it, and an unparsable or null port keeps the node's
            // value.
            int portnumber = node.getTCPPort();
            try
            {
                portnumber = Integer.valueOf(connection.getPort()).intValue();
            }
            catch (NumberFormatException nfe)
            {
            }
            nodeId.setTCPPort(portnumber);
        }
        else
        {
            nodeId.setComputerName(computerName.trim());
            // With no verified node, the host name is used as both the computer name and the IP
            // address.
            nodeId.setIPAddress(computerName.trim());
            nodeId.setName(nodeName.trim());
            try
            {
                nodeId.setTCPPort(Integer.valueOf(connection.getPort()).intValue());
            }
            catch (NumberFormatException nfe)
            {
                throw new GHException ("Unable to connect to the iProcess node as no UDP connection was made and the specified port number (" + connection.getPort() + ") is invalid.");
            }
        }
        return nodeId;
    }

    /**
     * 
     * Creates a message holding the work item header values of the supplied work item.
     * 
     * @param workItem the work item to create a message from.
     * @return a message representing the work item headers.
     */
    public static Message createWorkItemHeadersMessage(vWorkItem workItem)
    {
    	Message root = new DefaultMessage();
        
        MessageField procedureName = new MessageField("Procedure Name", workItem.getProcId().getName(), NativeTypes.STRING.getType());
        MessageField caseNumber = new MessageField("Case Number", workItem.getCaseNumber(), NativeTypes.STRING.getType());
        MessageField caseReference = new MessageField("Case Reference", workItem.getCaseReference(), NativeTypes.STRING.getType());
        MessageField stepName = new MessageField("Step Name", workItem.getStepName(), NativeTypes.STRING.getType());
        MessageField stepDescription = new MessageField("Step Description", workItem.getStepDescription(), NativeTypes.STRING.getType());
        MessageField workItemMailId = new MessageField("Work Item Mail ID", workItem.getMailId(), NativeTypes.STRING.getType());
        MessageField arrivalDate = new MessageField("Arrival Date", workItem.getArrivedAsString(), NativeTypes.STRING.getType());
        MessageField deadLine = new MessageField("Deadline", workItem.getDeadlineAsString(), NativeTypes.STRING.getType());
        MessageField isForwardable = new MessageField("Is Forwardable", (new Boolean(workItem.isForwardable())).toString(), NativeTypes.STRING.getType());
        MessageField isLocked = new MessageField("Is Locked", (new Boolean(workItem.isLocked())).toString(), NativeTypes.STRING.getType());
        MessageField isLongLocked = new MessageField("Is Long Locked", (new Boolean(workItem.isLongLocked())).toString(), NativeTypes.STRING.getType());
        MessageField isOrphaned = new MessageField("Is Orphaned", (new Boolean(workItem.isOrphaned())).toString(), NativeTypes.STRING.getType());
        MessageField isReleasable = new MessageField("Is Releasable", (new Boolean(workItem.isReleasable())).toString(), NativeTypes.STRING.getType());
        MessageField isUnopened = new MessageField("Is Unopened", (new Boolean(workItem.isUnopened())).toString(), NativeTypes.STRING.getType());
        MessageField isUrgent = new MessageField("Is Urgent", (new Boolean(workItem.isUrgent())).toString(), NativeTypes.STRING.getType());
        MessageField isSuspended = new MessageField("Is Suspended", Boolean.valueOf(workItem.isSuspended()), NativeTypes.STRING.getType());
        MessageField lockedBy = new MessageField("Locked By", workItem.getLockedBy(), NativeTypes.STRING.getType());
        MessageField priority = new MessageField("Priority", Short.valueOf(workItem.getPriority()), NativeTypes.STRING.getType());

        // The work item message lists fields in this add order, starting with procedure name and
        // then step name.
        root.add (procedureName);
    	root.add (stepName);
    	root.add (caseNumber);
    	root.add (caseReference);
    	root.add (stepDescription);
    	root.add (workItemMailId);
    	root.add (arrivalDate);
    	root.add (deadLine);
    	root.add (isForwardable);
    	root.add (isLocked);
    	root.add (isLongLocked);
    	root.add (isOrphaned);
    	root.add (isReleasable);
    	root.add (isUnopened);
    	root.add (isUrgent);
    	root.add (isSuspended);
    	root.add (lockedBy);
    	root.add (priority);
    	
    	return root;
    }

    public static sNodeManager manager = null;
    
    /**
     * 
     * Collects information about the IProcess servers or in use directors accessible to this station.
     * 
     * @param udpPortNumbersToUse an array of UDP port numbers to be used to locate the available servers and
     *        directors. If null or empty, the port numbers of the node manager are left unchanged.
     * @param refresh whether the node manager should be refreshed before reading the nodes.
     * @return one row per node (computer name, TCP port, node name, server or director), or null if there are no nodes.
     */
    public static synchronized Vector<Vector<String>> getIProcessServerOrDirectorInstances(int[] udpPortNumbersToUse, boolean refresh) throws GHException
    {
        try
        {
            // The node manager is shared and created on first use. This method is synchronized, so
            // concurrent callers do not create it twice or interleave port changes and refreshes.
            if (manager == null)
            {
                manager = new sNodeManager();
            }
            if (udpPortNumbersToUse != null && udpPortNumbersToUse.length > 0)
            {
                // The ports stay set on the shared manager for later calls that pass null or an
                // empty array.
                manager.setUDPPortNumbers(udpPortNumbersToUse);
            }
            if (refresh)
            {
                manager.refresh();
            }
            
            // Null is returned only when the manager reports a null node array. An empty array
            // gives an empty table.
            return X_createTableData(manager.getNodes());                 
        }
        catch (vException ex)
        {
            throw new GHException (ex.getMessage());
        }
    }

    /**
     * This must stay the inverse of getSWFieldType, because the meta type written here is read
     * back there to pick the IProcess type. Null and unlisted types map to "swText".
     */
    public static String getMetaType(SWFieldType type)
    {
    	if (type == SWFieldType.swNumeric){
    		return "swNumeric";
    	}
    	else if (type == SWFieldType.swDate){
    		return "swDate";
    	}
    	else if (type == SWFieldType.swComma){
    		return "swComma";
    	}
    	else if (type == SWFieldType.swTime){
    		return "swTime";
    	}
    	else if (type == SWFieldType.swTimeStamp){
    		return "swTimeStamp";
    	}
    	else if (type == SWFieldType.swAttachment){
    		return "swAttachment";
    	}
    	else if (type == SWFieldType.swCompositeTable){
    		return "swCompositeTable";
    	}
    	else if (type == SWFieldType.swUndefined){
    		return "swUndefined";
    	}
    	else if (type == SWFieldType.swMemo){
    		return "swMemo";
    	}
    	
    	return "swText";
    }
    /**
     * Names must match exactly and are case-sensitive. The first match in the manager's order
     * wins, and null means no procedure of that name exists.
     */
    public static vProcId getProcId(String startCaseName, sCaseManager caseManager) throws vException
    {
        Iterator<vProcId> iterator = Arrays.asList(caseManager.getProcIds()).iterator();
        while (iterator.hasNext())
        {
            vProcId procId = iterator.next();
            if (procId.getName().equals(startCaseName))
            {
                return procId;
            }
        }
        return null;
    }

    /**
     * Uses the same matching rules as the case manager version, with null returned when nothing
     * matches.
     */
    public static vProcId getProcId(String startCaseName, sProcManager procManager) throws vException
    {
        Iterator<vProcId> iterator = Arrays.asList(procManager.getProcIds()).iterator();
        while (iterator.hasNext())
        {
            vProcId procId = iterator.next();
            if (procId.getName().equals(startCaseName))
            {
                return procId;
            }
        }
        return null;
    }
    
    /**
     * A null or unrecognised meta type is treated as swText, the same default getMetaType uses.
     */
    public static SWFieldType getSWFieldType(MessageField field) 
    {
    	if("swText".equals(field.getMetaType())){
    		return SWFieldType.swText;
    	}
    	else if("swNumeric".equals(field.getMetaType())){
    		return SWFieldType.swNumeric;
    	}
    	else if("swDate".equals(field.getMetaType())){
    		return SWFieldType.swDate;
    	}
    	else if("swComma".equals(field.getMetaType())){
    		return SWFieldType.swComma;
    	}
    	else if("swTime".equals(field.getMetaType())){
    		return SWFieldType.swTime;
    	}
    	else if("swTimeStamp".equals(field.getMetaType())){
    		return SWFieldType.swTimeStamp;
    	}
    	else if("swAttachment".equals(field.getMetaType())){
    		return SWFieldType.swAttachment;
    	}
    	else if("swCompositeTable".equals(field.getMetaType())){
    		return SWFieldType.swCompositeTable;
    	}
    	else if("swUndefined".equals(field.getMetaType())){
    		return SWFieldType.swUndefined;
    	}
    	else if("swMemo".equals(field.getMetaType())){
    		return SWFieldType.swMemo;
    	}

    	return SWFieldType.swText;
	}

    public static void setMessageFieldValue(MessageField field, Object value, SWFieldType type)
    {
    	// An empty value is cleared with the field's current type first, but is still written
    	// below: swNumeric then holds null typed as DOUBLE, and every other type holds "" typed as
    	// STRING. For example, an SWEmptyField on a swDate field ends up as "".
    	if (value == null || value instanceof SWEmptyField)
        {
            value = null;
        	field.setValue(null, field.getType());
        }
    	
    	if(type == SWFieldType.swNumeric){
    		field.setValue(value,NativeTypes.DOUBLE.getType());
    	}
    	else{
    		if (value == null)
        	{
        		value = "";
        	}
    		field.setValue(String.valueOf(value),NativeTypes.STRING.getType());
        }
	}

    /**
     * Tries to connect to an IProcess node using the provided connection details.
     * 
     * @param connection the connection information to connect to the node.
     * @return null if a connection was successfully established, otherwise it returns a string describing the error.
     */
    public static String testConnection(BPMNodeInfo connection)
    {
        try
        {
            // Success is reported only after create_sUser returns without throwing. A GHException
            // from createNodeId for missing host, node or port is caught by the Exception clause
            // and returned as text.
            sSession session = new sSession(createNodeId(connection), connection.getUsername(), connection.getPassword());
            session.create_sUser();
            return null;
        }
        catch (vException vex)
        {
            return "Failed to connect to iProcess node, error " + vex.getErrorCode().getValue() + ", " + vex.getMessage();
        }
        catch (Exception ex)
        {
            return "Failed to connect to iProcess node, " + ex.getMessage();
        }
        catch (UnsatisfiedLinkError ule) {
            return "Failed to connect to iProcess node as supporting libraries are unavailable, " + ule.getMessage();
        }
        catch (NoClassDefFoundError ncdfe) {
        	ncdfe.printStackTrace();
            return "Failed to connect to iProcess node as supporting java libraries are unavailable, these should be configured using the Library Manager";
        }
    }
    
    public static BPMNodeInfo transform(BPMNodeInfo conn, TagDataStore tds) throws TagNotFoundException {
    	if (conn!=null) {
    		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
        	// String.valueOf(Object) turns a null result into the text "null"
        	// rather than null. createNodeId does not treat "null" as a blank host or node name.
        	String hostName = String.valueOf(replacer.processTaggedString(conn.getComputerName()));
        	String node = String.valueOf(replacer.processTaggedString(conn.getNode()));
        	String username = String.valueOf(replacer.processTaggedString(conn.getUsername()));
        	String password = String.valueOf(replacer.processTaggedString(conn.getPassword()));
        	String port = String.valueOf(replacer.processTaggedString(conn.getPort()));
        	// A new node info is returned each time, and the connection passed in is left as it
        	// was.
        	BPMNodeInfo nodeInfo = BPMFactory.getInstance().makeNodeInfo(hostName, node, port, username, password);
        	return nodeInfo;
    	}
    	else {
    		return null;
    	}
    }


    /**
     * Each row is laid out as computer name, TCP port as decimal text, node name, then the server
     * or director label. Readers of the table depend on this column order.
     */
    private static Vector<Vector<String>> X_createTableData(vNode[] spoInfo)
    {
        Vector<Vector<String>> tableData = null;
        
        if (spoInfo != null)
        {
            tableData = new Vector<Vector<String>>();            
            for (vNode spoInstance : spoInfo)
            {
                Vector<String> colData = new Vector<String>();
                                colData.add(spoInstance.getComputerName());                 
                                colData.add(new Integer(spoInstance.getTCPPort()).toString());
                                colData.add(spoInstance.getName());
                 if (spoInstance.isDirector())
                 {
                    colData.add (TABLE_VALUE_IS_A_DIRECTOR);
                 }
                 else
                 {
                    colData.add (TABLE_VALUE_IS_A_SPO_SERVER);                        
                 }
                 tableData.add(colData);
            }       
    
        }
        return tableData;
    }

}
