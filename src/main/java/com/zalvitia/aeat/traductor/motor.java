/*
 * An applet that builds a parseador from its "modelo" and "ejercicio" parameters when it loads,
 * then reports to the page through the JavaScript function named by "funcionCarga". The page calls
 * generarFicheroPlano with its options. These are stored in fields, any thread waiting on the
 * applet's monitor is notified, and the caller blocks. The no-argument generarFicheroPlano reads
 * those fields and writes the flat file into memory. It passes the file as a string, with the
 * caller's instancia, to the JavaScript function named by funcionRecogidaResultado. The setters
 * and getters delegate to insMotor, so they need init to have run first.
 */
package com.zalvitia.aeat.traductor;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class motor extends Applet  {

	private String 		funcionCarga 					= null;
	public  parseador 	insMotor 						= null;
	boolean 			con_PRE_SCED 					= false;
	String 				esquema 						= ""; 
	boolean 			conValidacion 					= false;
	String 				funcionRecogidaResultado 		= "";
	
	checkLlamadaJavascript llamadaJavascript 			= null;
	/**
	 * Set to true, under the applet's monitor, each time a generation request is stored.
	 */
	Boolean semaforoJavascript 							= new Boolean(false);
	
	Object instancia 									= null;
	
	public motor() throws Exception {
	}
	
	public void init() {
		super.init();
		funcionCarga = getParameter("funcionCarga");
		String modelo =getParameter("modelo");
		String ejercicio = getParameter("ejercicio");
	
		// ejercicio must be a decimal integer. A missing or non-numeric parameter makes
		// Integer.parseInt throw NumberFormatException and leaves insMotor null.
		insMotor = new parseador(modelo,"",Integer.parseInt(ejercicio),true, null);		
		
	} 
	
	public void start() {
		super.start();
		// A new checkLlamadaJavascript is created on every start, so each start/stop cycle has its
		// own thread.
		llamadaJavascript = new checkLlamadaJavascript(this);
		llamadaJavascript.start();
		try{
				Object[] params = new Object[2];
				params[0]="motortxt";
				// The page's load function receives the name "motortxt" and true.
				params[1]= new Boolean("true");
				JSObject window = JSObject.getWindow(this);
				window.call(funcionCarga,params);
		}
		catch (JSException jse) {
			System.out.println("No se ha encontrado la función Javascript");
		}
	}
	
	public void stop() {
		llamadaJavascript.paraHilo();
		super.stop();
	}
	
	public void destroy() {
		super.destroy();
	}
	
	public void generarFicheroPlano (boolean con_PRE_SCED,  String esquema, boolean conValidacion, String funcionRecogidaResultado, Object instancia) {
		this.con_PRE_SCED = con_PRE_SCED;
		this.esquema = esquema;
		this.conValidacion = conValidacion;
		this.funcionRecogidaResultado = funcionRecogidaResultado;
		// The fields are written before the monitor is entered, and the no-argument overload reads
		// these values instead of taking parameters.
		this.instancia = instancia;
		
		// Wakes the Javascript call thread and waits until it has done the generation
		synchronized (this) {
			this.semaforoJavascript= new Boolean (true);
			try {
				notify();
				// wait releases the monitor so a notified thread can take it. The caller resumes
				// only after a notify or notifyAll on this applet, or on an interruption, which is
				// printed before the method returns.
				wait();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}
	
	void generarFicheroPlano() 
	{
		insMotor.setValidar(conValidacion);
		insMotor.setNameEsquema(esquema);
		// The flat file is collected in memory, not on disk, and handed over as a single string.
		ByteArrayOutputStream resul = new ByteArrayOutputStream();
		insMotor. generarFicheroPlano ( con_PRE_SCED,  esquema, null, resul );
		
		System.out.print("antes de llamar a la funcion Javascrip de recogida de datos\n");
		try{
			Object[] params = new Object[2];
			// parseador writes the flat file in ISO-8859-1 (its xsl:output encoding)
			params[0]=resul.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
			// instancia goes back with the result exactly as it was given.
			params[1]= instancia;
			JSObject window = JSObject.getWindow(this);
			window.call(funcionRecogidaResultado,params);
		}
		catch (JSException jse) {
			System.out.print("No se ha encontrado la función Javascript de recogida de datos");
		}
	}
	
	public void setDirectorio (String strDirectorio){
		insMotor.setDirectorio(strDirectorio);
	}
	
	public void setPathWeb (String pathWeb ) {
		System.out.println( "setpatweb" );
	}
	
	public String getDirectorio ( ) {
		return insMotor.getDirectorio();
	}
	
	public void setNameEsquema(String strPathWeb) {
		insMotor.setNameEsquema(strPathWeb);
		
	}

	public void setValidar( boolean  validar    ) {
		insMotor.setValidar(validar);
	}	
	
	public void setXmlDatos(String strNombre) {
		
		insMotor.setNameXmlDatos(strNombre);
	}
	
	public String getXmlDatos() {
		return insMotor.getNameXmlDatos();
	}
	
	public void cargarModelo(String elmodelo, String iden, Object componente) throws FileNotFoundException, IOException
	{	
		insMotor.cargaFicherosModelo(elmodelo);
	}

	public void probarOtraXmlTxt() {
		
		
	}
	
	public void probarXmlTxt () {
		 boolean resultado=false;
		 // Replaces the parseador built by init, so later setters and getters act on this one.
		 insMotor = new parseador("392","usuario",2005,true,null); 
		 insMotor.setDirectorio( "C:\\aeat\\392" );
		 
		 java.util.Date tiempo1=null,tiempo2=null;
		 java.text.DateFormat df= java.text.DateFormat.getTimeInstance();
		 
		 // Runs the same generation twice and prints the start time, end time and elapsed
		 // milliseconds of each run.
		 for(int t=0;t<2;t++) { 
			 
			 tiempo1=new java.util.Date();
			 
			 System.out.println("Antes Declaración N: "+(new Integer(t)).toString()+ " "+df.format(tiempo1)+"\n");
				 
			 ByteArrayInputStream contenido=null;	
	  
		  
			 try {
				 contenido = new ByteArrayInputStream(RUtils.getContenidoFichero("C:\\aeat\\392\\prueba1.392.xml").getBytes());
		 	} catch (FileNotFoundException e) {} catch (IOException e) {} 
			 insMotor.setDirectorio( "C:\\aeat\\392\\" );
			 insMotor.setNameXmlDatos( "prueba1.392.xml" );
			 resultado = insMotor.generarFicheroPlano(true,"usuario",null,null);
			 tiempo2=new java.util.Date(); 
			 System.out.println("Después Declaración N: "+t+df.format(tiempo2)+"\n");
			 System.out.println("Diferencia:"+(tiempo2.getTime()-tiempo1.getTime())+"\n");
		 }
	 }
}
