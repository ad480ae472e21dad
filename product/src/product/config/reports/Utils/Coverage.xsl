<?xml version="1.0" encoding="UTF-8"?>
<!-- The coverage, error and performance reports of TIBCO BusinessWorks, SCA and webMethods (GHTesterReport): each
     imports this and sets $report. They are handed the coverage XML that a run stored (results.model.CoveragePersister:
     coverage/processes/process/activities/activity, with its timings frq, avg, max, min, sum and its errors). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="contextName"/>
  <xsl:variable name="report" select="'coverage'"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="$contextName"/></title></head>
      <body>
        <img src="logo.jpg" alt=""/>
        <h1><xsl:value-of select="$contextName"/></h1>
        <xsl:for-each select="coverage/processes/process">
          <h2><xsl:value-of select="@name"/></h2>
          <xsl:choose>
            <xsl:when test="$report = 'coverage'">
              <p><xsl:value-of select="count(.//activity[@frq])"/> of <xsl:value-of select="count(.//activity)"/> activities run</p>
              <table border="1">
                <tr><th>Activity</th><th>Runs</th></tr>
                <xsl:for-each select=".//activity">
                  <tr><td><xsl:value-of select="@name"/></td><td><xsl:value-of select="@frq"/><xsl:if test="not(@frq)">0</xsl:if></td></tr>
                </xsl:for-each>
              </table>
            </xsl:when>
            <xsl:when test="$report = 'errors'">
              <table border="1">
                <tr><th>Activity</th><th>Error</th><th>Job</th><th>Time</th><th>Detail</th></tr>
                <xsl:for-each select=".//activity/errors/error/job">
                  <tr><td><xsl:value-of select="../../../@name"/></td><td><xsl:value-of select="../@inline"/></td>
                    <td><xsl:value-of select="@ref"/></td><td><xsl:value-of select="@time"/></td><td><xsl:value-of select="."/></td></tr>
                </xsl:for-each>
              </table>
            </xsl:when>
            <xsl:otherwise>
              <table border="1">
                <tr><th>Activity</th><th>Runs</th><th>Average (ms)</th><th>Min (ms)</th><th>Max (ms)</th><th>Total (ms)</th></tr>
                <xsl:for-each select=".//activity[@frq]">
                  <tr><td><xsl:value-of select="@name"/></td><td><xsl:value-of select="@frq"/></td><td><xsl:value-of select="@avg"/></td>
                    <td><xsl:value-of select="@min"/></td><td><xsl:value-of select="@max"/></td><td><xsl:value-of select="@sum"/></td></tr>
                </xsl:for-each>
              </table>
            </xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
