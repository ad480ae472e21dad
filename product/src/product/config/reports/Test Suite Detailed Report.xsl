<?xml version="1.0" encoding="UTF-8"?>
<!-- The detailed report of a suite's run (GHTesterReport.DetailedTestSuite): handed the run's TestSuite element
     ("scenario-execution-data"), it shows the suite, then each test's log ("test-execution-data", read through the
     results' URI resolver) as a tree of its steps with their descriptions, status and times. -->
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
    <p>Suite <b><xsl:value-of select="@resource"/></b>, started <xsl:value-of select="@startTime"/>
      <xsl:if test="@endTime">, ended <xsl:value-of select="@endTime"/> (<xsl:value-of select="@duration"/> ms)</xsl:if>,
      <xsl:value-of select="count(task)"/> tests.</p>
    <xsl:for-each select="task">
      <h2><xsl:value-of select="@name"/></h2>
      <xsl:apply-templates select="document(@logLocation)/*" mode="step"/>
    </xsl:for-each>
  </xsl:template>
  <xsl:template match="*" mode="step">
    <ul>
      <li>
        <b><xsl:value-of select="local-name()"/></b>
        <xsl:text> </xsl:text><xsl:value-of select="@business"/>
        <xsl:if test="not(@business)"><xsl:value-of select="@technical"/></xsl:if>
        <xsl:if test="@iterationStatus"> [<xsl:value-of select="@iterationStatus"/>]</xsl:if>
        <xsl:if test="@startTime"><xsl:text> </xsl:text><i><xsl:value-of select="@startTime"/> (<xsl:value-of select="@executionTime"/> ms)</i></xsl:if>
        <xsl:if test="normalize-space(text())">: <xsl:value-of select="normalize-space(text())"/></xsl:if>
        <xsl:apply-templates select="*" mode="step"/>
      </li>
    </ul>
  </xsl:template>
</xsl:stylesheet>
