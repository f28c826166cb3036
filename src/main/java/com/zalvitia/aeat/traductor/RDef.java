/*
 * Definition of one field in a fixed-width record: identifier, offset, length, type, default text,
 * XPath sources and several condition and key strings. It is built from a semicolon-separated text
 * line or from explicit values, and every path fills a blank default from the type and length
 * through getDefaultValue. get_xpath resolves '#'-separated XPath alternatives against a DOM
 * document. Setters return this, so calls can be chained.
 */
package com.zalvitia.aeat.traductor;

import java.util.Vector;

import org.w3c.dom.Document;

public class RDef {
    protected String id;

    /**
     * Zero-based offset; the line constructor converts the 1-based column it reads.
     */
    protected int pos;

    protected int len;

    protected String type;

    protected String desc;

    protected String initVal;

    /**
     * Set only by the explicit constructors and set_element; it stays null after the line
     * constructor.
     */
    protected String element;

    /**
     * May hold several XPath alternatives separated by '#'; the constructors store blank as null.
     */
    protected String xpath;

    protected String keyOf;

    protected String claveXML;

    protected boolean obligatorio;

    protected String claveRepeticion;

    protected String xpathMapeado;

    protected int numeroClasesPagina;

    protected String clave;

    protected String condiciones;

    protected String xpathCondicionado;

    protected int indice_seleccion_condicion;

    /**
     * Columns 0 to 3 are required. A missing one throws ArrayIndexOutOfBoundsException, and a
     * non-numeric position or length throws NumberFormatException; neither is caught. Later
     * columns are optional. RUtils.split drops trailing empty fields, so a line ending in ";;"
     * just has fewer items, and those are caught here as missing.
     */
    public RDef(String line) throws FieldTypeException {
        // ID;Campo;long;tipo;desc_campo;valor_defecto;path;nin_path;codnin_path;keyof
        Vector items = RUtils.split(line, ";");
        id = ((String) items.get(0)).trim();
        // Example: "7" becomes "007", and "1234" keeps its last three characters, "234".
        id = RUtils.rJust(id, 3, '0');
        // Example: a column value of "1" gives offset 0.
        pos = Integer.parseInt(((String) items.get(1)).trim()) - 1;
        len = Integer.parseInt(((String) items.get(2)).trim());
        this.type = ((String) items.get(3)).trim();
        try {
            desc = ((String) items.get(4)).trim();
        } catch (ArrayIndexOutOfBoundsException ex) {
            desc = "";
        }
        try {
            initVal = ((String) items.get(5)).trim();
            if (initVal.equals("")) {
                // The type is checked only when a default has to be computed, so an unknown type
                // with an explicit default still builds.
                initVal = this.getDefaultValue(this.type, this.len);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            initVal = this.getDefaultValue(this.type, this.len);
        }
        try {
            xpath = ((String) items.get(6)).trim();
            if (xpath.equals("")) {
                xpath = null;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            xpath = null;
        }
        try {
            xpathMapeado = ((String) items.get(7)).trim();
            if (xpathMapeado.equals("")) {
                xpathMapeado = null;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            xpathMapeado = null;
        }
        try {
            // Column 8 is read twice: here as an int, with non-numeric text giving 0, and below as
            // raw text for clave. Example: "X" gives numeroClasesPagina 0 and clave "X".
            numeroClasesPagina = Integer.parseInt(((String) items.get(8)).trim());
        } catch (ArrayIndexOutOfBoundsException ex) {
            numeroClasesPagina = 0;
        } catch (NumberFormatException nfe) {
            numeroClasesPagina = 0;
        }

        try {
            keyOf = ((String) items.get(9)).trim();
            if (keyOf.equals("")) {
                keyOf = null;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            keyOf = null;
        }
        try {
            clave = ((String) items.get(8)).trim();
        } catch (ArrayIndexOutOfBoundsException ex) {
            clave = "";
        }
        try {
            condiciones = ((String) items.get(10)).trim();
        } catch (ArrayIndexOutOfBoundsException ex) {
            condiciones = "";
        }
        try {
            xpathCondicionado = ((String) items.get(11)).trim();
        } catch (ArrayIndexOutOfBoundsException ex) {
            xpathCondicionado = "";
        }
        try {
            claveXML = ((String) items.get(12)).trim();
        } catch (ArrayIndexOutOfBoundsException ex) {
            claveXML = "";
        }
        try {
            // True only for an exact "S" after trimming, so "s" gives false; the same text is kept
            // as claveRepeticion.
            obligatorio = ((String) items.get(13)).trim().equals("S");
            claveRepeticion = ((String) items.get(13)).trim();
        } catch (ArrayIndexOutOfBoundsException ex) {
            obligatorio = false;
            claveRepeticion = "";
        }
    }

    /**
     * initVal, xpath and xpathMapeado must be non-null, since equals is called on each. instancias
     * becomes numeroClasesPagina. keyOf, claveXML and claveRepeticion stay null, and obligatorio
     * stays false.
     */
    public RDef(String id, int pos, int len, String type, String desc, String initVal,
            String element, String xpath, String xpathMapeado,
            int instancias, String clave, String condiciones,
            String xpathcondicionado) throws FieldTypeException {
        this.id = id;
        this.pos = pos;
        this.len = len;
        this.type = type;
        this.desc = desc;
        if (initVal.equals("")) {
            this.initVal = this.getDefaultValue(this.type, this.len);
        } else {
            this.initVal = initVal;
        }
        this.element = element;
        this.xpath = xpath;
        if (this.xpath.equals("")) {
            this.xpath = null;
        }
        this.xpathMapeado = xpathMapeado;
        if (this.xpathMapeado.equals("")) {
            this.xpathMapeado = null;
        }
        numeroClasesPagina = instancias;
        this.clave = clave;
        this.condiciones = condiciones;
        xpathCondicionado = xpathcondicionado;

    }

    /**
     * The same non-null rule holds here. condiciones, clave and xpathCondicionado stay null, and
     * numeroClasesPagina is 0.
     */
    public RDef(String id, int pos, int len, String type, String initVal,
            String element, String xpath, String xpathMapeado)
            throws FieldTypeException {
        this.id = id;
        this.pos = pos;
        this.len = len;
        this.type = type;
        desc = "";
        if (initVal.equals("")) {
            this.initVal = this.getDefaultValue(this.type, this.len);
        } else {
            this.initVal = initVal;
        }
        this.element = element;
        this.xpath = xpath;
        if (this.xpath.equals("")) {
            this.xpath = null;
        }
        this.xpathMapeado = xpathMapeado;
        if (this.xpathMapeado.equals("")) {
            this.xpathMapeado = null;
        }
        numeroClasesPagina = 0;
    }

    public String get_id() {
        return id;
    }

    public int get_pos() {
        return pos;
    }

    public int get_len() {
        return len;
    }

    public String get_type() {
        return type;
    }

    public String get_initVal() {
        return initVal;
    }

    public String get_desc() {
        return desc;
    }

    public String get_element() {
        return element;
    }

    // Con varias alternativas separadas por '#', devuelve la primera que selecciona nodos en el documento
    public String get_xpath(Document documento) {
        if (xpath==null) {
            return null;
        }
        int t = 0;
        String[] xpaths = this.xpath.split("#");
        if (xpaths.length > 1) {
            if (documento!=null) {
                try {
                    XPathUtil XPathAPI = new XPathUtil();
                    for (t = 0; t < xpaths.length; t++) {
                        if (XPathAPI.selectNodeList(documento, xpaths[t])
                            .getLength() > 0) {
                            return xpaths[t];
                        }
                    }
                    return "";
                } catch (Exception te) {
                    te.printStackTrace();
                    return "";
                }
            } else {
                return xpath;
            }
        }
        return xpath;
    }

    public String get_keyOf() {
        return keyOf;
    }

    public String get_xpathMapeado() {
        return xpathMapeado;
    }

    public int get_numeroClasesPagina() {
        return numeroClasesPagina;
    }

    public String get_condiciones() {
        return condiciones;
    }

    public String get_xpathCondicionado() {
        return xpathCondicionado;
    }

    public String get_claveXML() {
        return claveXML;
    }

    public boolean get_obligatorio() {
        return obligatorio;
    }

    public String get_claveRepeticion() {
        return claveRepeticion;
    }

    public RDef set_id(String id) {
        this.id = id;
        return this;
    }

    public RDef set_pos(int pos) {
        this.pos = pos;
        return this;
    }

    public RDef set_len(int len) {
        this.len = len;
        return this;
    }

    public RDef set_type(String type) {
        this.type = type;
        return this;
    }

    public RDef set_initVal(String initVal) {
        this.initVal = initVal;
        return this;
    }

    public RDef set_desc(String desc) {
        this.desc = desc;
        return this;
    }

    public RDef set_element(String element) {
        this.element = element;
        return this;
    }

    /**
     * Unlike the constructors, this stores "" as it is instead of null, so get_xpath then returns
     * "".
     */
    public RDef set_xpath(String xpath) {
        this.xpath = xpath;
        return this;
    }

    public RDef set_keyOf(String xpath) {
        this.keyOf = xpath;
        return this;
    }

    public RDef set_xpathMapeado(String xpathMapeado) {
        this.xpathMapeado = xpathMapeado;
        return this;
    }

    public RDef set_numeroClasesPagina(int numeroClasesPagina) {
        this.numeroClasesPagina = numeroClasesPagina;
        return this;
    }

    public RDef set_condiciones(String condiciones) {
        this.condiciones = condiciones;
        return this;
    }

    public RDef set_xpath_condicionado(String xpath_condicionado) {
        xpathCondicionado = xpath_condicionado;
        return this;
    }

    /**
     * Fields are joined with commas, null ones print as "null", and commas inside values are not
     * escaped.
     */
    public String inspect() {
        return id + "," + pos + "," + len + "," + type + "," + desc + ","
                + initVal + "," + element + "," + xpath + "," + xpathMapeado
                + "," + numeroClasesPagina;
    }

    /**
     * Types match case-insensitively, with "nd" and "as" matched by prefix. Examples: "an" with
     * length 5 gives five spaces, and "num" with length 3 gives "000". Any other type, an empty one
     * included, throws FieldTypeException.
     */
    private String getDefaultValue(String type, int len)
            throws FieldTypeException {
        if (type.toLowerCase().equals("an") || type.toLowerCase().equals("a")) {
            return (RUtils.lJust("", this.len, ' '));
        } else if (type.toLowerCase().equals("sg")
                || type.toLowerCase().equals("cm")) {
            return (RUtils.lJust("", this.len, ' '));
        } else if (type.toLowerCase().equals("num")
                || type.toLowerCase().startsWith("nd")
                || type.toLowerCase().equals("ra")
                || type.toLowerCase().equals("rb")
                || type.toLowerCase().equals("ec")) {
            return (RUtils.rJust("", this.len, '0'));
        } else if (type.toLowerCase().startsWith("as")) {
            // Types starting with "as", and "bool", get an empty default whatever the length, so
            // such fields have no fixed-width filler.
            return ("");
        } else if (type.toLowerCase().equals("bool")) {
            return ("");
        }

        throw new FieldTypeException("Tipo " + this.type
                + " incorrecto en campo " + this.id);
    }
}
