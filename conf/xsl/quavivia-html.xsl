<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XML export files (kwicfile, fillerfile, clusterfile) into one HTML page each. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xhtml" encoding="UTF-8" indent="yes" omit-xml-declaration="yes"/>

  <xsl:template match="/*">
    <xsl:variable name="title">
      <xsl:choose>
        <xsl:when test="self::kwicfile[@type = 'OVERVIEW']">Überblicksdatei</xsl:when>
        <xsl:when test="self::kwicfile">KWICs</xsl:when>
        <xsl:when test="self::fillerfile">Lückenfüller (<xsl:value-of select="@nrKwics"/> KWICs)</xsl:when>
        <xsl:otherwise>Kookkurrenzcluster</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <html>
      <head>
        <meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
        <title><xsl:value-of select="$title"/></title>
        <style>table { border-collapse: collapse; margin-bottom: 1em; } th, td { border: 1px solid #999; padding: 2px 6px; }</style>
      </head>
      <body>
        <h1><xsl:value-of select="$title"/></h1>
        <xsl:if test="normalize-space(@cite)">
          <p><xsl:value-of select="@cite"/></p>
        </xsl:if>
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="fillerinfo">
    <h2>Suchanfrage "<xsl:value-of select="@wvPat"/>", Feld <xsl:value-of select="@field"/></h2>
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="clusterinfo">
    <h2>Store <xsl:value-of select="@prof"/></h2>
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="fillerPosTable">
    <table><xsl:apply-templates select="row"/></table>
  </xsl:template>

  <xsl:template match="kwictable | fillertable | clustertable | resttable">
    <h3>
      <xsl:choose>
        <xsl:when test="self::resttable">Restmenge</xsl:when>
        <xsl:when test="@name"><xsl:value-of select="@name"/></xsl:when>
        <xsl:when test="self::fillertable">Lückenfüller</xsl:when>
        <xsl:otherwise>Cluster</xsl:otherwise>
      </xsl:choose>
      <xsl:text>: </xsl:text><xsl:value-of select="@size"/>
      <xsl:if test="@perc"> (<xsl:value-of select="@perc"/> %)</xsl:if>
      <xsl:if test="@freqLim">, Mindestfrequenz <xsl:value-of select="@freqLim"/></xsl:if>
      <xsl:if test="@limit and @limit != '-1'">, Auswahl von <xsl:value-of select="@limit"/></xsl:if>
    </h3>
    <xsl:if test="*">
      <table><xsl:apply-templates select="thead | tbody"/></table>
    </xsl:if>
  </xsl:template>

  <xsl:template match="thead">
    <thead><xsl:apply-templates select="row"/></thead>
  </xsl:template>

  <xsl:template match="tbody">
    <tbody><xsl:apply-templates select="row"/></tbody>
  </xsl:template>

  <xsl:template match="row">
    <tr><xsl:apply-templates select="head | cell"/></tr>
  </xsl:template>

  <xsl:template match="head">
    <th><xsl:value-of select="."/></th>
  </xsl:template>

  <xsl:template match="cell">
    <td><xsl:value-of select="."/></td>
  </xsl:template>

  <xsl:template match="cell[@ref]">
    <td><a href="{@ref}"><xsl:value-of select="."/></a></td>
  </xsl:template>
</xsl:stylesheet>
