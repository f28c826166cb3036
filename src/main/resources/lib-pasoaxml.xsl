<!-- Plantillas del paso de fichero plano a XML: ParseadorXML.generarXSL_Xml pega este fragmento en la hoja que genera.
     Cada transformacion ve un registro, /RECORD/<nombre>texto</nombre>, y la variable global variables guarda una
     entrada por xpath: ,xpath,posiciones;hijos;clave;registro;repeticiones;claveRepeticiones
     (posiciones x:y:tipo|..., con x contado desde 1 en el texto del registro). La salida es texto: las etiquetas se
     escriben escapadas y ParseadorXML.mergeDOM las vuelve a leer. -->
<xsl:template name="pinta_nodo">
<xsl:param name="xpath_padre"/>
<xsl:param name="xpath_nodo"/>
<xsl:param name="xpath_origen"/>
<xsl:param name="ubicacion_fisica"/>
<xsl:param name="hijos"/>
<xsl:param name="clave_match"/>
<xsl:param name="clave_keyset"/>
<xsl:param name="clave_inicio"/>
<xsl:param name="clave_longitud"/>
<xsl:param name="copia" select="0"/>
<xsl:variable name="xpath" select="concat($xpath_padre, '/', $xpath_nodo)"/>
<xsl:variable name="repeticiones">
<xsl:call-template name="campo">
<xsl:with-param name="lista"><xsl:call-template name="entrada"><xsl:with-param name="xpath" select="$xpath"/></xsl:call-template></xsl:with-param>
<xsl:with-param name="separador" select="';'"/>
<xsl:with-param name="n" select="5"/>
</xsl:call-template>
</xsl:variable>
<xsl:choose>
<!-- Un nodo repetido se escribe una vez por repeticion; la copia k toma la posicion k de cada hoja -->
<xsl:when test="$copia = 0 and $repeticiones &gt; 1">
<xsl:call-template name="pinta_copias">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="xpath_nodo" select="$xpath_nodo"/>
<xsl:with-param name="xpath_origen" select="$xpath_origen"/>
<xsl:with-param name="ubicacion_fisica" select="$ubicacion_fisica"/>
<xsl:with-param name="hijos" select="$hijos"/>
<xsl:with-param name="copia" select="1"/>
<xsl:with-param name="repeticiones" select="$repeticiones"/>
</xsl:call-template>
</xsl:when>
<xsl:when test="normalize-space($hijos) != ''">
<xsl:variable name="contenido">
<xsl:call-template name="pinta_hijos">
<xsl:with-param name="xpath_padre" select="$xpath"/>
<xsl:with-param name="hijos" select="$hijos"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:variable>
<xsl:if test="string($contenido) != ''">
<xsl:call-template name="pinta_elemento">
<xsl:with-param name="nombre" select="$xpath_nodo"/>
<xsl:with-param name="valor" select="$contenido"/>
</xsl:call-template>
</xsl:if>
</xsl:when>
<!-- Una hoja solo se escribe desde el registro de su entrada -->
<xsl:when test="name(/RECORD/*) = $xpath_origen">
<xsl:variable name="posicion">
<xsl:call-template name="campo">
<xsl:with-param name="lista" select="$ubicacion_fisica"/>
<xsl:with-param name="separador" select="'|'"/>
<xsl:with-param name="n" select="$copia + ($copia = 0)"/>
</xsl:call-template>
</xsl:variable>
<xsl:variable name="resto" select="substring-after($posicion, ':')"/>
<xsl:call-template name="pinta_valor">
<xsl:with-param name="nombre" select="$xpath_nodo"/>
<xsl:with-param name="valor" select="substring(/RECORD/*, substring-before($posicion, ':'), substring-before($resto, ':'))"/>
<xsl:with-param name="tipo" select="translate(substring-after($resto, ':'), 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')"/>
</xsl:call-template>
</xsl:when>
</xsl:choose>
</xsl:template>

<xsl:template name="pinta_copias">
<xsl:param name="xpath_padre"/>
<xsl:param name="xpath_nodo"/>
<xsl:param name="xpath_origen"/>
<xsl:param name="ubicacion_fisica"/>
<xsl:param name="hijos"/>
<xsl:param name="copia"/>
<xsl:param name="repeticiones"/>
<xsl:if test="$copia &lt;= $repeticiones">
<xsl:call-template name="pinta_nodo">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="xpath_nodo" select="$xpath_nodo"/>
<xsl:with-param name="xpath_origen" select="$xpath_origen"/>
<xsl:with-param name="ubicacion_fisica" select="$ubicacion_fisica"/>
<xsl:with-param name="hijos" select="$hijos"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
<xsl:call-template name="pinta_copias">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="xpath_nodo" select="$xpath_nodo"/>
<xsl:with-param name="xpath_origen" select="$xpath_origen"/>
<xsl:with-param name="ubicacion_fisica" select="$ubicacion_fisica"/>
<xsl:with-param name="hijos" select="$hijos"/>
<xsl:with-param name="copia" select="$copia + 1"/>
<xsl:with-param name="repeticiones" select="$repeticiones"/>
</xsl:call-template>
</xsl:if>
</xsl:template>

<!-- hijos: a:b:{c#d|condicion|aplicarA}; de una eleccion se escribe la primera alternativa que escribe algo -->
<xsl:template name="pinta_hijos">
<xsl:param name="xpath_padre"/>
<xsl:param name="hijos"/>
<xsl:param name="copia"/>
<xsl:variable name="hijo" select="substring-before(concat($hijos, ':'), ':')"/>
<xsl:choose>
<xsl:when test="starts-with($hijo, '{')">
<xsl:call-template name="pinta_alternativas">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="alternativas" select="substring-before(substring-after($hijo, '{'), '|')"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:when>
<xsl:otherwise>
<xsl:call-template name="pinta_hijo">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="nombre" select="$hijo"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:otherwise>
</xsl:choose>
<xsl:if test="contains($hijos, ':')">
<xsl:call-template name="pinta_hijos">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="hijos" select="substring-after($hijos, ':')"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:if>
</xsl:template>

<xsl:template name="pinta_alternativas">
<xsl:param name="xpath_padre"/>
<xsl:param name="alternativas"/>
<xsl:param name="copia"/>
<xsl:variable name="primera">
<xsl:call-template name="pinta_hijo">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="nombre" select="substring-before(concat($alternativas, '#'), '#')"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:variable>
<xsl:value-of select="$primera"/>
<xsl:if test="string($primera) = '' and contains($alternativas, '#')">
<xsl:call-template name="pinta_alternativas">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="alternativas" select="substring-after($alternativas, '#')"/>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:if>
</xsl:template>

<!-- Un hijo se escribe con la posicion, los hijos y el registro de su propia entrada; sin entrada no se escribe -->
<xsl:template name="pinta_hijo">
<xsl:param name="xpath_padre"/>
<xsl:param name="nombre"/>
<xsl:param name="copia"/>
<xsl:variable name="entrada">
<xsl:call-template name="entrada"><xsl:with-param name="xpath" select="concat($xpath_padre, '/', $nombre)"/></xsl:call-template>
</xsl:variable>
<xsl:if test="string($entrada) != ''">
<xsl:call-template name="pinta_nodo">
<xsl:with-param name="xpath_padre" select="$xpath_padre"/>
<xsl:with-param name="xpath_nodo" select="$nombre"/>
<xsl:with-param name="xpath_origen">
<xsl:call-template name="campo"><xsl:with-param name="lista" select="$entrada"/><xsl:with-param name="separador" select="';'"/><xsl:with-param name="n" select="4"/></xsl:call-template>
</xsl:with-param>
<xsl:with-param name="ubicacion_fisica" select="substring-before($entrada, ';')"/>
<xsl:with-param name="hijos">
<xsl:call-template name="campo"><xsl:with-param name="lista" select="$entrada"/><xsl:with-param name="separador" select="';'"/><xsl:with-param name="n" select="2"/></xsl:call-template>
</xsl:with-param>
<xsl:with-param name="copia" select="$copia"/>
</xsl:call-template>
</xsl:if>
</xsl:template>

<!-- Texto: sin blancos exteriores. num y nd: el numero (nd con dos decimales, N delante es negativo), nada si es cero.
     BOOL: el elemento vacio si su digito no es 0. -->
<xsl:template name="pinta_valor">
<xsl:param name="nombre"/>
<xsl:param name="valor"/>
<xsl:param name="tipo"/>
<xsl:choose>
<xsl:when test="$tipo = 'bool'">
<xsl:if test="translate($valor, '0 ', '') != ''">
<xsl:text>&lt;</xsl:text><xsl:value-of select="$nombre"/><xsl:text>/&gt;</xsl:text>
</xsl:if>
</xsl:when>
<xsl:when test="$tipo = 'num' or $tipo = 'ra' or $tipo = 'rb' or $tipo = 'ec' or starts-with($tipo, 'nd')">
<xsl:variable name="numero" select="number(translate($valor, 'N', ''))"/>
<xsl:if test="$numero != 0 and $numero = $numero">
<xsl:variable name="signo"><xsl:if test="starts-with($valor, 'N')">-</xsl:if></xsl:variable>
<xsl:call-template name="pinta_elemento">
<xsl:with-param name="nombre" select="$nombre"/>
<xsl:with-param name="valor">
<xsl:value-of select="$signo"/>
<xsl:choose>
<xsl:when test="starts-with($tipo, 'nd')"><xsl:value-of select="format-number($numero div 100, '0.00')"/></xsl:when>
<xsl:otherwise><xsl:value-of select="$numero"/></xsl:otherwise>
</xsl:choose>
</xsl:with-param>
</xsl:call-template>
</xsl:if>
</xsl:when>
<xsl:when test="normalize-space($valor) != ''">
<xsl:call-template name="pinta_elemento">
<xsl:with-param name="nombre" select="$nombre"/>
<xsl:with-param name="valor" select="normalize-space($valor)"/>
</xsl:call-template>
</xsl:when>
</xsl:choose>
</xsl:template>

<xsl:template name="pinta_elemento">
<xsl:param name="nombre"/>
<xsl:param name="valor"/>
<xsl:text>&lt;</xsl:text><xsl:value-of select="$nombre"/><xsl:text>&gt;</xsl:text>
<xsl:value-of select="$valor"/>
<xsl:text>&lt;/</xsl:text><xsl:value-of select="$nombre"/><xsl:text>&gt;</xsl:text>
</xsl:template>

<!-- La entrada de variables de un xpath, sin el xpath: posiciones;hijos;clave;registro;repeticiones;claveRepeticiones -->
<xsl:template name="entrada">
<xsl:param name="xpath"/>
<xsl:value-of select="substring-before(concat(substring-after($variables, concat(',', $xpath, ',')), ','), ',')"/>
</xsl:template>

<!-- El campo n (desde 1) de una lista separada por separador -->
<xsl:template name="campo">
<xsl:param name="lista"/>
<xsl:param name="separador"/>
<xsl:param name="n"/>
<xsl:choose>
<xsl:when test="$n &gt; 1">
<xsl:call-template name="campo">
<xsl:with-param name="lista" select="substring-after($lista, $separador)"/>
<xsl:with-param name="separador" select="$separador"/>
<xsl:with-param name="n" select="$n - 1"/>
</xsl:call-template>
</xsl:when>
<xsl:otherwise><xsl:value-of select="substring-before(concat($lista, $separador), $separador)"/></xsl:otherwise>
</xsl:choose>
</xsl:template>
