package com.zalvitia.aeat.traductor;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Clase que genera Xml a partir de un fichero plano utilizando la definicion de un modelo.
 */
public class ParseadorXML
{
	/**
	 * Level used for the root template's call-templates and for splitting field xpaths into
	 * ancestor entries.
	 */
	public final static int TEMPLATES_LEVEL = 1;
	public final static String SEPARADOR_1 =",";
	public final static String SEPARADOR_2 = ";";
	public final static String SEPARADOR_3 = "|";
	public final static String SEPARADOR_4 = ":"; 
	public final static String SEPARADOR_5 = "#";
	public final static String SEPARADOR_6 = "%";
	/**
	 * Define los diferentes registros que componen el modelo
	 */	
	protected HashMap pages = null;
	/**
	 * Almacena todas las definiciones del modelo
	 */	
	protected Vector bucket = null;
	
	private HashMap xpathsForXML; // Va a contener las distintas estructuras Xpath para generar XSL
	private HashMap keysForXML; // Va a contener las llaves XML de cada parte padre de la principal
	/**
	 * Parent xpath of repeated fields, mapped to their repeat count as an Integer.
	 */
	private HashMap repeatedXpaths;
	private XSDUtil esquema = null;
	
	private String patronNombreModelo = null;
	private int ejercicio = 0;
	private String identificador = null;
	private String nameXmlDatos = null;
	private String nameEsquemaDatos = null;
	private String nameDescriptorModelo = null;
	private String nameXslPlantillaXml = null;
	private String nameDatosHost = null;
	private String directorio = "";
	
	private Document docXMLSalida;
	private boolean recursos = false;
    private String strLibreriaXsl = "";
	
	public ParseadorXML(String modelo, String iden, int ejercicio, boolean usarRecursos, String directorio)
	{
		this.recursos = usarRecursos;
		this.identificador = iden;
		this.directorio = directorio;
		this.ejercicio = ejercicio;
		
		// Load failures are only printed, so the object can exist without a loaded model.
		try {
			cargaFicherosModelo(modelo);
		} catch(FileNotFoundException fne) {
			System.out.print("Excepcion por filenotfoundexception: " + fne);
		}
		catch(IOException ioe) {
			System.out.print("Excepcion por IOException: " + ioe );
		}
	}

	protected boolean cargaFicherosModelo(String modelo) throws FileNotFoundException, IOException
	{
		boolean respuesta = true;
		this.patronNombreModelo = modelo;
		// Every name derives from the model pattern and identificador, so identificador must be
		// set before this call.
		this.nameXmlDatos = this.identificador + "." + this.patronNombreModelo + ".xml";
		this.nameEsquemaDatos = "esq" + this.patronNombreModelo + ".xsd";
		this.nameXslPlantillaXml = this.patronNombreModelo + "_xml.xsl";
		this.nameDatosHost = this.identificador + "." + this.patronNombreModelo;
		this.nameDescriptorModelo = "main" + this.patronNombreModelo + ".txt";
		this.strLibreriaXsl = "";
		
		if(this.recursos) {
		    this.strLibreriaXsl = RUtils.getContenidoRecurso("lib-pasoaxml.xsl");
		} else {
		    this.strLibreriaXsl = RUtils.getContenidoFichero(this.directorio + File.separator + "lib-pasoaxml.xsl");
		}
		
		respuesta = leerMain();

		return respuesta;
	}
	
	/** Genera un fichero Xml a partir de los ficheros plano y Xsd ubicados en el directorio
	 * @param iden El identificador del fichero xml que se quiere generar
	 * @param txtIn Flujo con el texto plano; si es null se lee el fichero del directorio
	 * @param xmlOut Flujo de salida del Xml; si es null se escribe un fichero en el directorio
	 * @return true si se ha generado correctamente false en otro caso
	 */
	public boolean generarFicheroXML(String iden, InputStream txtIn, OutputStream xmlOut) 
	{
		// Only the names that depend on the identifier are rebuilt. Schema, descriptor and
		// stylesheet names keep the model given at construction.
		this.identificador = iden;
		this.nameXmlDatos = this.identificador + "." + this.patronNombreModelo + ".xml";
		this.nameDatosHost = this.identificador + "." + this.patronNombreModelo;		
		return generarFicheroXML(txtIn, xmlOut);
	}
	
	/** Genera un fichero Xml a partir de los ficheros plano y Xsd ubicados en el directorio
	 * @param txtIn Flujo con el texto plano; si es null se lee el fichero del directorio
	 * @param xmlOut Flujo de salida del Xml; si es null se escribe un fichero en el directorio
	 * @return true si se ha generado correctamente false en otro caso
     */
	public boolean generarFicheroXML(InputStream txtIn, OutputStream xmlOut) 
	{
		String strXsl = null;
		boolean estado = true;
		
		try {
			// The schema and the stylesheet are rebuilt on every call.
			strXsl = generarXSL_Xml();
			if(strXsl == null) {
				return false;
			}
			
			TransformerFactory tFactory  = TransformerFactory.newInstance();
			ArrayList documents = this.prepararTextoPlano(txtIn);
			
			if(documents!=null)
			{
				Templates stylesheet = null;
				
				if(this.recursos) {
					stylesheet = tFactory.newTemplates(new StreamSource(new StringReader(strXsl)));
				} else {
					stylesheet = tFactory.newTemplates(new StreamSource(new File(this.directorio + File.separator + this.nameXslPlantillaXml)));
				}
				
				// Each record document is transformed on its own, in order, by one Transformer.
				// This gives one partial result per record for mergeDOM.
				StringWriter[] resultadosParciales = new StringWriter[documents.size()];
				Transformer transformer = stylesheet.newTransformer();
				System.out.println(transformer);
				for(int i=0; i<documents.size(); i++) {
					Document doc = (Document) documents.get(i);
					DOMSource fuente = new DOMSource(doc);
					resultadosParciales[i] = new StringWriter();
					transformer.transform(fuente,new StreamResult(resultadosParciales[i]));
				}
			
				StreamResult resultado=null;
				
				if(xmlOut != null) {
					resultado = new StreamResult(xmlOut);
				} else {
					resultado = new StreamResult(new FileOutputStream(this.directorio + File.separator + this.nameXmlDatos));
				}
				
				mergeDOM(resultadosParciales, resultado);
	        } else {
	            return false;
	        }
		} catch(TransformerConfigurationException tce) {
			tce.printStackTrace();
			estado = false;
		} catch(TransformerException te) {
			te.printStackTrace();
			estado = false;
		} catch(FileNotFoundException fne) {
			fne.printStackTrace();
			estado = false;
		} catch(Exception ex) {
			ex.printStackTrace(); 
			estado = false;
		}
		return estado;
	}
	
	/**
	 * '&' is escaped first so the entities added next are not escaped twice. Each control
	 * character found is replaced everywhere at once, and the length never changes because replace
	 * swaps one char for one.
	 */
	private String transformaEntities(String txt)
	{
		String aux = txt;
		//transformar
		aux = aux.replaceAll("&", "&amp;");
		aux = aux.replaceAll("'", "&apos;");
		aux = aux.replaceAll("\"", "&quot;");
		
		// quitar caracteres de control
		int tam = aux.length();
		for(int i=0; i<tam; i++) {
			if(Character.isISOControl(aux.charAt(i))) {
				aux = aux.replace(aux.charAt(i),' ');
			}
		}
		return aux;
	}
	
	/**
	 * Recorre los tags del texto comprobandolos contra el esquema.
	 * Devuelve el texto recibido sin modificar.
	 */
	private String quitaLtGt(String str)
	{
		String aux = str;
		String[] splits = str.split("<[^<>]*>");
		String salida = "";
		try
		{
			int index = 0;
			for(int i=0; i<splits.length; i++) 
			{
				if(splits[i].length() > 0) {
					String tag = str.substring(index, str.indexOf(splits[i],index));
					index = str.indexOf(splits[i],index) + splits[i].length();
					salida += procesaTag(tag);
					splits[i] = splits[i].replaceAll("<", "&quot;");
					splits[i] = splits[i].replaceAll(">", "&quot;");
					salida += splits[i];
				}
			}
			
			if(index < str.length())
			{
				String tag = str.substring(index);
				salida += procesaTag(tag);
			}
			return aux;
		}
		catch(XSDUtilException xsde)
		{
			xsde.printStackTrace();
		}
		return aux;
	}
	
	/**
	 * Procesa un trozo de texto que puede tener varios tags seguidos.
	 * Los tags que no esten en el esquema se convierten a &quot;.
	 */
	private String procesaTag(String tagXML) throws XSDUtilException
	{
		String procesado = "";
		String[] tags = tagXML.split(">");
		for(int k=0; k<tags.length; k++)
		{
			if(tags[k].length() > 0)
			{
				String tag = tags[k] + ">";
				// "</A>" and "<A/>" both check the name "A". A tag with attributes checks its
				// whole inner text.
				String tagName = tag.substring(1, tag.length()-1);
				if(tagName.startsWith("/"))
					tagName = tagName.substring(1);
				if(tagName.endsWith("/"))
					tagName = tagName.substring(0, tagName.length()-1);
				if(!esquema.isValidNode(tagName))
				{
					tag = tag.replaceAll("<", "&quot;");
					tag = tag.replaceAll(">", "&quot;");
				}
				procesado += tag;					
			}
		}
		return procesado;
	}
	
	/** Combina todos los resultados parciales en un único fichero Xml
	 * @param doms Array con el Xml de cada uno de los registros de nuestro modelo
	 * @param out El StreamResult en el que se generará el fich XML resultante  
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 * @throws IOException
	 */
	private void mergeDOM(StringWriter[] doms, StreamResult out) throws TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException, FactoryConfigurationError, SAXException, IOException 
	{		
		// With no partial results nothing is written to out.
		if(doms.length > 0) {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The stylesheet's output method is text, so each partial result is markup written as
			// plain text and has to be parsed again. The first result becomes the base tree; the
			// others are merged into it starting from "/" plus their root name.
			String linea = this.transformaEntities(doms[0].toString());
			Document d = db.parse(new InputSource(new StringReader(linea)));
			Node raiz = d.getDocumentElement();
			
			for(int i=1; i<doms.length; i++) {
				linea = this.transformaEntities(doms[i].toString());
				Document d2 = db.parse(new InputSource(new StringReader(linea)));
				Node raizAux = d2.getDocumentElement();
				copiaXML(raiz,raizAux,"/"+raizAux.getNodeName());
			}
			
			//así ya tenemos todo el árbol con los valores
			writeXML(d,out);
		}
	}
	
	/** Copia en el árbol destino los nodos de otro árbol asegurando el orden del esquema Xsd
	 * @param raiz Árbol Xml final asegurando el orden del esquema
	 * @param otro Árbol Xml del que vamos a obtener datos
	 * @param xpathComun XPath común a ambos nodos
	 */
	private void copiaXML(Node raiz, Node otro, String xpathComun )
	{
		Document docRaiz = raiz.getOwnerDocument();

		NodeList hijosOtro = otro.getChildNodes();
		NodeList hijosRaiz = raiz.getChildNodes();
		
		// se añaden todos los hijos de otro y se queda el árbol actual.
		if(hijosOtro.getLength() > 0)
		{
			// With no children on this side, every child of otro, text nodes included, is
			// deep-imported as is.
			if(hijosRaiz.getLength() <= 0  ) {
				for(int i=0; i<hijosOtro.getLength(); i++)
				{
					raiz.appendChild(docRaiz.importNode(hijosOtro.item(i),true));
				}	
			}
			else
			{
				int indOtro=0, indRaiz=0;
				try {
					while(indOtro<hijosOtro.getLength() && indRaiz<hijosRaiz.getLength()) 
					{
						// si no estamos en un elemento nodo pasamos al siguiente elemento
						if(hijosOtro.item(indOtro).getNodeType()!=Node.ELEMENT_NODE) {
							indOtro++;
							continue;
						}
						
						// si no estamos en un elemento raiz pasamos al siguiente elemento
						if(hijosRaiz.item(indRaiz).getNodeType()!=Node.ELEMENT_NODE) {
							indRaiz++;
							continue;
						}
						
						String xpathRaiz = xpathComun + "/" + hijosRaiz.item(indRaiz).getNodeName();
						String xpathOtro = xpathComun + "/" + hijosOtro.item(indOtro).getNodeName();
					
						// Children are merged as two lists sorted in schema order. A negative
						// result means the existing child comes first, a positive one means otro's
						// child is inserted before it, and zero means the same element.
						int comparacion = esquema.compareXPath(xpathRaiz, xpathOtro);
						if(comparacion < 0)
						{
							indRaiz++; // Avanzamos en el árbol 
						}
						else if(comparacion > 0)
						{
							Node copia = docRaiz.importNode(hijosOtro.item(indOtro),true);
							// hijosRaiz is a live NodeList, so after insertBefore the copy sits at
							// indRaiz and the node it was placed before moves to indRaiz+1. The
							// next pass compares otro's following child against the copy, which
							// keeps inserted nodes in otro's order.
							raiz.insertBefore(copia,hijosRaiz.item(indRaiz));
							indOtro++;
						}
						else
						{
							// For an element the schema lets repeat, equal names are not merged.
							// The walk moves past the existing occurrence, so otro's occurrence
							// ends up after the existing ones or is appended at the end. Single
							// elements are merged recursively instead.
							if(esquema.isMultiple(xpathRaiz)) {
								indRaiz++;
							} else {
								copiaXML(hijosRaiz.item(indRaiz),hijosOtro.item(indOtro),xpathRaiz);
								indOtro++;
								indRaiz++;
							}
						}
					}
				}
				catch(XSDUtilException xsde) { 
					xsde.printStackTrace();
					return;
				}	
				
				// Añadir los elementos que faltan por el final
				if(indOtro < hijosOtro.getLength()) {
					for(;indOtro<hijosOtro.getLength();indOtro++) {
						raiz.appendChild(docRaiz.importNode(hijosOtro.item(indOtro),true));
					}			
				}
			}
		} 
	}

	private void writeXML(Node n,StreamResult out) throws TransformerFactoryConfigurationError, TransformerException
	{
		DOMSource domSource = new DOMSource(n);
		// An identity transform serialises the merged tree unchanged.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(domSource,out);
	}

	private String generarXSL_Xml()
	{
		String strXsl=null; //Cadena que contendrá la cadena XSL con la que se cargarán los templates
		StringBuffer cabecera = new StringBuffer();
		StringBuffer plantillaprincipal = new StringBuffer();
		StringBuffer variable = new StringBuffer();
		StringBuffer keysets = new StringBuffer();
		StringBuffer pie = new StringBuffer();

		//Cabecera de la plantilla XSL
		cabecera.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
		cabecera.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:output method=\"text\" encoding=\"ISO-8859-1\" indent=\"no\"/>\n");
		//Pie de la plantilla XSL
		pie.append("</xsl:stylesheet>\n");
			
		//Con recursos la librería se inserta directamente dentro del propio fichero XSL
	 	if(!this.recursos) {
			cabecera.append("<xsl:include href=\"lib-pasoaxml.xsl\"/>\n");
	  	} else {
			cabecera.append(this.strLibreriaXsl);
	  	}

		try {
			esquema = new XSDUtil();
			// The schema must be loaded before generarArrayXPath, which asks it for common
			// ancestors. generarKeySets then reads the keys that step collected.
			if(this.recursos) {
				String xsdStr = RUtils.getContenidoRecurso(ejercicio + "/" + this.nameEsquemaDatos);
				esquema.setSchema(new ByteArrayInputStream(xsdStr.getBytes()));
			} else {
				esquema.setSchema(new FileInputStream(this.directorio + File.separator + this.nameEsquemaDatos));
			}
			generarArrayXPath();
			keysets.append(generarKeySets());
			plantillaprincipal.append(this.generarRootTemplatesXML());
			variable.append(this.generarMacroVariable());
		} catch(XSDUtilException e) {
			System.out.println("No se pudo cargar el esquema: " + e.getMessage());
			esquema = null;
			return null;
		} catch(IOException e) {
			System.out.println("Error generando plantilla: " + e.getMessage());
			return null;
		}

		// xsl:key declarations and the variable are top-level elements. They go before the root
		// template, all inside the header's xsl:stylesheet.
		strXsl = cabecera.toString();
		strXsl += keysets.toString();
		strXsl += variable.toString();
		strXsl += plantillaprincipal.toString();
		strXsl += pie.toString();
		
		//Generar el fichero XSL para que se pueda consultar en caso de error.
		if(!this.recursos) {
			try {
				FileOutputStream fout = new FileOutputStream(this.directorio + File.separator + this.nameXslPlantillaXml);
				fout.write(strXsl.getBytes("ISO-8859-1"));
				fout.close();
			} catch(Exception e) {
				System.out.print(e.getMessage() + e.getLocalizedMessage());
			}
		} 
		
		return strXsl;
	}

	private String generarRootTemplatesXML()
	{
		StringBuffer buffer = new StringBuffer();
		try {
			ArrayList rootElement = esquema.getChildElements(null);
			String raiz = null;
			buffer.append("<xsl:template match=\"/\">\n");
			if(rootElement.size() > 0) {
				// The first entry of the root list is taken as the document element. Its tags are
				// emitted as escaped text because the output method is text.
				raiz = ((String[]) rootElement.get(0))[0];
				buffer.append("<xsl:text>&lt;" + raiz + "&gt;</xsl:text>\n");
			}
			
			// Only level-1 paths produced by some field get a call-template.
			ArrayList elements = esquema.getXpathsForLevel(ParseadorXML.TEMPLATES_LEVEL);
			for(int i=0;i<elements.size();i++) {
				if(xpathsForXML.containsKey(elements.get(i))) {
					XPathDataObject xpathObj = (XPathDataObject)xpathsForXML.get(elements.get(i));
					buffer.append(xpathObj.generateCallTemplate(esquema,this.keysForXML,this.xpathsForXML));
				}
			}
			
			if(rootElement.size() > 0) {
				buffer.append("<xsl:text>&lt;/" + raiz + "&gt;</xsl:text>\n");
			} 
			buffer.append("</xsl:template>\n");
		} catch(XSDUtilException e) {
			System.out.println("Error obteniendo elementos raices del esquema: " + e.getMessage());
		}
		
		return buffer.toString();
	}
	
	private void generarArrayXPath()
	{
		this.xpathsForXML = new HashMap(); 
		this.keysForXML = new HashMap();		
		this.repeatedXpaths = new HashMap();
		//Se procesan todos los campos de todos los registros del modelo
		for (int i = 0; i < bucket.size();i++) {
			estructuraPagina pagina = (estructuraPagina)bucket.get(i);
			Struct camposPagina = pagina.getStructure();
			// TAG_LENGTH is static and is set before each record's fields are processed, so it
			// holds the current record's value; "R01" gives 4.
			XPathDataObject.TAG_LENGTH = pagina.getNombreRegistro().length() + 1;			
			// Field indexes run from 1 to lengthDefinicion inclusive.
			for(int j=1;j<=camposPagina.lengthDefinicion();j++) {
				RDef campo = camposPagina.field(j);
				procesarXpathForXML(campo,pagina.getNombreRegistro());
			}
		}
	}
	
	private void procesarXpathForXML(RDef campo, String nombreReg)
	{

		//Primero se procesa el xpath, que puede contener varios
		if(campo.get_xpath(null)==null)
			return;
		
		// En esta RDef hay varios xpaths asignados
		String[] xpaths = campo.get_xpath(null).split(ParseadorXML.SEPARADOR_5);
		String condiciones = null;
		if(campo.get_condiciones()!=null && !campo.get_condiciones().equals("")) {
			condiciones = campo.get_condiciones();
		} 
		
		for(int i=0; i<xpaths.length; i++) {
			boolean tieneDatos = true;
				
			if(campo.get_numeroClasesPagina() > 0)
			{
				// campos repetidos
				this.repeatedXpaths.put(xpaths[i].substring(0,xpaths[i].lastIndexOf("/")), new Integer(campo.get_numeroClasesPagina()));
			}
		
			if(tieneDatos)
			{
				// Añadimos el xPathDataObject completamente
				XPathDataObject xpathObj = null;
				// An xpath seen again is not duplicated. Its entry gains another position/length
				// pair, and generarKeySets emits one key per pair. The condition comes only from
				// the field that created the entry.
				if(!xpathsForXML.containsKey(xpaths[i]))
				{
					xpathObj = new XPathDataObject(xpaths[i],campo.get_type(),campo.get_pos(),campo.get_len());
					xpathObj.setCondicion(condiciones);
					xpathsForXML.put(xpaths[i],xpathObj);
				}
				else
				{
					xpathObj = (XPathDataObject) xpathsForXML.get(xpaths[i]);
					xpathObj.addPosition(campo.get_pos(),campo.get_len());
				}
				
				// The record name is overwritten, so the entry keeps the last record that used it.
				xpathObj.setRecordName(nombreReg);
				//procesar clave
				String keyOf = campo.get_claveXML();
				if(keyOf != null && !keyOf.equals("")) {
					try {
						// The field xpath is filed in keysForXML under the nearest ancestor it
						// shares with claveXML.
						String padreClave = esquema.getCommonAncestor(keyOf,xpaths[i]);
						xpathObj.addKeyOf(padreClave);
						ArrayList fields = null;
						if(!keysForXML.containsKey(padreClave)) {
							fields = new ArrayList();
							keysForXML.put(padreClave,fields);
						} else {
							fields = (ArrayList) keysForXML.get(padreClave);
						}
						fields.add(xpaths[i]);
					} catch(XSDUtilException e) {
						e.printStackTrace();
					}
				}
				
				//Condicionado
				String aplicarA = campo.get_xpathCondicionado();
				if(aplicarA != null && !aplicarA.equals(""))
				{
					xpathObj.setAplicarA(aplicarA);
				}
				
				//ContemplarCasoRepeticiones
				int numClasesPag = campo.get_numeroClasesPagina();
				xpathObj.setRepeticiones(numClasesPag);		
				
				ArrayList subXpaths = xpathObj.splitInSubXPaths(ParseadorXML.TEMPLATES_LEVEL); // hasta nivel 1
				// Every sub-path except the last, which is the field itself, gets an ancestor
				// entry. A new entry copies condition, target, record and repetitions from this
				// field; an existing one only has its repetitions overwritten.
				for(int j=0; j<subXpaths.size()-1; j++)
				{
					String subXpath = (String) subXpaths.get(j);
					if(!xpathsForXML.containsKey(subXpath))
					{
						XPathDataObject obj = new XPathDataObject(subXpath);
						obj.setCondicion(xpathObj.getCondicion());
						obj.setAplicarA(xpathObj.getAplicarA());
						obj.setRecordName(xpathObj.getRecordName());
						obj.setRepeticiones(xpathObj.getRepeticiones());
						xpathsForXML.put(subXpath,obj);
					}
					else
					{
						XPathDataObject obj = (XPathDataObject) xpathsForXML.get(subXpath);
						obj.setRepeticiones(xpathObj.getRepeticiones());
					}	
				}
					
				//Establecer la clave de repeticion en la parte superior
				if(subXpaths.size() > 1)
				{
					String padre = (String)subXpaths.get(subXpaths.size() - 2);
					XPathDataObject obj = (XPathDataObject) xpathsForXML.get(padre);
					obj.setClaveRepeticiones(campo.get_claveRepeticion());
					if(campo.get_obligatorio())
					{
						obj.setObligatorio(true);
					}
				}
			}
		}
	}

	private String generarMacroVariable()
	{
		StringBuffer variable = new StringBuffer();
		variable.append("<xsl:variable name=\"variables\">\n");
		if(xpathsForXML != null) {
			String[] actual = null;
			
			Iterator xpathIte = xpathsForXML.keySet().iterator();			
			while(xpathIte.hasNext()) {
				XPathDataObject xpathObj = (XPathDataObject) xpathsForXML.get(xpathIte.next());
				actual = xpathObj.generateXSLVariable(esquema, this.keysForXML, this.xpathsForXML, this.repeatedXpaths);
				if(actual != null && actual.length > 0) {
					for(int i=0;i<actual.length;i++) {
						// Every entry starts with a comma and is written unescaped. HashMap order
						// is unspecified, so entry order can differ between runs.
						variable.append("  <xsl:text disable-output-escaping=\"yes\">,");
						variable.append(actual[i]);
						variable.append("</xsl:text>\n");
					}
				}
			}
		}
		variable.append("</xsl:variable>\n");
		return variable.toString();
	}

	public String generarKeySets()
	{
		StringBuffer keyset = new StringBuffer();
		
		String key, xpath;
		XPathDataObject keyObj;
		ArrayList values;
		
		
		for(Iterator keyIter = this.keysForXML.keySet().iterator(); keyIter.hasNext();) {
			key = (String) keyIter.next();
			values = (ArrayList) this.keysForXML.get(key);
			if(values.size() > 0) {
				// Only the positions of the first field filed under an ancestor build its keys.
				xpath = (String) values.get(0);
				XPathDataObject obj = (XPathDataObject) xpathsForXML.get(xpath);
				keyObj = (XPathDataObject) xpathsForXML.get(key);
			
				ArrayList positions = obj.getPositions();
				String sufijo = "";
				for(int i=0;i<positions.size();i++) {
					Point p = (Point) positions.get(i);
					keyset.append("<xsl:key name=\"");
					// '/' becomes 'P' to form the key name, and each further position adds "_i".
					// For example "/A/B" gives "PAPB", "PAPB_i", "PAPB_i_i".
					keyset.append(key.replace('/', 'P'));
					keyset.append(sufijo);
					// If the ancestor repeats more than once, every record of that name is
					// indexed; otherwise only the first one is.
					if(keyObj.getRepeticiones() > 1) {
						keyset.append("\" match=\"/RECORD/" + obj.getRecordName() + "\" use=\"");	
					} else {
						keyset.append("\" match=\"/RECORD/" + obj.getRecordName() + "[position() = 1]\" use=\"");						
					}
					// The key value is substring(., x, y) of the record text; a point (5, 3) takes
					// characters 5 to 7.
					keyset.append("substring(.," + p.x +"," + p.y + ")");
					keyset.append("\"/>\n");
					sufijo+="_i";				
				}
			}
		}
		return keyset.toString();
	}

	/**
	 * Builds the use expression for one repetition of a repeated node from its leaf children,
	 * taking the numRepeticion-th position of each.
	 */
	private String genUseForKey(String nodoRepetido, int numRepeticion) throws XSDUtilException
	{
		String uso = "";
		int contador = 0;
		//Obtener todos los nodos hijo del nodo nodoRepetido
		ArrayList hijos = this.esquema.getChildElements(nodoRepetido);
		if(hijos != null && hijos.size() > 0) {
			for(int i=0;i<hijos.size();i++) {				
				String[] hijoArray = (String[]) hijos.get(i);
				XPathDataObject hijo = (XPathDataObject) this.xpathsForXML.get(nodoRepetido + "/" + hijoArray[0]);
				if(esquema.getChildElements(hijo.getXPath()).size()==0) {
					System.out.println(hijo.getXPath());
					ArrayList positions = hijo.getPositions();
					Point p = (Point) positions.get(numRepeticion);
					if(hijo != null) {
						uso += "," + "substring(.," + p.x + "," + p.y + ")";
						contador++;
					}
				}
			}
			// Two leaves at (1, 3) and (5, 2) give "concat(substring(.,1,3),substring(.,5,2))". A
			// single leaf gives its substring without concat, and no leaf gives "".
			if(contador > 0) {
				uso = uso.substring(1);
				if(contador > 1) {
					uso = "concat(" + uso + ")";
				}
			}
		}
		return uso;	
	}

	private ArrayList prepararTextoPlano( InputStream txtIn)
	{
		StringBuffer txt = new StringBuffer();
		ArrayList salida = new ArrayList();
		if(this.nameDatosHost!=null) 
		{
			try {
				InputStream in = txtIn;
				
				if(in==null) {
					in = new FileInputStream(this.directorio + File.separator + this.nameDatosHost);
				}

				byte[] buffer = in.readAllBytes();
				in.close();
				String bufferStr = new String(buffer, "ISO-8859-1");
				// When "</VECTOR>" appears after position 0, only the text between its end (9
				// characters on) and the last "</" is kept. A match at position 0 is treated as
				// absent.
				int vectorInd = bufferStr.indexOf("</VECTOR>");
				if(vectorInd <= 0)
				{
					txt.append(bufferStr);
				}
				else
				{
					int ultInd = bufferStr.lastIndexOf("</");
					txt.append(bufferStr.substring(vectorInd+9,ultInd));
				}
			
				String delimClose = ">", delimOpen = "</";
				int indClose = -1, indOpen = -1, ant = 0;
				String linea;
				// This splits the text into one record per closing tag. Each piece runs from the
				// end of the previous piece to the '>' after the next "</". For example
				// "<A>12</A><B>3</B>" gives "<A>12</A>" and "<B>3</B>". Text after the last
				// closing tag is dropped.
				do {
					indOpen = txt.indexOf(delimOpen,indOpen+1);
					if(indOpen >= 0) {
						indClose = txt.indexOf(delimClose, indOpen);
						linea = txt.substring(ant,indClose+1);
						salida.add(parseaLinea(linea));
						ant = indClose+1;
					}					
				} while(indOpen >= 0);
		
			} catch(FileNotFoundException e) {
				e.printStackTrace();
				salida = null;
			} catch(IOException e) {
				e.printStackTrace();
				salida = null;
			} catch(ParserConfigurationException e) {
				e.printStackTrace();
				salida = null;				
			} catch(FactoryConfigurationError e) {
				e.printStackTrace();
				salida = null;
			} 
		}
		return salida;
	}

	/**
	 * Inicializa los vectores de registros del objeto a partir de una descripcion en ficheros externos.
	 * @return exito de la operacion.
	 */
	private boolean leerMain() 
	{
		 boolean resultado = true;
		 
		 try {
		 		pages = new HashMap();
		 		bucket = new Vector();
		 		String iden = "";
		
				if(recursos) {
					String contenidoFichero =  RUtils.getContenidoRecurso(this.ejercicio + "/" + this.nameDescriptorModelo); 
					// Resource descriptors are split on CRLF. Each line is a record name, and bucket
					// keeps descriptor order, which sets the processing order.
					String[] lineas = contenidoFichero.split("\r\n");
					
					for(int t=0; t<lineas.length; t++) {
						pages.put(lineas[t],new Vector());
						bucket.add(new estructuraPagina(this.ejercicio + "/dr" + this.patronNombreModelo + lineas[t] + ".txt",recursos));
					}
					
					return resultado;
				}

				FileReader fDescriptorModelo = new FileReader(this.directorio + File.separator + this.nameDescriptorModelo);
				try (BufferedReader rd = new BufferedReader(fDescriptorModelo)) {
					iden = "";
					while((iden = rd.readLine())!=null) { 
						pages.put(iden,new Vector());
						bucket.add(new estructuraPagina(this.directorio + File.separator + "dr" + this.patronNombreModelo + iden + ".txt",recursos));
					}
				}
				
		} catch(FileNotFoundException fne) {
			System.out.print(fne.getClass() + ": " + fne.toString());
			resultado = false;					
		} catch(IOException ioe) {
			System.out.print(ioe.getClass() + ": " + ioe.toString());
			resultado = false;					
		} catch(FieldTypeException fte) {
			System.out.print(fte.getClass() + ": " + fte.toString());
			resultado = false;					
		}
		
		return resultado;
	}
    
	public void setDirectorio(String strDirectorio) {
	    this.directorio = strDirectorio;
	}
	
	public String getDirectorio(String strDirectorio) {
	    return this.directorio;
	}
	
	private Document parseaLinea(String linea) throws ParserConfigurationException, FactoryConfigurationError
	{
		Document d=null;

		// The record name is the text between the first '<' and the first '>'. The value is
		// everything from that '>' to the last '<'. Inner angle brackets become '-' so the value
		// stays one text node.
		String regName = linea.substring(linea.indexOf("<")+1,linea.indexOf(">"));
		String contenido = linea.substring(linea.indexOf(">")+1,linea.lastIndexOf("<"));
			
		contenido = contenido.replaceAll("<", "-");
		contenido = contenido.replaceAll(">", "-");
			
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		d = db.newDocument();
			
		// Each record becomes <RECORD><name>value</name></RECORD>, the shape the generated keys
		// match with "/RECORD/" plus the record name.
		Element rec = d.createElement("RECORD");
		d.appendChild(rec);
			
		Element elem = d.createElement(regName);
		rec.appendChild(elem);
			
		Text text = d.createTextNode(contenido);
		elem.appendChild(text);
		return d;
	}
}
