<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the GrML-to-CAMI exporter: nodes as CN, arcs as CA, each plain-text attribute of a
     node or arc as CT; strings are written length:text. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:c="urn:cami" exclude-result-prefixes="xs c">
  <xsl:output method="text"/>

  <xsl:function name="c:s" as="xs:string">
    <xsl:param name="text" as="xs:string"/>
    <xsl:sequence select="concat(string-length($text), ':', $text)"/>
  </xsl:function>

  <xsl:template match="/model">
    <xsl:for-each select="node">
      <xsl:value-of select="concat('CN(', c:s(@nodeType), ',', @id, ')&#10;')"/>
      <xsl:apply-templates select="attribute"/>
    </xsl:for-each>
    <xsl:for-each select="arc">
      <xsl:value-of select="concat('CA(', c:s(@arcType), ',', @id, ',', @source, ',', @target, ')&#10;')"/>
      <xsl:apply-templates select="attribute"/>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="attribute[not(*)]">
    <xsl:value-of select="concat('CT(', c:s(@name), ',', ../@id, ',', c:s(normalize-space(.)), ')&#10;')"/>
  </xsl:template>

  <xsl:template match="attribute"/>
</xsl:stylesheet>
