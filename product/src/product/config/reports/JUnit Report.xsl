<?xml version="1.0" encoding="UTF-8"?>
<!-- The JUnit report of a suite's run (GHTesterReport.JUnit; RunTests -junitDir with -junitLegacy): handed the run's
     TestSuite element ("scenario-execution-data"), it writes the JUnit XML that a CI server reads, one testcase a test,
     a failure where the test's log ("test-execution-data") holds a failed step. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <testsuite name="{TestSuite/@resource}" tests="{count(TestSuite/task)}" errors="0" timestamp="{TestSuite/@startTime}"
        failures="{count(document(TestSuite/task/@logLocation)[.//*[@iterationStatus='Failed']])}">
      <xsl:if test="TestSuite/@duration"><xsl:attribute name="time"><xsl:value-of select="TestSuite/@duration div 1000"/></xsl:attribute></xsl:if>
      <xsl:for-each select="TestSuite/task">
        <testcase classname="{../@resource}" name="{@name}">
          <xsl:variable name="failed" select="document(@logLocation)//*[@iterationStatus='Failed']"/>
          <xsl:if test="$failed">
            <failure message="{$failed[last()]/@technical}">
              <xsl:for-each select="$failed"><xsl:value-of select="@technical"/><xsl:text>&#10;</xsl:text></xsl:for-each>
            </failure>
          </xsl:if>
        </testcase>
      </xsl:for-each>
    </testsuite>
  </xsl:template>
</xsl:stylesheet>
