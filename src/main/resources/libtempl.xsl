<!-- Plantillas comunes a todos los modelos: parseador.generarXLS_Txt pega este fragmento en la hoja que genera. -->
<xsl:variable name="vacio" select="'no'"/>

<!-- Escribe el registro con las minusculas en mayusculas, sin cambiar su longitud. -->
<xsl:template name="limpiarRegistro">
<xsl:param name="linea"/>
<xsl:value-of select="translate($linea, 'abcdefghijklmnopqrstuvwxyz&#225;&#233;&#237;&#243;&#250;&#252;&#241;&#231;', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ&#193;&#201;&#205;&#211;&#218;&#220;&#209;&#199;')"/>
</xsl:template>

<!-- Escribe cadena en exactamente longitud caracteres segun el tipo del campo:
     los alfanumericos ajustados a la izquierda con blancos; los numericos a la derecha con ceros,
     nd con dos decimales implicitos y N delante si es negativo; vacio = 'si' escribe el valor vacio. -->
<xsl:template name="rellenarCampo">
<xsl:param name="longitud"/>
<xsl:param name="tipo"/>
<xsl:param name="cadena"/>
<xsl:param name="vacio"/>
<xsl:variable name="t" select="translate($tipo, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/>
<xsl:variable name="valor">
<xsl:if test="$vacio != 'si'"><xsl:value-of select="normalize-space($cadena)"/></xsl:if>
</xsl:variable>
<xsl:choose>
<xsl:when test="$t = 'num' or $t = 'ra' or $t = 'rb' or $t = 'ec' or $t = 'bool' or starts-with($t, 'nd')">
<xsl:variable name="numero">
<xsl:choose>
<xsl:when test="string(number($valor)) = 'NaN'">0</xsl:when>
<xsl:when test="starts-with($t, 'nd')"><xsl:value-of select="round(number($valor) * 100)"/></xsl:when>
<xsl:otherwise><xsl:value-of select="round(number($valor))"/></xsl:otherwise>
</xsl:choose>
</xsl:variable>
<xsl:choose>
<xsl:when test="$numero &lt; 0">
<xsl:text>N</xsl:text>
<xsl:call-template name="ajustarNumero">
<xsl:with-param name="digitos" select="string(0 - $numero)"/>
<xsl:with-param name="longitud" select="$longitud - 1"/>
</xsl:call-template>
</xsl:when>
<xsl:otherwise>
<xsl:call-template name="ajustarNumero">
<xsl:with-param name="digitos" select="string($numero)"/>
<xsl:with-param name="longitud" select="$longitud"/>
</xsl:call-template>
</xsl:otherwise>
</xsl:choose>
</xsl:when>
<xsl:otherwise>
<xsl:variable name="texto" select="substring($valor, 1, $longitud)"/>
<xsl:value-of select="$texto"/>
<xsl:call-template name="repetir">
<xsl:with-param name="caracter" select="' '"/>
<xsl:with-param name="veces" select="$longitud - string-length($texto)"/>
</xsl:call-template>
</xsl:otherwise>
</xsl:choose>
</xsl:template>

<!-- Ajusta los digitos a la derecha con ceros; si sobran se quedan los de la derecha. -->
<xsl:template name="ajustarNumero">
<xsl:param name="digitos"/>
<xsl:param name="longitud"/>
<xsl:call-template name="repetir">
<xsl:with-param name="caracter" select="'0'"/>
<xsl:with-param name="veces" select="$longitud - string-length($digitos)"/>
</xsl:call-template>
<xsl:value-of select="substring($digitos, string-length($digitos) - $longitud + 1)"/>
</xsl:template>

<xsl:template name="repetir">
<xsl:param name="caracter"/>
<xsl:param name="veces"/>
<xsl:if test="$veces &gt; 0">
<xsl:value-of select="$caracter"/>
<xsl:call-template name="repetir">
<xsl:with-param name="caracter" select="$caracter"/>
<xsl:with-param name="veces" select="$veces - 1"/>
</xsl:call-template>
</xsl:if>
</xsl:template>
