/*
 * Static string and DOM helpers for fixed-width records. They split lines, pad or cut text to a
 * width, find a parent path, escape or strip angle brackets, read a file or classpath resource
 * into one string, and write a DOM subtree back out as XML text. No state is kept. The overloads
 * delegate with a default separator or pad character, and getContenidoDocumento starts
 * getContenidoNodo's recursion at the root element.
 */
package com.zalvitia.aeat.traductor;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RUtils {

    /**
     * sep is a regular expression. Trailing empty tokens are dropped but leading and inner ones
     * are kept, so "a;;b;;" with ";" gives [a, "", b].
     */
    public static Vector split(String line, String sep) {
        String[] datos = line.split(sep);
        Vector tokens = new Vector();
        for (int t = 0; t < datos.length; t++) {
            tokens.add(datos[t]);
        }
        return tokens;

    }

    public static Vector split(String line) {
        // Each single space separates, so "a  b" gives [a, "", b].
        return split(line, " ");
    }

    /**
     * Pads on the right, or cuts keeping the start. Examples: ("ab", 4, '*') gives "ab**", and
     * ("abcdef", 3) gives "abc".
     */
    public static String lJust(String str, int len, char c) {
        if (str.length() > len) {
            return str.substring(0, len);
        }
        int stretch = len - str.length();
        char[] charStretch = new char[stretch];
        for (int i = 0; i < stretch; i++) {
            charStretch[i] = c;
        }
        return (str + String.copyValueOf(charStretch));

    }

    public static String lJust(String str, int len) {
        return lJust(str, len, ' ');
    }


    /**
     * Pads on the left, or cuts keeping the end. Examples: ("7", 3, '0') gives "007", and
     * ("12345", 3) gives "345".
     */
    public static String rJust(String str, int len, char c) {
        if (str.length() > len) {
            int ini = str.length() - len;
            return str.substring(ini);
        }
        int stretch = len - str.length();
        char[] charStretch = new char[stretch];
        for (int i = 0; i < stretch; i++) {
            charStretch[i] = c;
        }
        return (String.copyValueOf(charStretch) + str);

    }

    public static String rJust(String str, int len) {
        return rJust(str, len, ' ');
    }
    
    /**
     * Example: "/a/b/c" gives "/a/b", and null gives "". A path with no '/' makes substring(0, -1)
     * throw StringIndexOutOfBoundsException.
     */
    public static String getPadre(String tmpxpath) {
        String respuesta="";
        if (tmpxpath!=null) {
    	    respuesta=tmpxpath.substring(0,tmpxpath.lastIndexOf('/'));
        }
        return respuesta;
    }        	
    
    /**
     * The test is a plain string prefix, so "/a/bc" matches "/a/b". The result is the last match
     * in list order. For "/a/b/c", the list ["/a", "/a/b"] gives "/a/b", but ["/a/b", "/a"] gives
     * "/a".
     */
    public static String getPadre(String camino, ArrayList listaCaminos) {
        String respuesta="";
        if ((camino==null)||(listaCaminos.isEmpty())) {
            return respuesta;    	
        }
        Object[] acaminos = listaCaminos.toArray();
        int t=0;
        // selecciona el último que encaja con el camino
        // que es el más "detallado".
        for (t=0; t<acaminos.length; t++) {
            if (camino.startsWith((String)acaminos[t])) {
                respuesta=(String)acaminos[t];
            }
        }
        return respuesta;
    }        	
    
    /**
     * Only angle brackets are replaced and '&' is left alone, so "<b>" gives "&lt;b&gt;" and an
     * existing "&lt;" stays as it is.
     */
    public static String mapearCaracteresEspeciales(String cadena) {
    	cadena=cadena.replaceAll("<","&lt;");
    	cadena=cadena.replaceAll(">","&gt;");
    	return cadena;
    }
    
    public static String quitarCaracteresEspeciales(String cadena) {
    	cadena=cadena.replaceAll("<","");
    	cadena=cadena.replaceAll(">","");
    	return cadena;
    }
    
    /**
     * Each line gets "\n", so "\r\n" endings become "\n" and a final newline appears even when the
     * file lacks one. An empty file gives "". FileReader uses the platform default charset.
     */
    public static String getContenidoFichero(String path) throws FileNotFoundException, IOException {
    	String respuesta="";
    	FileReader fr=new FileReader(path);
    	BufferedReader rd=new BufferedReader(fr);
    	String linea="";
    	while ( (linea=rd.readLine())!=null) {
    		respuesta=respuesta.concat(linea.concat("\n"));
    	}
    	rd.close();
    	return respuesta;
    }   
    
    public static String getContenidoRecurso(String nombreRecurso) throws IOException {
    	String respuesta=null;
    	int tamano=0;
        DataInputStream dis=null;
        try {
         // DataInputStream accepts a null inner stream. When a lookup finds nothing, available()
         // throws NullPointerException on that null, and that exception is what moves control to
         // the next lookup. Each lookup asks through a different Class or loader.
         dis = new DataInputStream(RUtils.class.getResourceAsStream("/"+nombreRecurso));
         if (dis!=null) {
             tamano = dis.available();
         }
        } catch (NullPointerException npe) {
            try {
		         // Class loader lookups take names without a leading slash, so none is added here.
		         dis = new DataInputStream(RUtils.class.getClassLoader().getResourceAsStream(nombreRecurso));
		         if (dis!=null) {
		             tamano = dis.available();
		         }
            } catch (NullPointerException npee) {
                try {
			         dis = new DataInputStream(RUtils.class.getClass().getResourceAsStream("/"+nombreRecurso));
			         if (dis!=null) {
			             tamano = dis.available();
			         }
                } catch (NullPointerException npeee) {
                	// probamos
                    try {
	                    dis = new DataInputStream(Recursos.instancia.getClass().getResourceAsStream("/"+nombreRecurso));
	                    if (dis!=null) {
	                        tamano = dis.available();
	                    }
                    } catch (NullPointerException npeeee) {
                    	// esto es un caso muy raro pues supongo que
                    	// no accederá a recursos de cualquier clase
                    	// pero de todas formas...
                    	// peor vale prevenir que curar
                        try {
	                        dis = new DataInputStream(System.class.getClass().getResourceAsStream("/"+nombreRecurso));
	    			         if (dis!=null) {
	    			             tamano = dis.available();
	    			         }
                        } catch (NullPointerException npeeeee) {
                        	// ahora sí probamos con el thread
                        	try {
		                        dis = new DataInputStream(Thread.currentThread().getClass().getResourceAsStream("/"+nombreRecurso));
		                        if (dis!=null) {
		                            tamano = dis.available();
		                        }
                        	} catch (NullPointerException npeeeeee) {
	                        	// o sea que no soy capaz de acceder al recurso
	                        	System.out.println("no se accede al recurso: "+nombreRecurso);
	                        	// Last resort: an empty stream, so the caller gets "" instead of
	                        	// an exception.
	                        	dis = new DataInputStream(InputStream.nullInputStream());
	                        }
                        }
                    }
                }
            }
        }
         // dis always holds a wrapper at this point. If no lookup succeeds, it wraps an empty stream
         // and an empty string is returned.
         if (dis!=null) {
	         // Reads the whole stream and decodes it with the platform default charset.
	         byte[] datosFichero = dis.readAllBytes();
	         dis.close();
	         respuesta=new String(datosFichero);
         } else {
        	 System.out.print("recurso fallado: "+nombreRecurso);
         }
         return respuesta;
    }

   public static String getContenidoDocumento(Document doc) {
        // Only the root element is written, so the XML declaration, the doctype and any comments
        // or processing instructions outside the root are left out.
        return getContenidoNodo(doc.getDocumentElement());
    }

    /**
     * Text and CDATA nodes escape & and <, attribute values also escape ", and comments and
     * processing instructions are dropped. Every element gets a space after its name, so an empty
     * one is written as "<a ></a>".
     */
    public static String getContenidoNodo(Node nodo) {
        String rslt = "";
        // Text and CDATA are recognised by node name, and '>' in them is written unescaped.
        if (nodo.getNodeName().equals("#text") || nodo.getNodeName().equals("#cdata-section")) {
            rslt += nodo.getNodeValue();
            rslt=rslt.replaceAll("&","&amp;");
            rslt=rslt.replaceAll("<","&lt;");
            return rslt;
        } else if (nodo.getNodeName().equals("#comment") || nodo.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            return rslt;
        }
        // Example: element a with attribute x="1" and text "t&" gives <a x="1" >t&amp;</a>.
        // Attributes appear in NamedNodeMap order.
        rslt = rslt + "<" + nodo.getNodeName() + " ";
        NamedNodeMap nnm = nodo.getAttributes();
        for (int j = 0; j < nnm.getLength(); j++) {
            Node nodeAttribute = nnm.item(j);
            String nodeValue = nodeAttribute.getNodeValue().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll("\"","&quot;");
            String nodeName = nodeAttribute.getNodeName();
            rslt = rslt + nodeName + "=" + "\"" + nodeValue + "\" ";
        }
        rslt += ">";

        // procesar hijos
        NodeList nodosHijos = nodo.getChildNodes();
        // Recurses once per child, so the recursion depth equals the tree depth below this node.
        for (int i = 0; i < nodosHijos.getLength(); i++) {
            Node nodoHijo = nodosHijos.item(i);
            rslt +=getContenidoNodo(nodoHijo);
        }
        rslt += "</" + nodo.getNodeName() + ">";
        return rslt;

    }   

}
