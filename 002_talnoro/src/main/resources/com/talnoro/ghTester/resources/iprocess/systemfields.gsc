<?xml version="1.0" encoding="UTF-8"?>
<!-- The iProcess system fields (IProcessSystemFieldsSchemaSource): the header fields of a case and of a work item,
     as IProcessAPIUtils fills them in, and the system fields that case and work item filters search on -->
<schema>
  <roots>
    <root id="caseHeaderFields" name="" title="Case header"/>
    <root id="workItemHeaderFields" name="" title="Work item header"/>
  </roots>
  <definitions>
    <definition id="caseHeaderFields" name="Case header">
      <field id="#String" name="Host Name" nameFixed="true"/>
      <field id="#String" name="Procedure Name" nameFixed="true"/>
      <field id="#String" name="Case Number" nameFixed="true"/>
      <field id="#String" name="Case Reference" nameFixed="true"/>
      <field id="#String" name="Description" nameFixed="true"/>
      <field id="#String" name="Is Active" nameFixed="true"/>
      <field id="#String" name="Is Suspended" nameFixed="true"/>
      <field id="#String" name="Started By" nameFixed="true"/>
      <field id="#String" name="Started Time" nameFixed="true"/>
      <field id="#String" name="Terminated Time" nameFixed="true"/>
    </definition>
    <definition id="workItemHeaderFields" name="Work item header">
      <field id="#String" name="Procedure Name" nameFixed="true"/>
      <field id="#String" name="Step Name" nameFixed="true"/>
      <field id="#String" name="Case Number" nameFixed="true"/>
      <field id="#String" name="Case Reference" nameFixed="true"/>
      <field id="#String" name="Step Description" nameFixed="true"/>
      <field id="#String" name="Work Item Mail ID" nameFixed="true"/>
      <field id="#String" name="Arrival Date" nameFixed="true"/>
      <field id="#String" name="Deadline" nameFixed="true"/>
      <field id="#String" name="Is Forwardable" nameFixed="true"/>
      <field id="#String" name="Is Locked" nameFixed="true"/>
      <field id="#String" name="Is Long Locked" nameFixed="true"/>
      <field id="#String" name="Is Orphaned" nameFixed="true"/>
      <field id="#String" name="Is Releasable" nameFixed="true"/>
      <field id="#String" name="Is Unopened" nameFixed="true"/>
      <field id="#String" name="Is Urgent" nameFixed="true"/>
      <field id="#String" name="Is Suspended" nameFixed="true"/>
      <field id="#String" name="Locked By" nameFixed="true"/>
      <field id="#String" name="Priority" nameFixed="true"/>
    </definition>
    <definition id="caseSystemFields" name="Case system fields">
      <field id="#String" name="SW_CASENUM" nameFixed="true"/>
      <field id="#String" name="SW_CASEREF" nameFixed="true"/>
      <field id="#String" name="SW_CASEDESC" nameFixed="true"/>
      <field id="#String" name="SW_STARTER" nameFixed="true"/>
      <field id="#String" name="SW_PRONAME" nameFixed="true"/>
    </definition>
    <definition id="workItemSystemFields" name="Work item system fields">
      <field id="#String" name="SW_CASENUM" nameFixed="true"/>
      <field id="#String" name="SW_CASEREF" nameFixed="true"/>
      <field id="#String" name="SW_CASEDESC" nameFixed="true"/>
      <field id="#String" name="SW_STARTER" nameFixed="true"/>
      <field id="#String" name="SW_PRONAME" nameFixed="true"/>
      <field id="#String" name="SW_STEPNAME" nameFixed="true"/>
      <field id="#String" name="SW_STEPDESC" nameFixed="true"/>
      <field id="#String" name="SW_MAILID" nameFixed="true"/>
    </definition>
  </definitions>
</schema>
