<?xml version="1.0" encoding="UTF-8"?>
<!-- The documentation of a suite (GHTesterReport.Documentation): handed the run's TestSuite element
     ("scenario-execution-data"), it lists each test with the steps that its log ("test-execution-data") records,
     by their business description, or their technical one where none is given. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="contextName"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="$contextName"/></title></head>
      <body>
        <img src="logo.jpg" alt=""/>
        <h1><xsl:value-of select="TestSuite/@resource"/></h1>
        <xsl:for-each select="TestSuite/task">
          <h2><xsl:value-of select="@name"/></h2>
          <ol>
            <xsl:for-each select="document(@logLocation)//*[@business or @technical]">
              <li><xsl:value-of select="@business"/><xsl:if test="not(@business)"><xsl:value-of select="@technical"/></xsl:if></li>
            </xsl:for-each>
          </ol>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
