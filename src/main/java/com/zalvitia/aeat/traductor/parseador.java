package com.zalvitia.aeat.traductor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Clase parseadora. 
 * Transforma el XML de datos de un modelo en el fichero plano
 * correspondiente mediante una plantilla xsl generada a partir
 * de las descripciones de registro.
 */
public class parseador {

	// Constantes de separadores
	public static final int TEMPLATES_LEVEL = 1;
	public static final String SEPARADOR_1 = ",";
	public static final String SEPARADOR_2 = ";";
	public static final String SEPARADOR_3 = "|";
	public static final String SEPARADOR_4 = ":";
	public static final String SEPARADOR_5 = "#";
	public static final String SEPARADOR_6 = "%";

	// atributos de la clase 
	// estado indica si tuvo éxito o no
	public boolean estado = true;
	// error contiene el error correspondiente, en su caso
	private String error = "";
	// propiedades globales de la clase (señaladas protected 
	// por si derivan las clases)
	protected HashMap pages = null;
	/**
	 * Holds one estructuraPagina per line of the main file, in file order. It is filled by
	 * leerMain and walked by index.
	 */
	protected Vector bucket = null;
	// patronNombreModelo contiene el código del modelo
	String patronNombreModelo = null;
	// identificador con los datos de referencia
	String identificador = null;
	// nameXmlDatos contiene el nombre del XML de datos
	String nameXmlDatos = null;
	// Indicador de si se ha fijado el nombre del XML de datos
	// desde fuera
	boolean nombreXml = false;
	// nameEsquemaDatos contiene el nombre del esquema (.xsd)
	// de validación del XML de datos
	String nameEsquemaDatos = null;
	// El nombre del fichero main del modelo
	String nameDescriptorModelo = null;
	// nameXslPlantillaTxt contiene el nombre del xsl
	// de traducción para la salida - txt
	String nameXslPlantillaTxt = null;
	// nameXslPlantillaXml contiene el nombre del xsl
	// de traducción para la salida - xml
	String nameXslPlantillaXml = null;
	// nameDatosHost contiene el nombre del
	// hostfile generado por la plantilla de salida
	String nameDatosHost = null;
	// modelo es el número del modelo a procesar
	String modelo = "";
	// ejercicio es lo que su nombre indica
	int ejercicio = 0;
	// fXmlDatos contiene el fichero con el XML de los datos
	File fXmlDatos = null;
	// fEsquemaDatos contiene el esquema de verificación 
	// del XML de datos
	File fEsquemaDatos = null;
	// fDescriptorModelo contiene el fichero main con la lista de páginas
	FileReader fDescriptorModelo = null;
	// fXslPlantillaTxt contiene el xsl de transformación a datos de host
	File fXslPlantillaTxt = null;
	// fXslPlantillaXml contiene el xsl de transformación a xml enriquecido
	File fXslPlantillaXml = null;
	// fDatosHost contiene el fichero plano con el resultado
	// de la transformación del XML utilizando el xsl
	File fDatosHost = null;
	// Indicador de si los ficheros se leen como recursos
	// en lugar de desde el directorio de trabajo
	boolean recursos = false;
	// Indicador de si el esquema ya se ha cargado
	boolean bEsquemaDatos = false;
	// El esquema cargado, que se fija en cada factoría nueva
	Schema schema = null;
	// Indicador de si la libreria xsl ya se ha cargado
    boolean bLibreriaXsl = false;
	// Indicador de si el xsl de preparacion de datos ya se ha cargado
	boolean bXslPRE_SCED = false;
	// Indicador de si se valida contra el esquema
	boolean validar = false;
	// Para controlar si ya se ha leido la descripción de registro
	boolean bDescripcionRegistro = false;
	// Contenidos generados a tener en cuenta
    String strLibreriaXsl = "";
	String strPRE_SCEDxsl = "";
	// Variable que indicará el 'directorio' donde buscar
	// todos los ficheros
	protected String directorio = "";
	// DOM object que representa el árbol
	public Document documento;
	public Element rootElement;
	// paginas es un ArrayList con las páginas a leer
	protected ArrayList paginas = null;
	// posicionesCampos
	protected ArrayList posicionesCampos = null;
	// strKeySets tiene los nombres de las páginas complementarias y las plantillas
	// asociadas
	protected String strKeySets = null;
	// si PRE_SCED vamos a leer los campos calculados
	protected boolean PRE_SCED = false;
	// Controlador de errores
	ParseadorErrorHandler saxErrorHandler = null;
	DocumentBuilderFactory factory = null;
	DocumentBuilder dBuilder = null;
	

	/** constructor 
	 * @param modelo Modelo
	 * @param iden Identificador
	 * @param ejercicio Ejercicio
	 * @param usarRecursos Si los ficheros se leen como recursos
	 * @param dirTrabajo Directorio de trabajo
	 */
	public parseador(String modelo, 
			         String iden, 
			         int ejercicio, 
			         boolean usarRecursos, 
			         String dirTrabajo) {
		super();

		identificador = iden;
		recursos = usarRecursos;
		this.ejercicio = ejercicio;

		if (dirTrabajo == null) 
			directorio = "";
		else 
			directorio = dirTrabajo;

		try {
			// Load failures are only printed. The object is still built, and the exceptions never
			// reach the caller.
			cargaFicherosModelo(modelo);
		}
		catch (FileNotFoundException fne) {
			System.out.print("Excepcion por filenotfoundexception: " + fne);

		}
		catch (IOException ioe) {
			System.out.print("Excepcion por IOException: " + ioe);
		}
	}

	/**
	 * cargaFicherosModelo carga los ficheros correspondientes
	 * según el modelo especificado
	 * @param elmodelo Código del modelo
	 * @return boolean respuesta True si se ha concretado con éxito
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected boolean cargaFicherosModelo(String elmodelo) 
	              throws FileNotFoundException,
					     IOException {
		
		// respuesta viene a ser la marca de carga correcta
		boolean respuesta = true;
		
		// Si ha cambiado el modelo
		if (!modelo.equals(elmodelo)) {
			
			// Inicializa variables
			modelo = elmodelo;
			bEsquemaDatos = false;
			bLibreriaXsl = false;
			bXslPRE_SCED = false;
			bDescripcionRegistro = false;
		}
		
		// Concreta ficheros según los parametros
		patronNombreModelo = elmodelo;
		// For model "ABC" and identifier "ID" the names are esqABC.xsd, ABC_txt.xsl, ABC_xml.xsl,
		// ID.ABC.xml, ID.ABC and mainABC.txt.
		nameEsquemaDatos	=	"esq" + patronNombreModelo + ".xsd";
		nameXslPlantillaTxt	=	patronNombreModelo + "_txt.xsl";
		nameXslPlantillaXml	=	patronNombreModelo + "_xml.xsl";

		// El XML de datos
		nameXmlDatos	=	identificador + "." + patronNombreModelo + ".xml";
		nameDatosHost	=	identificador + "." + patronNombreModelo;

		// El fichero main
		nameDescriptorModelo = "main" + patronNombreModelo + ".txt";

		// Primero se carga la librería xsl
        strLibreriaXsl = "";
        if (recursos) {
            strLibreriaXsl = RUtils.getContenidoRecurso("libtempl.xsl");            
        }
        else {
            strLibreriaXsl = RUtils.getContenidoFichero(directorio + File.separator + "libtempi.xsl");            
        }
        bLibreriaXsl = true;

		// Luego el PRE_SCED
		strPRE_SCEDxsl = "";
		if (recursos) {
			// Resources are looked up under a folder named after ejercicio.
			strPRE_SCEDxsl = RUtils.getContenidoRecurso(ejercicio + "/psced" + patronNombreModelo + ".xsl");
		}
		else {
		    strPRE_SCEDxsl = RUtils.getContenidoFichero(directorio + File.separator + "psced" + patronNombreModelo + ".xsl");			
		}
		bXslPRE_SCED = true;
		
		// Always true; no path here sets respuesta to false.
		return respuesta;
	}


	/**
	 * Procesador del parseador
	 * */
	public boolean generarFicheroPlano(boolean PRE_SCED,
			                           String esquema,
							           InputStream origen,
							           OutputStream destino) {
		// The result turns false on a failed load of the data XML (recorded in estado by
		// generarFicheroPlanoPieza) or on a transformation or I/O exception.
		estado = true;
		try {
			generarFicheroPlanoPieza(PRE_SCED, esquema, origen, destino);
		}
		catch (TransformerConfigurationException tce) {
			estado = false;
			System.out.print("tce:" + tce.toString());
		}
		catch (TransformerException te) {
			estado = false;
			System.out.print("tc:" + te.toString());
		}
		catch (IOException ioe) {
			estado = false;
			System.out.print("tc:" + ioe.toString());
		}

		return estado;
	}

	/** generarFicheroPlanoPieza
	 * Función principal de creación del fichero plano
	 *  
	 * @param InputStream origen Entrada con el XML
	 * @param OutputStream destino Conducto de salida
	 */
	public void generarFicheroPlanoPieza(boolean PRE_SCED,
			                            String esquema,
			                            InputStream origen,
			                            OutputStream destino)
			                      throws TransformerException, 
			                        	 FileNotFoundException {

		String strXsl = "";

		// Boolean de no generar PRE_SCED
		this.PRE_SCED = PRE_SCED;

		// cargar xml de datos
		// si origen es null, entonces tenemos que leer
		// el fichero.
		estado = cargaXmlDatos(origen, esquema);
		// generar XLS para transformación del xml
		if (estado) {
			// La plantilla solo se escribe en disco cuando no se usan recursos
			strXsl = generarXLS_Txt(!recursos);
		}

		// transformar XML en fichero plano
		if (estado) {
			TransformerFactory tFactory = null;
			try {
				// The JDK's built-in XSLTC factory is requested by class name. If it is
				// unavailable, the default lookup is used and the chosen class is printed.
				tFactory =
						TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);	/* XsltFactoryXalan */
			}
			catch (TransformerFactoryConfigurationError e) {
				tFactory = null;
			}
			if (tFactory == null) {
				tFactory = TransformerFactory.newInstance();
				System.out.println("----------------> tFactory XSLT: " + tFactory.getClass());
			}
			Transformer transformer = null;
			// prepara el transformador - recursos define de donde se va a leer la plantilla
			if (recursos) {
				transformer = tFactory.newTransformer(new StreamSource(new StringReader(strXsl)));
			}
			else {
			    transformer = 
						tFactory.newTransformer(new StreamSource(new File(directorio + File.separator + nameXslPlantillaTxt)));
			}
			StreamSource fuente = null;
			// The transformation reads a serialized copy of the DOM, so the changes made by
			// filtrarXML are included.
			fuente = new StreamSource(new StringReader(RUtils.getContenidoDocumento(documento)));
			if(destino != null){
				transformer.transform(fuente, new StreamResult(destino));
			}else{
				// With no destination stream, output goes to directorio/<identificador>.<modelo>.
				transformer.transform(fuente, new StreamResult(new FileOutputStream(  directorio + File.separator + nameDatosHost)));
			}

		}
	} // fin generarFicheroPlano

	
	/** cargaXmlDatos
	 * Carga el XML con los datos de campo.
	 * @param InputStream origenXml Estructura del XML o null
	 * @param String nombreEsquema Ubicación de esquema de validación
	 * (opcional)
	 * 
	 */
	private boolean cargaXmlDatos(InputStream origenXml, String nombreEsquema) {

		// respuesta nos indicará el resultado del proceso
		// de carga
		boolean respuesta = true;


		try {
			saxErrorHandler = new ParseadorErrorHandler();
			factory = null;
			try {
				// The JDK's built-in DOM factory is requested by class name, with the default
				// lookup as fallback.
				factory = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
			}
			catch (Exception e) {
				factory = null;
			}
			if (factory == null) {
				factory = DocumentBuilderFactory.newInstance();
				System.out.println("----------------> factory DOM: " + factory.getClass());
			}
			// No se resuelven entidades externas del XML de datos
			try {
				// External general and parameter entities and external DTD loading are turned off.
				// A parser that rejects these features throws ParserConfigurationException, which
				// is ignored, so parsing continues with that parser's defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException pcf) {
				// el parser no admite estas características
			}
			if (validar) {
				// Si hay que validar con esquema y no está cacheado
				if (!bEsquemaDatos) {
					SchemaFactory schemaFactory =
						SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

					// Determina si el esquema viene con path completo
					// o no.
					// A name containing File.separator is loaded as a direct path. Any other
					// value, null included, falls through to the resource or working-directory
					// name.
					if (nombreEsquema != null &&
						nombreEsquema.indexOf(File.separator) != -1) {
						schema = schemaFactory.newSchema(new File(nombreEsquema));
					}
					else if (recursos) {
						schema = schemaFactory.newSchema(new StreamSource(this.getClass().getResourceAsStream("/"+ ejercicio + "/" + nameEsquemaDatos)));
					}
					else {
					    schema = schemaFactory.newSchema(new File(directorio + File.separator + nameEsquemaDatos));
					}					
					// Cachea el esquema para siguientes llamadas
					bEsquemaDatos = true;
				}	
				factory.setSchema(schema);
			}

			
			DocumentBuilder dBuilder = factory.newDocumentBuilder();

			dBuilder.setErrorHandler(saxErrorHandler);

			if (origenXml == null) {
				// With no input stream, the data file nameXmlDatos is read from the working
				// directory.
				documento = dBuilder.parse(new File(directorio + File.separator + nameXmlDatos));
			}
			else {
				documento = dBuilder.parse(origenXml);
			}
			
			// The error handler collects problems instead of throwing, so they are checked here.
			// On error the document is dropped and the message is kept for getError.
			if (saxErrorHandler.isError())
			{
				// Si hay error invalida el objeto documento y lo marca
				// para exponerlo
				documento = null;
				error = saxErrorHandler.getError();
			}
			else
			{
			    this.filtrarXML();
			}

			if (documento == null) {
				respuesta = false;
			}

		}
		catch (ParserConfigurationException pce) {
			respuesta = false;
			error = pce.getMessage();
			System.out.print("exception en parseo: " + pce);
		}
		catch (IOException ioe) {
			respuesta = false;
			error = ioe.getMessage();
			System.out.print("exception IO: " + ioe);
		}
		catch (SAXException saxe) {
			respuesta = false;
			error = saxe.getMessage();
			System.out.print("exception saxe: " + saxe);
		}
		catch (Exception e) {
			respuesta = false;
			error = e.getMessage();
			System.out.print("exception e: " + e);
		}


		return respuesta;
	}


	// Para personas físicas une los dos apellidos en Ape1
	protected void filtrarXML(){
		// Only the first PersFisica, Ape1 and Ape2 elements are considered. When PersFisica is
		// present, Ape1 must exist and have a child node. Ape2 itself is left in place.
		boolean personaFisica = this.documento.getElementsByTagName("PersFisica").item(0) != null;
		if(personaFisica){
		    Node XMLApe1Node = this.documento.getElementsByTagName("Ape1").item(0);
			Node XMLApe2Node = this.documento.getElementsByTagName("Ape2").item(0);

			String XMLApe1 = XMLApe1Node.getChildNodes().item(0).getNodeValue();
			
			if(XMLApe2Node != null){
	            String XMLApe2 = XMLApe2Node.getChildNodes().item(0).getNodeValue();
	            
	            // Ape1 "AAA" and Ape2 "BBB" become Ape1 "AAA BBB".
	            this.documento.getElementsByTagName("Ape1").item(0).getChildNodes().item(0).setNodeValue(XMLApe1 + " " + XMLApe2);
			}
			
		}
	}

	
	/** generarXLS_Txt es la función que genera las plantillas correspondientes,
	 * basadas en las útiles para todos los modelos, según los ficheros de descripción
	 * que se tengan mapeados y fijos. Devuelve la plantilla
	 * completa y, en su caso, la almacena en un fichero generado a tal efecto. 
	 * 
	 * @return Un String con la plantilla que se ha generado
	 */
	private String generarXLS_Txt(boolean escribirFichero) {
		//Variables para control de bucles
		int s = 0; //bucle que recorre los campos de la página
		int t = 0; //bucle q recorre estructuraPagina
		RDef campo = null; //campo de la posicion del registro donde estamos iterando
		estructuraPagina pagina = null; //página donde se está
		Struct camposPagina = null; //estructuras necesarias para la pagina
		StringBuffer cabecera = new StringBuffer(); //cabecera de la plantilla
		StringBuffer plantillaprincipal = new StringBuffer(); //plantilla principal de la plantilla
		StringBuffer resto = new StringBuffer(); //templates sucesivos
		StringBuffer pie = new StringBuffer(); // cierre del módulo xsl
		HashMap plantillasPaginasComplementarias = new HashMap(); //contiene las plantillas de las paginas complementarias
		//y el keyset asociado
		cabecera.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
		// al leer las cadenas, se hará con ISO-8859-1
		cabecera.append("<xsl:stylesheet version=\"1.0\" "+
					   "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""+
					   " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"+
					   "<xsl:output method=\"text\" encoding=\"ISO-8859-1\" indent=\"no\"/>\n");
		pie.append("</xsl:stylesheet>\n");

		//añadimos la referencia a la libreria de estructuras comunes
		if(!recursos){
			// In file mode the common library is included by file URL from the working directory.
			// In resource mode, the text loaded by cargaFicherosModelo is pasted into the header.
			cabecera.append("<xsl:include href=\"file://"+directorio + "/" + "libtempi.xsl\"/>");
		}
		else{
			cabecera.append(strLibreriaXsl);
		}
		//añadimos la plantilla principal
		plantillaprincipal.append("<xsl:template match=\"/\">\n");

		//añadimos pre_sced a la plantilla principal
		if (PRE_SCED) {
			// With PRE_SCED all page output is captured in the variable declaracion, and the
			// PRE_SCED stylesheet follows it inside the main template. The per-page line break is
			// also omitted.
			plantillaprincipal.append("<xsl:variable name='declaracion'>");
		}

		//leemos del main las páginas
		this.leerMain();


		//recorremos todas las paginas
		for (t = 0; t < bucket.size(); t++) {
			pagina = (estructuraPagina) bucket.get(t);

			camposPagina = pagina.getStructure();
			
			ArrayList complementarias = new ArrayList(10); //guardamos los string de paginas complementarias (sustitutivas inicialmente)
			// This is called before this page's instance lists and real page count are read.
			pagina.actualizarInformaciónXPathc(this.documento);
			//actualizamos la plantilla principal con la invocación a la plantilla de la página.

			plantillaprincipal.append(actualizarPlantillaPrincipalInformacionComplementaria(pagina));
			 //definimos la cabecera de las plantillas de la página y parte principal
			resto.append(this.cabeceraPlantillaPagina(camposPagina, pagina)); 
			//ahora iteramos sobre los campos del template
			for (s = 1; s <= camposPagina.lengthDefinicion(); s++) {

				campo = camposPagina.field(s);				
				//comprobamos si estamos en la pagina complementaria
				if (this.campoParaMostrar(campo.get_xpath(this.documento), complementarias)) {
				//	 comprobamos si el campo tiene mas de una clase asociada
									
					if (campo.numeroClasesPagina > 0) {

						String padre = RUtils.getPadre(campo.get_xpath(this.documento));
						// Template and parameter names replace '/' with 'P', so "A/B" gives "APB".
						// cabeceraPlantillaPagina, variablesTemplate and the main-template call
						// use the same mapping, so all of them must change together.
						String nombreParametro = padre.replace('/', 'P');
						String[] nodosarbol = campo.xpath.split("/");
						StringBuffer escritor = new StringBuffer("");
						//miramos en qué sitio lo meto....
						if (nodosarbol.length > 3) {
							escritor = (StringBuffer)plantillasPaginasComplementarias.get(RUtils.getPadre(campo.get_xpath(this.documento),complementarias));

						}
						//Comprobamos ahora que hemos metido información/.
						if ((escritor == null) || (escritor.length() < 1)) {
							escritor = resto;
						}

						int g = 0; // iterador para las clases calculadas.
						//definimos el hasta
						int hasta = pagina.getIndiceXpathc(campo.get_xpath(this.documento));
						// hasta is first an index into the per-XPath lists and is then reused as a
						// count.
						int  instPagCamp = ((Integer) pagina.getInstanciasPagina().get(hasta)).intValue();
						
						// A negative instance count marks a group that is not split into page
						// ranges; its magnitude is a fixed row count. hasta keeps the negative
						// value so the branches below can recover the count as hasta * -1.
						if(instPagCamp < 0 ) {
							hasta =  instPagCamp ;
						}else {
							// With a non-negative count, hasta becomes slots per page times real
							// pages minus real instances, for example 3*2-4 = 2. From here on only
							// its sign is used, to choose the range-based branch.
							hasta = instPagCamp * pagina.getNumeroPaginaReales() - ((Integer) pagina.getInstanciasReales().get(hasta)).intValue();
						}


						if (hasta < 0) {
							escritor.append("<xsl:for-each select=\"./" + nodosarbol[nodosarbol.length - 2] + "\">\n");
						} else {
							escritor.append("<xsl:for-each select=\"" + padre + "[position() &gt;= $" + nombreParametro + "inicio and position() &lt;= $" +
									nombreParametro + "fin]\">\n");
						}
						// Ordena si se ha informado la clave de repeticion
						if (campo.get_claveRepeticion().trim().length() > 1) {
							escritor.append("<xsl:sort order=\"ascending\" select=\"" + 
							                campo.get_claveRepeticion().trim() + "\"></xsl:sort>\n");
						}
						// call-template a la página complementaria
						escritor.append("<xsl:call-template name=\"" +  nombreParametro + "\">\n");
						escritor.append(this.variablesTemplate(padre, pagina, true));
						// Pasa agrupación si la clave de repetición está informada
						if (campo.get_claveRepeticion().trim().length() > 1) {
							escritor.append("<xsl:with-param name=\"actual\" select=\"" + 
								            campo.get_claveRepeticion().trim() + "/text()\"/>");
							escritor.append("<xsl:with-param name=\"vacio\" select=\"'no'\"/>");
						}
						
						escritor.append("</xsl:call-template></xsl:for-each>\n");
						if (hasta>=0) {
							String condicion = "=";
							int tempCounter = 0;
							// After the for-each, the stylesheet pads the range with blank rows.
							// Block g fires when fin minus the number of present nodes equals g,
							// and it calls the group template g times with no parameters. The last
							// block uses >= so that any larger gap still gets instPagCamp calls.
							// For example, with instPagCamp 3, fin 6 and 4 present nodes the gap
							// is 2, so only the g = 2 block emits its two calls.
							for(g = 1; g <= instPagCamp ; g++){
								if(g == instPagCamp){
									condicion = "&gt;=";
								}
								escritor.append("<xsl:if test=\"($" + nombreParametro + "fin - count(./" + padre +")) "+condicion+" "+g+"\">\n");
							
									for(tempCounter = 0; tempCounter < g; tempCounter++){
										escritor.append("<xsl:call-template name=\""+nombreParametro+"\"/>\n");
									}
									escritor.append("</xsl:if>\n");
								
							}
						} else {
							// si está lleno el valor de la clave
							if (campo.get_claveRepeticion().trim().length() > 1) {
								// With a repetition key, one blank row is emitted only when no
								// node carries a key equal to the fixed count. That value is
								// passed as actual, with vacio set to 'si'.
								escritor.append("<xsl:if test=\"count(./" + nodosarbol[nodosarbol.length - 2] + "/" + campo.get_claveRepeticion().trim() +
										"[text() = "+hasta*-1+"]) = 0\">");
								escritor.append("<xsl:call-template name=\"" +  nombreParametro + "\">");
								escritor.append("<xsl:with-param name=\"actual\" select=\""     + (hasta * -1 ) + "\"/>");
								escritor.append("<xsl:with-param name=\"vacio\" select=\"'si'\"/>");
								escritor.append("</xsl:call-template>");
								escritor.append("</xsl:if>");
							}
							else {
								// Without a repetition key, missing rows come from one call with
								// cuantos set to the shortfall. For -5 with 3 present nodes the
								// call gets cuantos = 2, and the recursion added when the template
								// is closed repeats it while cuantos is above 1.
								escritor.append("<xsl:if test=\"number(" + (hasta * -1) +" - count(" + nodosarbol[nodosarbol.length - 2] + ")) &gt;  0" + "\">");
								escritor.append("<xsl:call-template name=\"" +  nombreParametro + "\">");
								escritor.append("<xsl:with-param name=\"cuantos\" select=\"number(" + (hasta * -1) +" - count(./" + nodosarbol[nodosarbol.length - 2] + "))\"/>");
								escritor.append("</xsl:call-template>");
								escritor.append("</xsl:if>");
							}
						}

						// Marca para no volver a poner la misma
						// página complementaria
						complementarias.add(padre);										

						//Variable buffer para la plantilla complementaria
						StringBuffer plantillatmp = new StringBuffer("");
						// This must remain the first text in the buffer, because the closing step
						// reads the template name from its first quoted value.
						plantillatmp.append("<xsl:template name=\"" + padre.replace('/', 'P') + "\">\n");
						
						plantillatmp.append(this.variablesTemplate(padre, pagina, false));
						
						// Comprueba si debe filtrar por la clave
						if (campo.get_claveRepeticion().trim().length() > 1) {
							String condicion = nodosarbol[nodosarbol.length - 2] + "/"+campo.get_claveRepeticion().trim()+"[text() = number($actual)-1]) = 0";
							//los parametros 
							plantillatmp.append("<xsl:param name=\"actual\"/>");
							plantillatmp.append("<xsl:param name=\"vacio\"/>");
							plantillatmp.append("<xsl:if test=\"(count(./" + condicion + ") and (count(../" + condicion + ") and (number($actual) &gt; 1)" + "\">");
							plantillatmp.append("<xsl:call-template name=\"" +  padre.replace('/', 'P') + "\">");
							plantillatmp.append("<xsl:with-param name=\"actual\" select=\"number($actual) - 1\"/>");
							plantillatmp.append("<xsl:with-param name=\"vacio\" select=\"'si'\"/>");
							plantillatmp.append("</xsl:call-template>");
							plantillatmp.append("</xsl:if>");
						} else		
							plantillatmp.append("<xsl:param name=\"cuantos\" select=\"0\"/>");
						plantillatmp.append(this.dameDatoXslCampo(campo, false, true));					
						//Guardamos la plantilla con su xpath propio, para despues poder buscar por el
						plantillasPaginasComplementarias.put(padre, plantillatmp);
					} else {
						resto.append(this.dameDatoXslCampo(campo, false, false));
					}
				} else {
					StringBuffer plantillatmp = 
							(StringBuffer)plantillasPaginasComplementarias.get(RUtils.getPadre(campo.get_xpath(this.documento),complementarias));
					
					//hay que quitar la parte de path
					String nodo = campo.xpath.substring(campo.xpath.lastIndexOf("/")+1);
					// A field already referenced in this group's template by its last step, either
					// directly or as a BOOL count, is not added again.
					if ( (plantillatmp.indexOf("select=\""+nodo) != -1)
							|| (plantillatmp.indexOf("select=\"string(count(./"+nodo) != -1)) { //detección de presencia para función booleana.
						;
					}else{
						plantillatmp.append(this.dameDatoXslCampo(campo, false, true));	
					}
				}
			}
			//plantilla especial para salto de línea
			if(!PRE_SCED)
				resto.append("<xsl:text>\n</xsl:text>");
			resto.append("</xsl:template>\n");
			// ahora buscamos a ver si hay plantillas complementarias.
			int comp = 0;
			// Group templates are closed only after all fields of the page, because fields are
			// added to them throughout the loop.
			if (complementarias.size() != 0) {
				for (comp = 0; comp < complementarias.size(); comp++) {
					StringBuffer tmpbuf = (StringBuffer)plantillasPaginasComplementarias.get(complementarias.get(comp));
					// A template that declared cuantos calls itself with cuantos - 1 while cuantos
					// > 1. The name is read from between the first two double quotes in the
					// buffer. This relies on the buffer starting with the xsl:template name
					// attribute.
					if (tmpbuf.indexOf("name=\"cuantos\"") != -1) {
						tmpbuf.append("<xsl:if test=\"$cuantos &gt; 1\">");
						String textoLlamada = "\"";
						int posiIni = tmpbuf.indexOf(textoLlamada);
						String nombreplantilla = tmpbuf.substring(posiIni + 1);
						posiIni = nombreplantilla.indexOf(textoLlamada);
						nombreplantilla = nombreplantilla.substring(0,posiIni);
						tmpbuf.append("<xsl:call-template name=\"" + nombreplantilla  + "\">");
						tmpbuf.append("<xsl:with-param name=\"cuantos\" select=\"number($cuantos - 1)\"/>");
						tmpbuf.append("</xsl:call-template>");
						tmpbuf.append("</xsl:if>");
					}
					tmpbuf.append("</xsl:template>\n");
					plantillasPaginasComplementarias.put(complementarias.get(comp),tmpbuf);
				}
			}
		}
		//cerramos plantillaprincipal
		if (PRE_SCED) {
			plantillaprincipal.append("</xsl:variable>");
			plantillaprincipal.append(strPRE_SCEDxsl);
		}		
		plantillaprincipal.append("</xsl:template>\n");
		//voy a escribir las complementarias en el resto
		Object[] plantillascomp = plantillasPaginasComplementarias.values().toArray();
		for (t = 0; t < plantillascomp.length; t++) {
			resto.append(plantillascomp[t]);
		}
		// The stylesheet is assembled in this order: header with output settings and library, main
		// template, page templates, group templates, closing tag.
		String contenidoFichero = cabecera.toString();
		contenidoFichero = contenidoFichero.concat(plantillaprincipal.toString());
		contenidoFichero = contenidoFichero.concat(resto.toString());
		contenidoFichero = contenidoFichero.concat(pie.toString());
		//dejamos la plantilla en disco duro

		if(escribirFichero){
			try {
				FileOutputStream fout = new FileOutputStream(directorio + File.separator + nameXslPlantillaTxt);
				fout.write(contenidoFichero.getBytes("ISO-8859-1"));
				fout.close();
			} catch (FileNotFoundException fnfe) {
				estado = false;
				System.out.print(fnfe.getMessage() +
								 fnfe.getLocalizedMessage());
			} catch (IOException ioe) {
				estado = false;
				System.out.print(ioe.getMessage() + ioe.getLocalizedMessage());
			}
		}
		return contenidoFichero;
	}


	/** campoParaMostrar(String camino, ArrayList listaCaminos);
	 * indica si el campo que comienza por un determinado path es o no 
	 * útil 
	 * @param camino Path del campo
	 * @param listaCaminos Array de los padres que ya han de tenerse en cuenta.
	 * @return boolean
	 */
	private boolean campoParaMostrar(String camino, ArrayList listaCaminos) {
		boolean respuesta = true;
		if(camino != null){
			if (camino.length() > 0) {
				// A non-empty path must contain '/'; its parent is everything before the last one,
				// so "A/B/C" gives "A/B". Parents are compared ignoring case. Null or empty paths
				// always count as shown.
				String padre = camino.substring(0, camino.lastIndexOf('/'));
				if (!listaCaminos.isEmpty()) {
					Object[] acaminos = listaCaminos.toArray();
					int t = 0;
					for (t = 0; t < acaminos.length; t++) {
						if (padre.equalsIgnoreCase((String)acaminos[t])) {
							respuesta = false;
							break;
						}
						
					}
				}
			}
		}
		return respuesta;
	}


	/**
	 * dameDatoXslCampo Genera la llamada al template que realiza 
	 * el relleno del dato, o si no hay xpath
	 * pone el valor de inicialización.
	 * @param RDef campo Estructura campo
	 * @param boolean quitarCaracteres
	 * @param boolean enPlantillaComplementaria
	 * @return String Cadena relativa a la llamada al template
	 */
	private String dameDatoXslCampo(RDef campo, boolean quitarCaracteres, boolean enPlantillaComplementaria) {
		String respuesta = "";

		// Comprueba si hay xpath, porque si no hay tenemos que coger el valor
		// de inicializacion
		if (campo.xpath == null) {
			// Comprobar si es clase C
			if (campo.initVal.compareTo("C") == 0){
				respuesta = "<xsl:value-of select=\"$complementaria\"/>";	
			}else{
			
				respuesta = respuesta.concat("<xsl:text>");
				if (quitarCaracteres) {
					respuesta = respuesta.concat(RUtils.quitarCaracteresEspeciales(campo.initVal));
				}
				else {
					respuesta = respuesta.concat(RUtils.mapearCaracteresEspeciales(campo.initVal));
				}
				respuesta = respuesta.concat("</xsl:text>");
			}

			// Atrapa los xpath mapeados, si vienen, sino el normal
		}else 
			if (campo.xpathMapeado != null){
				respuesta = this.dameDatosCampoXpath(campo, campo.xpathMapeado, enPlantillaComplementaria, this.documento);
			}
			else {
				respuesta = this.dameDatosCampoXpath(campo, campo.xpath, enPlantillaComplementaria, this.documento);
			}
			return respuesta;
	}

	/**
	 * dameDatosCampoXpath Genera el relleno del dato
	 *
	 * @param RDef campo Estructura campo
	 * @param String xpath path al dato
	 * @param boolean enPlantillaComplementaria Marca
	 * @return String XSL
	 */
	private String dameDatosCampoXpath(RDef campo,
			                           String xpath,
			                           boolean enPlantillaComplementaria,
			                           Document documento) {

		String path = "";
		if (enPlantillaComplementaria){
			// Inside a group template the context node is the group element, so only the last step
			// is kept: "A/B/C" becomes "C".
			path = xpath.substring(xpath.lastIndexOf('/') + 1);
		}
		else{
			path = xpath;
		}
		String respuesta =
				"<xsl:call-template name=\"rellenarCampo\">\n"+
				"<xsl:with-param name=\"longitud\" select=\"" +String.valueOf(campo.len)+ "\"/>\n" +
				"<xsl:with-param name=\"tipo\" select=\"'" + campo.type + "'\"/>\n"+
				"<xsl:with-param name=\"cadena\" select=\"";

		if( enPlantillaComplementaria){
			if(!campo.type.equals("BOOL")){
				respuesta = respuesta.concat(path);
			}else{
				// Within a group template a BOOL field passes the number of matching children as
				// text, so it can exceed 1.
				respuesta = respuesta.concat("string(count(./"+path+"))");
			}
		}else{			
			// A non-BOOL field whose XPath resolves to an empty string passes an empty string
			// literal.
			if ((campo.get_xpath(documento).length() == 0) && (!campo.type.equals("BOOL"))) {
				respuesta = respuesta.concat("''");
			}
			else  if(!campo.type.equals("BOOL")){
				respuesta = respuesta.concat(campo.get_xpath(documento));	
			}else{ // Si es BOOLEANO se resuelve la presencia con XPath
				try{				
					XPathUtil XPathAPI = new XPathUtil();
					// Several XPaths separated by '#' yield the 1-based position of the last
					// alternative that matches, or '0' if none does. With "X#Y#Z" and only Y and Z
					// present, the value is '3'.
					if (campo.xpath.indexOf("#")>=0) // Puede tener varios xpath, viene con el separador #
					{	
						String valueBOOL = "0";
						String xpaths[] = campo.xpath.split("#");
						for (int i=0; i<xpaths.length; i++){
							if (XPathAPI.selectNodeList(documento, xpaths[i] ).getLength()>0 ){
							   valueBOOL = ""+ (i+1) ;
							}
						}
						respuesta = respuesta.concat("'"+valueBOOL+"'");
					}
					else {
						// The presence test runs now against the loaded document, so the BOOL
						// value is baked into the stylesheet as a literal. A stylesheet written to
						// disk therefore reflects the data of this run.
						int t = XPathAPI.selectNodeList(documento, campo.get_xpath(documento)).getLength();						

						//en este caso ponemos un 1 / 0 según exista o no el tag.
						if (t == 0) {
							respuesta = respuesta.concat("'0'");
						}
						else {
							respuesta = respuesta.concat("'1'");
						}
					}
				}
				catch(Exception et) {
					System.out.print("Error en transformación de campo booleano");
					et.printStackTrace();
					// On failure the value is the unquoted number 0, not the string '0'.
					respuesta = respuesta.concat("0");
				}
			}
		}		
		respuesta = respuesta.concat("\"/>\n");	
		respuesta = respuesta.concat("<xsl:with-param name=\"vacio\" select=\"$vacio\"/>\n");
		respuesta = respuesta.concat("</xsl:call-template>\n");

		return respuesta;
	}

	/** cabeceraPlantillaPagina Indica la cabecera de las plantillas de 
	 * las páginas. A saber: la estructura para el primer campo.
	 * @param Struct camposPagina Estructura con los campos de la página
	 * @param estructuraPagina pagina Página analizada
	 */
	private String cabeceraPlantillaPagina(Struct camposPagina, estructuraPagina pagina) {
		// The template name comes from the initial value of field 1. The calls in
		// actualizarPlantillaPrincipalInformacionComplementaria derive it the same way, so both
		// must stay in step.
		String respuesta = new StringBuffer("<xsl:template name=\"" + 
		                                    RUtils.quitarCaracteresEspeciales(camposPagina.field(1).initVal) +
		                                    "\">")
		                                    .toString();
		// Este XPathC es el listado de los xpath (filtrados y al                                
		// padre con las repeticiones) para todas las páginas		
		ArrayList xpathc = pagina.getXpathC();

		int t = 0;
		String nombreParametro = "";
		//Generamos los parámetros para todos los xpathc
		if (xpathc != null) {
			for (t = 0; t < xpathc.size(); t++) {
				// Each grouped XPath adds a pair of parameters, <name>inicio and <name>fin, that
				// bound the positions printed on the current page.
				nombreParametro = RUtils.getPadre((String)xpathc.get(t)).replace('/', 'P');
				respuesta =
						respuesta.concat("<xsl:param name=\"" + nombreParametro +
						"inicio\" />" + "<xsl:param name=\"" + nombreParametro + "fin\" />\n");
			}
		}
		respuesta = respuesta.concat("<xsl:param name=\"complementaria\" />\n");
		return respuesta;
	}

	/**
	 * actualizarPlantillaPrincipalInformacionComplementaria en esta función se 
	 * alimenta dentro de la plantilla principal, con el bucle correspondiente, la información 
	 * base de las líneas complementarias para cada apartado.
	 * 
	 * @param estructuraPagina pagina Objeto página
	 */
	private String actualizarPlantillaPrincipalInformacionComplementaria(estructuraPagina pagina) {
		String respuesta = "";
		int numeroxpath = 0;
		int numInsPagina = 0; 
		int numReaPagina = 0;
		int xp = 0; //iterador para las clases calculadas.
		int ss = 0; //iterador para las páginas reales.
		int inicio;
		int fin;
		String nombreParametro = "";
		String carComplementaria = " ";


		// A page without grouped XPaths gets a single call with no range parameters.
		if(pagina.getXpathC() != null){
			numeroxpath = pagina.getXpathC().size(); //obtenemos el numero
			//recorremos todas las paginas reales
			for (ss = 1; ss <= pagina.getNumeroPaginaReales() ; ss++) {
				// Si no es la primera página, es la complementaria.
				// El template rellenarCampo tiene esta marca para que una
				// página complementaria no intente capturar información sino que
				// presente lo informado anteriormente.
				respuesta = respuesta.concat("<xsl:call-template name=\"limpiarRegistro\"><xsl:with-param name=\"linea\">");
				// From the second real page on, fields whose initial value is "C" print 'C'
				// through the complementaria parameter; the first page passes a space. The value
				// is never reset inside the loop.
				if (ss > 1) carComplementaria = "C";
				
				//tengo que separar las llamadas para poner el with-param en cada una.
				respuesta = respuesta.concat("<xsl:call-template name=\"" + RUtils.quitarCaracteresEspeciales(pagina.getStructure().field(1).initVal) + "\">\n");
				for (xp = 0; xp < numeroxpath; xp++) {
					// Página y camino
					numInsPagina = ((Integer) pagina.getInstanciasPagina().get(xp)).intValue();
					nombreParametro = RUtils.getPadre((String)pagina.getXpathC().get(xp)).replace('/', 'P');
					// A negative count gives the same range on every page, from 1 to its
					// magnitude: -5 gives 1 to 5.
					if (numInsPagina < 0) {
						inicio = 1;
						fin = numInsPagina * -1 ;
					}else {
						numReaPagina = ((Integer) pagina.getInstanciasReales().get(xp)).intValue();
						// Each real page gets its own slice of the group: with 4 instances per
						// page, page 2 gets positions 5 to 8.
						inicio = (ss - 1) * numInsPagina + 1;
						fin = inicio + (numInsPagina - 1);
					}
					respuesta =
						respuesta.concat("<xsl:with-param name=\"" +
						                nombreParametro + "inicio\" select=\"" + inicio + "\"/>\n" +
						                "<xsl:with-param name=\"" + nombreParametro +
						                "fin\" select=\"" + fin + "\"/>\n");				
				}
						respuesta =
							respuesta.concat("<xsl:with-param name=\"complementaria\" select=\"'"+carComplementaria+"'\"/>\n" + 	"</xsl:call-template>\n");
						respuesta = respuesta.concat("</xsl:with-param></xsl:call-template>");
			}	
			
		} else{
			// Aqui no hay páginas complementarias, tropezamos directamente con el campo
			// y no tenemos que generar el for-each por los rangos de padres
			respuesta = respuesta.concat("<xsl:call-template name=\"limpiarRegistro\"><xsl:with-param name=\"linea\">");
			respuesta = respuesta.concat("<xsl:call-template name=\"" + RUtils.quitarCaracteresEspeciales(pagina.getStructure().field(1).initVal) + "\">\n");
			respuesta =
				respuesta.concat("<xsl:with-param name=\"complementaria\" select=\"'"+carComplementaria+"'\"/>\n" + 	"</xsl:call-template>\n");		
			respuesta = respuesta.concat("</xsl:with-param></xsl:call-template>");
		}	
		return respuesta;
	}

	/** variablesTemplate Genera las variables que utilizan las plantillas
	 * de xsl para los padres
	 * @param String xpathPadre Xpath padre 
	 * @param estructuraPagina pagina Objeto con la página
	 * @param boolean cabecera True para llamada (with-param), false para declaración.
	 * 
	 */
	private String variablesTemplate(String xpathPadre, estructuraPagina pagina, boolean cabecera) {
		
		String respuesta = "";
		String llamada = "";
		ArrayList xpathc = pagina.getXpathC();
		if(cabecera) {
			llamada = "with-";
		}
		for (int t = 0; t < xpathc.size(); t++) {
			String xpathItem = (String)xpathc.get(t);
			// Only grouped XPaths that start with the given parent are included, matched by string
			// prefix. With cabecera true the output is with-param passing the same-named variable;
			// otherwise it is plain param declarations.
			if(xpathItem.startsWith(xpathPadre)){
			// saltamos si el padre no coincide con el padre de las clases complementarias   
				respuesta = respuesta.concat("<xsl:"+llamada+"param name=\"" 
						                     + RUtils.getPadre(xpathItem).replace('/', 'P') + "inicio\" ");
				if(cabecera)
					respuesta = respuesta.concat("select=\"$" + RUtils.getPadre(xpathItem).replace('/', 'P') + "inicio\"");
				respuesta = respuesta.concat("/>");
				respuesta = respuesta.concat("<xsl:"+llamada+"param name=\"" 
						                     + RUtils.getPadre(xpathItem).replace('/', 'P') + "fin\" ");
				if(cabecera)
					respuesta = respuesta.concat("select=\"$" + RUtils.getPadre(xpathItem).replace('/', 'P') + "fin\"");
				respuesta = respuesta.concat("/>");
			}
		}
		return respuesta;
	}

	
	private boolean leerMain() {
		// The page list is read once per model: cargaFicherosModelo clears bDescripcionRegistro
		// when the model changes. It is set only on success, so a failed read is tried again on
		// the next call.
		boolean resultado = true;
		// Esta lectura sólo se hará una vez
		if (!bDescripcionRegistro) {
				try {
					// Each attempt starts with new collections, so a retry does not duplicate
					// pages.
					pages  = new HashMap();
					bucket = new Vector();
				
					String iden = "";
					
					// Estamos usando recursos
					if (recursos) {
						String contenidoFichero = RUtils.getContenidoRecurso(ejercicio + "/" + nameDescriptorModelo);
						// contenidoFichero está formado por un listado de páginas, una
						// a continuación de otra, separadas por \r\n
						String lineas[] = contenidoFichero.split("\r\n");
						// Resource content is split on CRLF only, so lines ending in a bare LF
						// stay joined. Trailing empty lines are dropped by split.
						for(int t = 0; t < lineas.length; t++)
						{
							// Each line names a page whose description is dr<modelo><line>.txt, so
							// line "01" for model "ABC" gives drABC01.txt. bucket keeps the lines
							// in file order; a repeated line adds another page but only one key in
							// pages.
							pages.put(lineas[t], new Vector());
							// Y añadir la estructura de página.						
							bucket.add(new estructuraPagina(ejercicio + "/"+ "dr"+ patronNombreModelo+lineas[t]+".txt", recursos));
						}
						
					}
					else {// Lectura de ficheros de disco
						fDescriptorModelo = new FileReader(directorio + File.separator + nameDescriptorModelo);
						try (BufferedReader rd = new BufferedReader(fDescriptorModelo)) {
						
							iden = "";
						
							// In file mode readLine accepts any line terminator.
							while ((iden = rd.readLine()) != null) {
								pages.put(iden, new Vector());
								// Y añadir la estructura de página.					
								bucket.add(new estructuraPagina(directorio + File.separator + "dr"+ patronNombreModelo+iden+".txt", recursos));
							}						
						}
					}
				}
				catch (FileNotFoundException fne) {
					System.out.print(fne.getClass() + ": " + fne.toString());
					resultado = false;
				}
				catch (IOException ioe) {
					System.out.print(ioe.getClass() + ": " + ioe.toString());
					resultado = false;
				}
				catch (FieldTypeException fte) {
				       System.out.print(fte.getClass() + ": " + fte.toString());
				       resultado = false;
				    }
				if (resultado) {
					bDescripcionRegistro = true;
				}
		}
			return  resultado;
	}

	// Setter del directorio de trabajo con todos los ficheros
	// para modificar el que venga por defecto en el constructor
	public void setDirectorio(String strDirectorio) {
		directorio = strDirectorio;
	}
	
	// Getter del directorio de trabajo
	public String getDirectorio() {
		return directorio;
	}
	
	/** setNameXmlDatos. Si se quiere indicar un nombre de 
	 * fichero de datos diferente al que deduce la función
	 * @param nombreFichero String con el path del fichero de datos
	 */
	public void setNameXmlDatos (String nombreFichero) {
		nameXmlDatos = nombreFichero;
		nombreXml = true;

		System.out.print("puesto fichero a " + nameXmlDatos);
	}

	// getNameXmlDatos
	// Obtiene el nombre
	public String getNameXmlDatos() {
		return nameXmlDatos;
	}

	// Si viene true validará el XML contra un esquema
	public void setValidar(boolean validando) {
		validar = validando;
	}
	
	// Si se desea validar.
	public boolean getValidar() {
		return validar;
	}

	// Si viene true usará recursos para mapear 
	// ficheros, en lugar de ficheros de directorio
	public void setUsarRecursos(boolean usar) {
		recursos = usar;
	}
	
	// Si se usan recursos.
	public boolean getUsarRecursos() {
		return recursos;
	}
	
	/** setNameEsquema. Si se quiere indicar un nombre del
	 * fichero de esquema diferente al que deduce la función.
	 * @param pathEsquema String con el path del fichero que contiene
	 * el esquema de validación
	 * 
	 */
	public void setNameEsquema(String pathEsquema) {

		nameEsquemaDatos = pathEsquema;
	}

	// Obtiene el nombre del esquema
	public String getNameEsquema() {
		return nameEsquemaDatos;
	}


	/**
	 * Valida los xpath de la descripción de registro contra el esquema.
	 */
	public boolean validaDescripcionRegistro() {
		XSDUtil utilidades = new XSDUtil();	
		// Un registro...
		RDef campo = null;
		// Una Página
		estructuraPagina pagina = null;
		// Que a su vez es otra estructura
		Struct camposPagina = null;
		boolean respuesta =true;
		try {
			// The schema is always read as a resource under ejercicio, whatever the value of
			// recursos.
			ByteArrayInputStream bis = new ByteArrayInputStream(RUtils.getContenidoRecurso(ejercicio + "/" + nameEsquemaDatos).getBytes());
			utilidades.setSchema(bis);
			leerMain();
			// recorremos todas las páginas
			for (int t = 0; t < bucket.size(); t++) {
				pagina = (estructuraPagina) bucket.get(t);

				camposPagina = pagina.getStructure();
				// ahora iteramos sobre los campos del template
				for (int s = 1; s <= camposPagina.lengthDefinicion(); s++) {
					campo = camposPagina.field(s);				
					if (campo.xpath != null){
						String xpaths[] = campo.xpath.split("#");
						for (int z=0; z< xpaths.length; z++){
							// Every '#' alternative is checked. A path containing '//' is rejected
							// even when the schema would accept it.
							if (xpaths[z].indexOf("//")!=-1){
								respuesta = false;
								System.out.println("lleva doble barra : "+ xpaths[z]);
							}
							if (!utilidades.isValidXPath(xpaths[z])){
								respuesta = false;
								System.out.println(xpaths[z]);							
							}
						}
					}
				}
			}						
		}
		catch (XSDUtilException e) {			
			respuesta = false;
		}
   	    catch (IOException e) {
			respuesta = false;
		}

	    return respuesta;
    }
   
	/** getError
	 * Recupera el error (si hubo) 
	 * 
	 */
	public String getError() {
		return error;
	}

}
