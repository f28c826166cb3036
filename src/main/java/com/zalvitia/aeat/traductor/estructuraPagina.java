/*
 * Reads a page definition, one RDef per line, keeping every definition in order for building
 * Struct objects. Definitions with page classes are also registered in three parallel lists with
 * the same index: the xpath, the allowed instances per page and the real instance count.
 * actualizarInformaciónXPathc fills the real counts from a DOM document and works out how many
 * pages are needed, and resetInstanciasReales returns them to zero. The title and the record name
 * are taken from the definitions as they are read.
 */
package com.zalvitia.aeat.traductor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;


public class estructuraPagina {
        
    private Vector _recDef ;

    private ArrayList xpathC= null;

    private ArrayList instanciasPagina = null;

    private ArrayList instanciasReales = null;

    
    private int numeroPaginasReales = 1;
    /**
     * Set only by a definition with an empty xpath, page classes and a mapped name of "titulo" in
     * any case; otherwise it stays "".
     */
    private String titulo = null;
    private String nombreRegistro = null;

    
    public estructuraPagina(String nombreFicheroDefinicion,boolean usarRecursos) throws FileNotFoundException, IOException, FieldTypeException {
       BufferedReader rd = null;
       StringReader input=new StringReader(RUtils.getContenidoRecurso(nombreFicheroDefinicion));
       RDef tmpRdef;
       String line, initval;
       boolean primero=true;

       // With usarRecursos the definition is read from the resource content, otherwise from the
       // file of that name.
       if (usarRecursos) {

          rd = new BufferedReader(input) ;
       } else {

          rd= new BufferedReader(new FileReader(nombreFicheroDefinicion)) ;
       }
       _recDef = new Vector();
       titulo="";

    try {
    while ((line = rd.readLine()) != null) {
             
                 tmpRdef = new RDef(line);
                 actualizarInformacionPaginasComplementarias(tmpRdef);

                _recDef.add(tmpRdef);

          if (primero){
          primero=!primero;
          // Only the first line supplies the record name, with the first and last characters of
          // its initial value dropped, so "\"MOD100\"" gives MOD100.
          initval = tmpRdef.get_initVal();
                 if (initval != null && initval.length() >0)
                    nombreRegistro = initval.substring(1,initval.length()-1);
          }
             

            }
    } finally {
       rd.close();
    }

    }


    private void actualizarInformacionPaginasComplementarias (RDef tmpRdef) {

       // The three lists are created together on the first entry with page classes, so a null
       // xpathC means the definition had none, which the other methods test for.
       if (tmpRdef.numeroClasesPagina > 0) {

                if (xpathC == null) {
                  xpathC = new ArrayList();
                  instanciasPagina = new ArrayList();
                   instanciasReales = new ArrayList();
              }

            xpathC.add (tmpRdef.xpath);

            // Entries with keyOf are stored negative so they do not count towards the page total
            if (tmpRdef.keyOf != null && tmpRdef.keyOf.length()!=0){
            	instanciasPagina.add (new Integer (tmpRdef.numeroClasesPagina*-1));
            }else{
            	instanciasPagina.add (new Integer (tmpRdef.numeroClasesPagina));
            }

            instanciasReales.add (new Integer(0));

                if (tmpRdef.xpath.length () == 0 && tmpRdef.xpathMapeado.equalsIgnoreCase("titulo"))
                   titulo = tmpRdef.initVal;
       }
    }

    /**
     * Resets the page total to 1, then counts the nodes matching each registered xpath's parent
     * path and stores the count at the same index.
     */
    public void actualizarInformaciónXPathc (Document documento) {
       NodeList nl = null;
       int ncp=0;
       int t = 0;
       int pagrea = 0;
       int ip = 0;

       if (xpathC == null) 
          return ;

       numeroPaginasReales = 1;

       XPathUtil XPathAPI = null;
       try {
          XPathAPI = new XPathUtil();
       } catch (Exception e) { 
            e.printStackTrace();
       }

       for ( t=0; t<xpathC.size(); t++) {
          try {

             nl = XPathAPI.selectNodeList (documento, RUtils.getPadre((String) xpathC.get(t)));
             ncp = nl.getLength();
             instanciasReales.set(t, new Integer(ncp));
             ip = ((Integer)instanciasPagina.get(t)).intValue();
             // Negative (keyOf) and zero limits store a count but add no pages; a positive one
             // rounds up, so 7 nodes at 3 per page gives 7 / 3 = 2 plus 1 for the remainder, 3
             // pages, and the largest such value becomes the page total.
             if (ip > 0) {
                pagrea = ncp / ip;
                if (ncp % ip  > 0 ) 
                   pagrea ++;

                if (pagrea > numeroPaginasReales)
                   numeroPaginasReales = pagrea;
             }

           }  catch (Exception te) {
               // A failing entry is reported and skipped, keeping its previous count, and the loop
               // goes on with the rest.
               System.out.print("Error de transformacion. XPATH."+te.getLocalizedMessage());
               te.printStackTrace();
           }
       }
    }


    /**
     * Returns the index of the first xpath equal to the argument, or -1 when none matches or none
     * are registered.
     */
    public int getIndiceXpathc (String xpath) {

          int respuesta = -1;

          int t = 0;
          int tamano = xpathC == null ? 0 : xpathC.size();

          for ( t=0; t<tamano; t++) {

                   if (((String) xpathC.get (t)).compareTo (xpath) == 0) {
                           respuesta = t;
                           break;
                   }
          }

           return respuesta;
    }


    public int getNumeroPaginaReales () {
       return numeroPaginasReales;
    }



    public ArrayList getXpathC () {
       return xpathC;
    }

    public ArrayList getInstanciasPagina () {
       return instanciasPagina;
    }

    public ArrayList getInstanciasReales () {
       return instanciasReales;
    }


    /**
     * Zeros every count and the page total while keeping the registered xpaths and limits.
     */
    public void resetInstanciasReales () {

       int t = 0;

       for (t=0; instanciasReales != null && t<instanciasReales.size(); t++) {
          instanciasReales.set(t, new Integer (0));
       }

       numeroPaginasReales = 1;
    }

    public Struct getStructure(String rec) {
                return new Struct(_recDef, rec);
    }

    public Struct getStructure() {
                return new Struct(_recDef);
    }

    public String getTitulo(){
            return titulo;
    }

    public String getNombreRegistro(){
        return nombreRegistro;
    }

}
