<?xml version="1.0" encoding="UTF-8"?>
<!-- GHTesterReport's TIBCO BusinessWorks Coverage report: Utils/Coverage.xsl shows the coverage of the coverage XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Utils/Coverage.xsl"/>
  <xsl:variable name="report" select="'coverage'"/>
</xsl:stylesheet>
