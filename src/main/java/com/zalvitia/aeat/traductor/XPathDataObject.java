/*
 * Describes how one schema XPath maps onto slices of a fixed-width record, and turns that mapping
 * into text for an XSL stylesheet. Positions are kept as Points of (start minus TAG_LENGTH,
 * length); generatePositionStr renders them and generateChildsStr lists the node's schema children
 * obtained from XSDUtil. generateCallTemplate emits a pinta_nodo call, while generateXSLVariable
 * emits semicolon-separated descriptor lines, switching to a repeated variant that splits
 * positions across suffixed clones when the parent path appears in the repetidas map. A keys map
 * from an XPath to key XPaths lets the first key's own positions replace this object's positions
 * in the output.
 */
package com.zalvitia.aeat.traductor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class XPathDataObject
{
    /**
     * Stored offsets have this subtracted, and generateXSLVariableRepetida adds it back before
     * re-adding them, so addPosition(10, 5) stores Point(3, 5) and that value survives splitting.
     */
    public static int TAG_LENGTH = 7;
    private String xpath;
    private String type;
    private String condicion;
    private String aplicarA;
    /**
     * Each Point holds x as the shifted start offset and y as the length.
     */
    private ArrayList positions;
    private ArrayList keyOf;
    private String recordName;
    /**
     * 0 means not yet set; see setRepeticiones.
     */
    private int repeticiones;
    private boolean obligatorio;
    private String claveRepeticiones;

    public XPathDataObject(String xpath)
    {
        init();
        this.xpath = xpath;
    }

    public XPathDataObject(String xpath, String type, int inicio, int longitud)
    {
        init();
        this.xpath = xpath;
        this.type = type;
        positions.add(new Point(inicio - TAG_LENGTH, longitud));
    }

    public void setCondicion(String condicion)
    {
        this.condicion = condicion;
    }

    public String getAplicarA()
    {
        return aplicarA;
    }

    public void setAplicarA(String aplicarA)
    {
        this.aplicarA = aplicarA;
    }

    public String getRecordName()
    {
        return recordName;
    }

    public void setRecordName(String record)
    {
        recordName = record;
    }

    public String getCondicion()
    {
        return condicion;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
    
    public void setRepeticiones(int repeticiones)
    {
    	// Only the first non-zero value sticks: setRepeticiones(3) followed by setRepeticiones(5)
    	// leaves 3.
    	if (this.repeticiones == 0)
    		this.repeticiones = repeticiones;
    }
    
    public int getRepeticiones()
    {
    	return repeticiones;
    }

    public void setXPath(String xpath)
    {
        this.xpath = xpath;
    }

    public String getXPath()
    {
        return xpath;
    }

    public void addPosition(int inicio, int longitud)
    {
        positions.add(new Point(inicio - TAG_LENGTH, longitud));
    }

    public ArrayList getPositions()
    {
        return positions;
    }

    public void setClaveRepeticiones(String clave)
    {
        // A null or blank value is ignored and keeps the earlier setting.
        if (clave != null && clave.trim().length() > 0)
            claveRepeticiones = clave;
    }

    public void clearPositions()
    {
        positions.clear();
    }

    public void addKeyOf(String xpath)
    {
        keyOf.add(xpath);
    }

    public ArrayList getKeysOf()
    {
        return keyOf;
    }
    
	public void setObligatorio(boolean value)
	{
		obligatorio = value;
	}

    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if (obj instanceof XPathDataObject)
        {
            XPathDataObject objX = (XPathDataObject) obj;
            // Equality compares only xpath, type, positions and keyOf; condicion, aplicarA,
            // recordName, repeticiones, obligatorio and claveRepeticiones are ignored.
            if(
                    (xpath == null ? objX.getXPath() == null : xpath.equals(objX.getXPath())) &&
                    (type == null ? objX.getType() == null : type.equals(objX.getType())) &&
                    positions.equals(objX.getPositions()) &&
                    keyOf.equals(objX.getKeysOf())
              )
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public String generateCallTemplate(XSDUtil esquema, HashMap keys, HashMap xpaths)
    {
        try
        {
            // An invalid XPath yields an empty string; if the check itself throws, the error is
            // printed and generation carries on as if the path were valid.
            if(!esquema.isValidXPath(xpath))
            {
                System.out.println("XPath no valida: " + xpath);
                return "";
            }
        }
        catch(XSDUtilException e1)
        {
            System.out.println("ESTA EXCEPCION HAY QUE TRATARLA DE OTRA FORMA");
            e1.printStackTrace();
        }
        String pos = generatePositionStr();
        String clave = "";
        // Only the first key listed for this XPath is used, and only if that key has an entry in
        // xpaths.
        ArrayList claves = (ArrayList) keys.get(xpath);
        String posClave = "";
        if(claves != null && claves.size() > 0)
        {
            // The keyset name is the path with each '/' turned into 'P', so "/a/b" becomes "PaPb".
            clave = xpath.replace('/','P');
            XPathDataObject key = (XPathDataObject) xpaths.get(claves.get(0));
            if(key != null)
                posClave = key.generatePositionStr();
        }
        String hijos = generateChildsStr(esquema);
        StringBuffer buffer = new StringBuffer();
        // Requires at least one '/': "/a/b/c" gives nodo "c" and padre "/a/b".
        String xpathNodo = xpath.substring(xpath.lastIndexOf("/") + 1);
        String xpathPadre = xpath.substring(0, xpath.lastIndexOf("/"));
        buffer.append("  <xsl:call-template name=\"pinta_nodo\">\n");
        buffer.append("    <xsl:with-param name=\"xpath_padre\" select=\"'" + xpathPadre + "'\"/>\n");
        buffer.append("    <xsl:with-param name=\"xpath_nodo\" select=\"'" + xpathNodo + "'\"/>\n");
        // recordName is passed as the origin only when this object has positions of its own.
        if (pos.trim().length() > 0)
        	buffer.append("    <xsl:with-param name=\"xpath_origen\" select=\"'" + recordName + "'\"/>\n");
        else
        	buffer.append("    <xsl:with-param name=\"xpath_origen\" select=\"''\"/>\n");
		// A key's positions take precedence over this object's own positions.
		if(posClave.length() > 0)
            buffer.append("    <xsl:with-param name=\"ubicacion_fisica\" select=\"'" + posClave + "'\"/>\n");
        else
            buffer.append("    <xsl:with-param name=\"ubicacion_fisica\" select=\"'" + pos + "'\"/>\n");
        buffer.append("    <xsl:with-param name=\"hijos\" select=\"'" + hijos + "'\"/>\n");
        // recordName is also the match key, but only for nodes that have schema children.
        if (hijos.trim().length() > 0)
        	buffer.append("    <xsl:with-param name=\"clave_match\" select=\"'" + recordName + "'\"/>\n");
        else
        	buffer.append("    <xsl:with-param name=\"clave_match\" select=\"''\"/>\n");
        buffer.append("    <xsl:with-param name=\"clave_keyset\" select=\"'" + clave + "'\"/>\n");
        buffer.append("    <xsl:with-param name=\"clave_inicio\" select=\"''\"/>\n");
        buffer.append("    <xsl:with-param name=\"clave_longitud\" select=\"''\"/>\n");
        buffer.append("  </xsl:call-template>\n");
        return buffer.toString();
    }

    public String[] generateXSLVariable(XSDUtil esquema, HashMap keys, HashMap xpaths, HashMap repetidas)
    {
        // Default result for an invalid path: one empty descriptor.
        String[] salida = {""};
        try
        {
            if(!esquema.isValidXPath(xpath))
            {
                System.out.println("XPath no valida: " + xpath);
                return salida;
            }
        }
        catch(XSDUtilException e1)
        {
            System.out.println("ESTA EXCEPCION HAY QUE TRATARLA DE OTRA FORMA");
            e1.printStackTrace();
        }
        String padre = xpath.substring(0, xpath.lastIndexOf("/"));
        // The decision depends only on whether the direct parent path is a key in repetidas.
        if(repetidas.containsKey(padre))
            salida = generateXSLVariableRepetida(esquema, keys, xpaths, repetidas);
        else
            salida[0] = generateXSLVariableNoRepetida(esquema, keys, xpaths, repetidas);
        return salida;
    }

    private String generateXSLVariableNoRepetida(XSDUtil esquema, HashMap keys, HashMap xpaths, HashMap repetidas)
    {
        boolean usarClaveMatch = false;
        String pos = generatePositionStr();
        // Taken before any key positions replace pos, so recordName is written only when this
        // object had positions of its own.
        usarClaveMatch = pos.length() > 0;
        // Empty parts become a single space, so no part between separators is empty; for example
        // "/a/b" with one Point(3,5) of type "an", no children, no key, recordName "R1" and no
        // repetition gives "/a/b,3:5:an; ; ;R1; ; ".
        if (pos.length() <= 0)
        	pos = " ";
        String hijos = generateChildsStr(esquema);
        if(hijos.length() <= 0)
            hijos = " ";
        String clave = null;
        ArrayList claves = (ArrayList) keys.get(xpath);
        if(claves != null && claves.size() > 0)
        {
            clave = xpath.replace('/','P');
            XPathDataObject key = (XPathDataObject) xpaths.get(claves.get(0));
            if(key != null)
                pos = key.generatePositionStr();
        }
        else
            clave = " ";
        StringBuffer buffer = new StringBuffer();
        buffer.append(xpath);
        buffer.append(",");
        buffer.append(pos);
        buffer.append(";");
        buffer.append(hijos);
        buffer.append(";");
        buffer.append(clave);
        buffer.append(";");
        if (usarClaveMatch)
        	buffer.append(recordName);
        else
        	buffer.append(" ");
        buffer.append(";");
        // The count is written only for an XPath that is itself in repetidas, has no key entry and
        // repeats more than once.
        if (repetidas.containsKey(xpath) && !keys.containsKey(xpath) && repeticiones > 1) {
        	buffer.append(repeticiones);
        }
        else {
        	buffer.append(" ");
        }
        buffer.append(";");
		// "S" is written as "O", any other value verbatim, and an unset value as a space.
		if (claveRepeticiones == null)
        	buffer.append(" ");
		else if (claveRepeticiones.equals("S"))
			buffer.append("O");
		else
			buffer.append(claveRepeticiones);

		return buffer.toString();
    }

    private String[] generateXSLVariableRepetida(XSDUtil esquema, HashMap keys, HashMap xpaths, HashMap repetidas)
    {
        // Works on a clone so this object's own positions stay untouched.
        XPathDataObject xpathObj = (XPathDataObject) clone();
        ArrayList xpathsNuevas = new ArrayList();
        String oldXpath = xpathObj.getXPath();
        xpathsNuevas.add(xpathObj);
        Iterator keysIte = repetidas.keySet().iterator();
        boolean found = false;
        // Only the first matching repetidas entry, in the map's iteration order, is applied.
        while(!found && keysIte.hasNext())
        {
            String key = (String) keysIte.next();
            Integer repeticiones = (Integer) repetidas.get(key);
            if(keys.containsKey(key))
            {
                // The trailing slash keeps "/a/b" from matching "/a/bc" as a prefix.
                if(!key.endsWith("/"))
                    key += "/";
                if(oldXpath.startsWith(key))
                {
                    found = true;
                    // Copied first because clearPositions empties the same list that getPositions
                    // returns.
                    ArrayList positions = (ArrayList) xpathObj.getPositions().clone();
                    if(positions.size() > 0)
                    {
                        // Positions are split evenly across the repetitions. With 6 positions and
                        // 3 repetitions, razon is 2: positions 0-1 stay on xpath, 2-3 go to
                        // xpath+"_i", and 4-5 go to xpath+"_i_i". With fewer positions than
                        // repetitions, each position takes one repetition.
                        int razon = Math.max(1, positions.size() / repeticiones.intValue());
                        xpathObj.clearPositions();
                        for(int i = 0; i < positions.size(); i++)
                        {
                            int pos = i / razon;
                            String newXpath = oldXpath + genSufijo(pos);
                            // The suffix never decreases as i grows, so each suffix gets exactly
                            // one object; with 7 positions and 3 repetitions razon is 2 and
                            // position 6 lands on a fourth object, xpath+"_i_i_i".
                            if(!xpathObj.getXPath().equals(newXpath))
                            {
                                // Cloning the previous piece carries over type, recordName and the
                                // other settings before its positions are cleared.
                                xpathObj = (XPathDataObject) xpathObj.clone();
                                xpathObj.setXPath(newXpath);
                                xpathObj.clearPositions();
                                xpathsNuevas.add(xpathObj);
                            }
                            Point p = (Point) positions.get(i);
                            // TAG_LENGTH is added back because addPosition subtracts it again,
                            // leaving the stored x unchanged.
                            xpathObj.addPosition(p.x + TAG_LENGTH, p.y);
                        }
                    }
                }
            }
        }
        String[] salida = {""};
        // Always true, because xpathsNuevas starts with the clone; with no matching entry the
        // result is that clone's single unsplit descriptor.
        if(xpathsNuevas.size() > 0)
        {
        	salida = new String[xpathsNuevas.size()];
        	for(int i = 0; i < xpathsNuevas.size(); i++)
            {
                xpathObj = (XPathDataObject) xpathsNuevas.get(i);
                // Each piece is formatted under its suffixed XPath, so keys and repetidas entries
                // for the original path do not apply to the "_i" copies.
                salida[i] = xpathObj.generateXSLVariableNoRepetida(esquema, keys, xpaths, repetidas);
            }
            return salida;
        }
        return salida;
    }

    /**
     * Returns cumulative paths from the given depth down: "/a/b/c" with nivel 1 gives "/a/b" and
     * "/a/b/c"; empty segments from repeated slashes are skipped and do not count as a level.
     */
    public ArrayList splitInSubXPaths(int nivel)
    {
        ArrayList xpaths = new ArrayList();
        String prefijo = "/";
        String[] nodos = xpath.split("/");
        int nivelActual = 0;
        for(int i = 0; i < nodos.length; i++)
        {
            if(nodos[i].length() > 0)
            {
                if(nivelActual >= nivel)
                    xpaths.add(prefijo + nodos[i]);
                prefijo += nodos[i] + "/";
                nivelActual++;
            }
        }
        return xpaths;
    }

    private void init()
    {
        xpath = null;
        type = null;
        condicion = null;
        aplicarA = null;
        recordName = null;
        positions = new ArrayList();
        keyOf = new ArrayList();
        repeticiones = 0;
        claveRepeticiones = null;
    }

    private String generateChildsStr(XSDUtil esquema)
    {
        StringBuffer hijos = new StringBuffer();
        ArrayList childs = new ArrayList();
        try
        {
            // If the schema lookup throws, the error is printed and the child list stays empty.
            childs = esquema.getChildElements(xpath);
        }
        catch(XSDUtilException e)
        {
            e.printStackTrace();
        }
        if(childs.size() > 0)
        {
            for(int i = 0; i < childs.size(); i++)
            {
                String[] aux = (String[]) childs.get(i);
                // Single-name entries are written as they are; multi-name entries become
                // "{n1#n2|condicion|aplicarA}", so children ["x"] and ["y","z"] with condicion "C"
                // and aplicarA "A" give "x:{y#z|C|A}", and unset fields print as "null".
                if(aux.length != 1)
                {
                    hijos.append("{");
                    for(int j = 0; j < aux.length; j++)
                    {
                        hijos.append(aux[j]);
                        if(j < aux.length - 1)
                            hijos.append("#");
                    }
                    hijos.append("|");
                    hijos.append(condicion);
                    hijos.append("|");
                    hijos.append(aplicarA);
                    hijos.append("}");
                }
                else
                    hijos.append(aux[0]);
                if(i < childs.size() - 1)
                    hijos.append(":");
            }
        }
        return hijos.toString();
    }

    private String generatePositionStr()
    {
        StringBuffer posBuffer = new StringBuffer();
        for(int i = 0; i < positions.size(); i++)
        {
            Point p = (Point) positions.get(i);
            // Every position carries the same object-wide type: "3:5:an|20:2:an".
            posBuffer.append(p.x + ":" + p.y + ":" + type);
            if(i < positions.size() - 1)
                posBuffer.append("|");
        }
        return posBuffer.toString();
    }

    private String genSufijo(int n)
    {
        String sufijo = "";
        for (int i = 0; i < n; i++)
            sufijo += "_i";
        return sufijo;
    }

    private boolean hasFatherWithKey(String xpathStr, HashMap keys)
    {
        boolean salida = false;
        if(xpath != null)
        {
            String prefijo = "";
            String[] nodos = xpathStr.split("/");
            for(int i = 0; i < nodos.length; i++)
            {
                if(nodos[i].length() > 0)
                {
                    prefijo += "/" + nodos[i];
                    salida = salida || keys.containsKey(prefijo);
                }
            }
            return salida;
        }
        else
            return salida;
    }

    public Object clone()
    {
        XPathDataObject obj = new XPathDataObject(xpath);
        obj.type = type;
        obj.aplicarA = aplicarA;
        obj.condicion = condicion;
        obj.recordName = recordName;
        // The lists are new but the Point objects inside them are shared with the original.
        obj.positions = (ArrayList) positions.clone();
        obj.keyOf = (ArrayList) keyOf.clone();
        obj.repeticiones = repeticiones;
        obj.obligatorio = obligatorio;
        obj.claveRepeticiones = claveRepeticiones;
        return obj;
    }
}
