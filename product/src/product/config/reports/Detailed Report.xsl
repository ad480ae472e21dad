<?xml version="1.0" encoding="UTF-8"?>
<!-- The default report of a result (reportTemplates.ReportUtils): the result's XML shown as a tree,
     each element with its attributes and text. More report templates go into config/reportTemplates. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="contextName"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="$contextName"/></title></head>
      <body>
        <h1><xsl:value-of select="$contextName"/></h1>
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="*">
    <ul>
      <li>
        <b><xsl:value-of select="local-name()"/></b>
        <xsl:for-each select="@*">
          <xsl:text> </xsl:text><xsl:value-of select="local-name()"/>=<i><xsl:value-of select="."/></i>
        </xsl:for-each>
        <xsl:if test="normalize-space(text())">: <xsl:value-of select="normalize-space(text())"/></xsl:if>
        <xsl:apply-templates select="*"/>
      </li>
    </ul>
  </xsl:template>
</xsl:stylesheet>
