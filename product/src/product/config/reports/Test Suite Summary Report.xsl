<?xml version="1.0" encoding="UTF-8"?>
<!-- The summary of a suite's run (GHTesterReport.SuiteSummary, and the results view of a suite): handed the run's
     TestSuite element ("scenario-execution-data"), it lists each test with its result, read from the test's log
     ("test-execution-data") through the results' URI resolver. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="contextName"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="$contextName"/></title></head>
      <body>
        <img src="logo.jpg" alt=""/>
        <h1><xsl:value-of select="$contextName"/></h1>
        <xsl:apply-templates select="TestSuite"/>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="TestSuite">
    <table border="1">
      <tr><th>Suite</th><td><xsl:value-of select="@resource"/></td></tr>
      <tr><th>Started</th><td><xsl:value-of select="@startTime"/></td></tr>
      <tr><th>Ended</th><td><xsl:value-of select="@endTime"/></td></tr>
      <tr><th>Duration (ms)</th><td><xsl:value-of select="@duration"/></td></tr>
      <tr><th>Tests</th><td><xsl:value-of select="count(task)"/></td></tr>
      <tr><th>Failed</th><td><xsl:value-of select="count(document(task/@logLocation)[.//*[@iterationStatus='Failed']])"/></td></tr>
    </table>
    <table border="1">
      <tr><th>Test</th><th>Result</th></tr>
      <xsl:for-each select="task">
        <tr><td><xsl:value-of select="@name"/></td><td><xsl:apply-templates select="document(@logLocation)" mode="result"/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
  <xsl:template match="/" mode="result">
    <xsl:choose>
      <xsl:when test=".//*[@iterationStatus='Failed']">Failed</xsl:when>
      <xsl:when test=".//*[@iterationStatus]">Passed</xsl:when>
      <xsl:otherwise>No result</xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
