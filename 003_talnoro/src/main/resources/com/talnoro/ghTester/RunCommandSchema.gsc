<?xml version="1.0" encoding="UTF-8"?>
<!-- The message of the Run command step (RunCommandSchemaSource), in the order that RunCommandProperties and
     RunCommandAction read it: the command's standard output, its standard error and its exit code -->
<schema>
  <roots>
    <root id="runCommand" name="" title="Run command"/>
  </roots>
  <definitions>
    <definition id="runCommand" name="Run command">
      <field id="#String" name="stdout" nameFixed="true"/>
      <field id="#String" name="stderr" nameFixed="true"/>
      <field id="#Integer" name="exitCode" nameFixed="true"/>
    </definition>
  </definitions>
</schema>
