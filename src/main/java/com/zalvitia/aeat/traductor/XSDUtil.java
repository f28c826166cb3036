/*
 * Answers questions about element paths against a loaded XML Schema by walking the Xerces schema
 * model, not any instance document. setSchema must run first: it loads the model and creates the
 * two caches that isValidXPath and isValidNode fill. A path is split on '/', and each non-empty
 * segment is matched by local name, ignoring namespace, first among the global element
 * declarations and then among the children of the element matched before it. Children are held as
 * a list of arrays, one array per position in the content model, with a choice's alternatives
 * sharing a position. indexOfChild reports a match as a Point of (position, alternative), and
 * compareXPath orders paths by it.
 */
package com.zalvitia.aeat.traductor;

import java.awt.Point;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.xerces.dom3.DOMConfiguration;
import org.apache.xerces.dom3.bootstrap.DOMImplementationRegistry;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;

public class XSDUtil {
    /**
     * Stays null until a schema loads; every query either checks it or goes through
     * getRootElements, which throws while it is null.
     */
    private XSModel model = null;
    /**
     * Paths that passed isValidXPath; only valid results are stored, so an invalid path is walked
     * again on every call.
     */
    private ArrayList xpathsValidas = null; 
    /**
     * Element names that isValidNode found somewhere in the schema, cached the same way.
     */
    private ArrayList nodosValidos = null;
    
    public XSDUtil() {
        
    }
    
    /**
     * The schema is loaded before the caches are replaced, so entries cached for an earlier schema
     * are dropped only once the new one has loaded; any failure comes back wrapped in an
     * XSDUtilException.
     */
    public void setSchema(InputStream xsdIn) throws XSDUtilException {
        try{
            model = null;
            load(xsdIn);
            xpathsValidas = new ArrayList();
            nodosValidos = new ArrayList();
        }catch(Exception ex){
            throw new XSDUtilException("No se pudo cargar el XML Schema", ex);
        }
    }
    
    /**
     * Throws for a null or blank path and when no schema is loaded, returns false when the path
     * does not start with '/', and caches a path once it has proved valid.
     */
    public boolean isValidXPath(String xpath) throws XSDUtilException {
        
        if(xpath != null && xpath.trim().length() > 0) {
        
            if(model == null) {
                throw new XSDUtilException("El XML Schema es nulo");
            }
            
            if(! xpath.startsWith("/")) {
                return false;
            }
            
            if(xpathsValidas.contains(xpath)) {
                return true;
            }
            
            // For example "/A/B" splits into "", "A", "B": the empty first segment is skipped, A
            // must be a global element, and B must be one of A's children.
            String[] nodos = xpath.split("/");
            
            ArrayList nodes = getRootElements();
            
            
            int i=0;
            boolean stop = false;
            while(i<nodos.length && !stop){
                // Empty segments, from the leading slash or from doubled slashes, are passed over
                // without moving down a level.
                if(nodos[i].length() > 0) {
                    Point indice = indexOfChild(nodos[i], null, nodes);
                    
                    if(indice.x >= 0) {
                        XSElementDeclaration[] aux = (XSElementDeclaration[]) nodes.get(indice.x);
                        nodes = getChildElements(aux[indice.y]);
                    }
                    else {
                        stop = true;
                    }
                }
                
                i++;
            }
            
            // Valid only when every segment matched; names are compared exactly, so a segment
            // holding a predicate or an attribute step never matches.
            boolean valida = (i==nodos.length && !stop);
            if(valida) {
                xpathsValidas.add(xpath);
            }
             
            return valida;
        }
        else {
            throw new XSDUtilException("La expresión XPath es nula");
        }
    }
    
    /**
     * Orders two valid paths by their place in the schema's content models: -1 when xpath1 comes
     * first, 0 for the same element, 1 otherwise.
     */
    public int compareXPath(String xpath1, String xpath2) throws XSDUtilException {
        if(xpath1 != null && xpath1.trim().length() > 0) {
            if(xpath2 != null && xpath2.trim().length() > 0) {
                if(model == null) {
                    throw new XSDUtilException("El XML Schema es nulo");
                } 
                if(!isValidXPath(xpath1)){
                    throw new XSDUtilException("La primera expresión XPath no es válida");    
                }
                if(!isValidXPath(xpath2)){
                    throw new XSDUtilException("La segunda expresión XPath no es válida");
                }
                
                String[] nodos1 = xpath1.split("/");
                String[] nodos2 = xpath2.split("/");
                
                ArrayList nodes = getRootElements();
                
                int ind1 = 0;
                Point indice1 = new Point(-1, -1);
                int ind2 = 0;
                Point indice2 = new Point(-1, -1);
                boolean stop = false;
                // Both paths descend together through the same child lists while their segments
                // name the same (position, alternative); empty segments are skipped on each side
                // separately.
                while(nodes.size() > 0 && ind1<nodos1.length && ind2<nodos2.length && !stop){
                    if(nodos1[ind1].length() > 0 && nodos2[ind2].length() > 0) {
                        indice1 = indexOfChild(nodos1[ind1], null, nodes);
                        indice2 = indexOfChild(nodos2[ind2], null, nodes);
                        
                        // The first differing element stops the walk, and its two Points decide
                        // the order below.
                        if(indice1.x >= 0 && indice2.equals(indice1)) {
                            XSElementDeclaration[] aux = (XSElementDeclaration[]) nodes.get(indice1.x);
                            nodes = getChildElements(aux[indice1.y]);
                        }
                        else {
                            stop = true;
                        }
                        
                        ind1++;
                        ind2++;    
                    }
                    else {
                        if(nodos1[ind1].length() <= 0) {
                            ind1++;
                        }
                        else if(nodos2[ind2].length() <= 0) {
                            ind2++;
                        }
                    }
                }
                
                int mayor = 0;
                // When stopped, the earlier content position wins and, at the same position, the
                // earlier choice alternative: if A's children are [B], [C], "/A/B" against "/A/C"
                // compares (0,0) with (1,0) and gives -1.
                if(stop){
                    if(indice1.x<indice2.x){
                        mayor = -1;
                    }
                    else{
                        if(indice1.x==indice2.x && indice1.y<indice2.y){
                            mayor = -1;
                        }
                        else {
                            mayor = 1;
                        }
                    }    
                }
                else {
                    // With no difference found, an ancestor sorts before its descendant: "/A"
                    // against "/A/B" runs out first and gives -1.
                    if(ind1==nodos1.length && ind2==nodos2.length) {
                        mayor = 0;
                    }
                    else if(ind1==nodos1.length){
                        mayor = -1;
                    }
                    else{
                        mayor = 1;
                    }
                }
                
                return mayor;
            }
            else{
                throw new XSDUtilException("La segunda expresión XPath es nula");
            }
        }
        else{
            throw new XSDUtilException("La primera expresión XPath es nula");
        }
    }
    
    /**
     * Returns, for null, the global element names, or else the child names of the element the path
     * reaches, as String arrays in the same position and alternative shape; a path that fails
     * isValidXPath yields an empty list, and a blank path throws.
     */
    public ArrayList getChildElements(String xpath) throws XSDUtilException {
        ArrayList nodes = new ArrayList();
        
        if(xpath == null) {
            nodes = getRootElements();
        }
        else{
            if(isValidXPath(xpath)) {
                String[] nodos = xpath.split("/");
                
                nodes = getRootElements();
                
                for(int i=0; i<nodos.length; i++){
                    if(nodos[i].length() > 0) {
                        // The path has just been validated, so every segment is found here and the
                        // Point is never (-1, -1).
                        Point indice = indexOfChild(nodos[i], null, nodes);
                        XSElementDeclaration aux = ((XSElementDeclaration[]) nodes.get(indice.x))[indice.y];
                        nodes = getChildElements(aux);
                    }
                }
            }
        }
        
        ArrayList childs = new ArrayList();
        if(nodes.size() > 0) {
            for(int i=0; i<nodes.size(); i++) {
                XSElementDeclaration[] aux = (XSElementDeclaration[]) nodes.get(i);
                String[] hijos = new String[aux.length];
                for(int j=0; j<hijos.length; j++) {
                    hijos[j] = aux[j].getName();
                }
                childs.add(hijos);
            }
        }
        return childs;
    }
    
    /**
     * Builds every absolute path exactly nivel levels below the global elements: with root A
     * holding B and C, level 0 gives "/A" and level 1 gives "/A/B", "/A/C"; a zero or negative
     * level returns the roots.
     */
    public ArrayList getXpathsForLevel(int nivel) throws XSDUtilException {
        String xpath = null;
        ArrayList elements = getChildElements(xpath);
        addPrefijo(elements, "");
        
        ArrayList aux = null;
        
        for(int contador=0; contador<nivel; contador++) {
            aux = new ArrayList();
            
            for(int i=0; i<elements.size(); i++) {
                String[] hijos = (String[]) elements.get(i);
                
                for(int j=0; j<hijos.length; j++) {
                    // Each entry is already a full path, so it is both the lookup for its children
                    // and the prefix glued to their names; an element with no children adds
                    // nothing, so shorter branches drop out of deeper levels.
                    ArrayList childs = getChildElements(hijos[j]);
                    addPrefijo(childs, hijos[j]);
                    aux.addAll(childs);
                }
            }
            
            elements = aux;
        }
        
        // Choice alternatives are flattened into one list of path strings.
        aux = new ArrayList();
        for(int i=0; i<elements.size(); i++) {
            String[] hijos = (String[]) elements.get(i);
            for(int j=0; j<hijos.length; j++) {
                aux.add(hijos[j]);
            }
        } 
        return aux;
    }
    
    /**
     * Both paths are validated against the schema, but the ancestor itself comes only from
     * comparing their segments as text.
     */
    public String getCommonAncestor(String xpath1, String xpath2) throws XSDUtilException {
        if(xpath1 != null && xpath1.trim().length() > 0){
            if(xpath2 != null && xpath2.trim().length() > 0){
                if(model == null){
                    throw new XSDUtilException("El XML Schema es nulo");
                }
                if(!isValidXPath(xpath1)){
                    throw new XSDUtilException("La primera expresión XPath no es válida");
                }
                if(!isValidXPath(xpath2)){
                    throw new XSDUtilException("La segunda expresión XPath no es válida");
                }
                
                String[] nodos1 = xpath1.split("/");
                String[] nodos2 = xpath2.split("/");
                
                String xpathComun = "";
                int ind1 = 0;
                int ind2 = 0;
                boolean stop = false;
                // Segments are compared at the same index, so "/A/B/C" and "/A/B/D" give "/A/B", a
                // path and its descendant give the shorter path, and different first elements give
                // "".
                while(ind1 < nodos1.length && ind2 < nodos2.length && !stop){
                    if(nodos1[ind1].equals(nodos2[ind2])){
                        if(nodos1[ind1].length() > 0){
                            xpathComun = xpathComun + "/" + nodos1[ind1];
                        }
                    }
                    else{
                        stop = true;
                    }
                    ind1++;
                    ind2++;
                }
                
                return xpathComun;
            }
            else{
                throw new XSDUtilException("La segunda expresión XPath es nula");
            }
        }
        else{
            throw new XSDUtilException("La primera expresión XPath es nula");
        }
    }
    
    /**
     * True when the last element of the path may occur more than once (maxOccurs unbounded or
     * above 1), on its own particle or on a group that holds it in the parent's content. The
     * parent is only set from the second matched segment onwards, so the path must name at least
     * two elements.
     */
    public boolean isMultiple(String xpath) throws XSDUtilException {
        if(xpath != null && xpath.trim().length() > 0) {
            if(model == null) {
                throw new XSDUtilException("El XML Schema es nulo");
            }
            
            // No leading slash is demanded here and no cache is consulted, unlike isValidXPath.
            String[] nodos = xpath.split("/");
            
            ArrayList nodes = getRootElements();
            int i=0;
            boolean stop = false;
            Point indice = null;
            XSElementDeclaration padre = null;
            XSElementDeclaration actual = null;
            while(i<nodos.length && !stop){
                if(nodos[i].length() > 0) {
                    indice = indexOfChild(nodos[i], null, nodes);    
                    if(indice.x >= 0) {
                        XSElementDeclaration[] aux = (XSElementDeclaration[]) nodes.get(indice.x);
                        padre = actual;
                        actual = aux[indice.y];
                        nodes = getChildElements(actual);
                    }
                    else {
                        stop = true;
                    }
                }
                i++;
            }
            boolean salida = false;
            if(stop || i<nodos.length || padre == null){
                throw new XSDUtilException("Expresion xpath no valida");
            }
            // The cast holds because actual was found among padre's children, and only a complex
            // type yields children.
            XSComplexTypeDefinition def = (XSComplexTypeDefinition)padre.getTypeDefinition();
            // actual was taken from padre's own particle tree, so repiteEn's identity test can
            // reach it; Boolean.TRUE.equals turns a null result into false.
            salida = Boolean.TRUE.equals(repiteEn(def.getParticle(), actual));
            
            return salida;
        }
        else {
            throw new XSDUtilException("La primera expresión XPath es nula");
        }
    }
    
    /**
     * Boolean.TRUE when the declaration lies under the particle and it or a group on the way to
     * it may occur more than once, FALSE when it lies there only once, null when it is not there.
     */
    private Boolean repiteEn(XSParticle part, XSElementDeclaration declaracion) {
        // varias belongs to this particle and is ORed into any result found beneath it, so a group
        // with maxOccurs 3 around an element with maxOccurs 1 still gives TRUE.
        boolean varias = part.getMaxOccursUnbounded() || part.getMaxOccurs() > 1;
        if(part.getTerm() == declaracion) {
            return Boolean.valueOf(varias);
        }
        if(part.getTerm() instanceof XSModelGroup) {
            XSObjectList lista = ((XSModelGroup) part.getTerm()).getParticles();
            for(int j=0; j<lista.getLength(); j++) {
                Boolean dentro = repiteEn((XSParticle) lista.item(j), declaracion);
                // The first particle, in declaration order, that holds the declaration decides the
                // answer; later ones are not examined.
                if(dentro != null) {
                    return Boolean.valueOf(varias || dentro.booleanValue());
                }
            }
        }
        return null;
    }
    
    /**
     * Rewrites the arrays in place, so callers' lists change: "B" with prefix "/A" becomes "/A/B",
     * and "A" with prefix "" becomes "/A".
     */
    private void addPrefijo(ArrayList nodes, String rootXpath) {
        for(int i=0; i<nodes.size(); i++) {
            String[] hijos = (String[]) nodes.get(i);
            
            for(int j=0; j<hijos.length; j++) {
                hijos[j] = rootXpath + "/" + hijos[j];
            }
        }
    }
    
    
    private void load(InputStream in) throws XSDUtilException{
        try{
            // Cleared first so the model stays null when loading fails.
            model = null;
            
            // Points the DOM registry at Xerces's source, which supplies both the schema loader
            // ("XS-Loader") and the LSInput factory ("LS") requested below.
            System.setProperty("org.w3c.dom.DOMImplementationSourceList", 
                    "org.apache.xerces.dom.DOMXSImplementationSourceImpl");
            
            DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
        
            XSImplementation loaderImpl = (XSImplementation) registry.getDOMImplementation("XS-Loader");
            DOMImplementationLS LSimpl = (DOMImplementationLS) registry.getDOMImplementation("LS");
            
            XSLoader schemaLoader = loaderImpl.createXSLoader(null);
            
            
            LSInput lsInput = LSimpl.createLSInput();
            lsInput.setByteStream(in);
            
            DOMConfiguration config = schemaLoader.getConfig();
            // Validation is switched on before load builds the model from the input's byte stream.
            config.setParameter("validate", Boolean.TRUE);
            
            model = schemaLoader.load(lsInput);
        }
        catch(Exception ex){
            throw new XSDUtilException("No se pudo cargar el XML Schema", ex);
        }
    }
    
    /**
     * Each global element is wrapped in a one-element array so the root list has the same shape as
     * the lists from getChildElements and indexOfChild treats both alike; local declarations are
     * reached only by descending.
     */
    private ArrayList getRootElements() throws XSDUtilException {
        if(model == null) {
            throw new XSDUtilException("El XML Schema es nulo");
        }
        
        ArrayList root = new ArrayList();
        XSNamedMap map = model.getComponents(XSConstants.ELEMENT_DECLARATION);
        if(map.getLength() != 0){
            for(int i=0; i<map.getLength(); i++){
                XSElementDeclaration[] aux = new XSElementDeclaration[1];
                aux[0] = (XSElementDeclaration) map.item(i);
                root.add(aux);
            }
        }
        
        return root;
    }
    
    /**
     * Looks a global element up directly by name and namespace instead of scanning the root list.
     */
    private XSElementDeclaration getRootElement(String name, String namespace) throws XSDUtilException {
        if(model == null) {
            throw new XSDUtilException("El XML Schema es nulo");
        }
        
        XSElementDeclaration root =  model.getElementDeclaration(name, namespace);
        return root;
    }
    
    // Each entry is an array of alternative elements; a choice group yields several.
    private ArrayList getChildElements(XSElementDeclaration node){
        ArrayList childs = new ArrayList();
        
        XSTypeDefinition typeDef = node.getTypeDefinition();
        
        // Simple types, empty content and wildcard terms give an empty list. Only the top-level
        // group is examined, and any nested group is flattened into alternatives by processChoice,
        // whatever its compositor; a group with no direct elements gives no entry.
        if(typeDef.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE){
            XSParticle part = ((XSComplexTypeDefinition) typeDef).getParticle();
            
            if(part != null){
                XSTerm term = part.getTerm();
                
                if(term instanceof XSModelGroup){
                    XSModelGroup modelG = (XSModelGroup) term;
                    
                    // A top-level choice becomes a single position whose alternatives are its
                    // direct elements.
                    if(modelG.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE){
                        XSElementDeclaration[] aux = processChoice(modelG);
                        if(aux != null)
                            childs.add(aux);
                    }
                    else{
                        // In any other group each direct element becomes its own position, in
                        // declaration order, which is the order compareXPath relies on.
                        XSObjectList lista = modelG.getParticles();
                        
                        if(lista.getLength() > 0){
                            for(int j=0; j<lista.getLength(); j++){
                                XSTerm child = ((XSParticle) lista.item(j)).getTerm();
                                if(child instanceof XSElementDeclaration){
                                    XSElementDeclaration[] aux = new XSElementDeclaration[1];
                                    aux[0] = (XSElementDeclaration) child;
                                    childs.add(aux);
                                }
                                else if(child instanceof XSModelGroup){
                                    XSElementDeclaration[] aux = processChoice((XSModelGroup) child);
                                    if(aux != null)
                                        childs.add(aux);
                                }
                            }
                        }    
                    }
                }
            }    
        }
        
        return childs;
    }
    
    /**
     * Gathers the group's direct element particles as alternatives, skipping nested groups and
     * wildcards, and returns null when none remain.
     */
    private XSElementDeclaration[] processChoice(XSModelGroup choice){
        XSElementDeclaration[] childs = null;
        
        XSObjectList lista = choice.getParticles();
        
        if(lista.getLength() > 0){
            ArrayList childsList = new ArrayList();
            for(int j=0; j<lista.getLength(); j++){
                XSParticle child = (XSParticle) lista.item(j);
                if(child.getTerm() instanceof XSElementDeclaration){
                    childsList.add((XSElementDeclaration) child.getTerm());
                }
            }
        
            if(childsList.size() > 0){
                childs = new XSElementDeclaration[childsList.size()];
                for(int i=0; i<childsList.size(); i++){
                    childs[i] = (XSElementDeclaration) childsList.get(i);
                }
            }
        }
        
        return childs;
    }
    
    /**
     * Returns (-1, -1) when no entry matches; a null namespace matches any namespace, and every
     * caller passes null.
     */
    private Point indexOfChild(String name, String namespace, ArrayList childs){
        Point indice = new Point(-1, -1);
        
        if(childs != null && childs.size() > 0){
            for(int i=0; i<childs.size(); i++){
                XSElementDeclaration[] aux = (XSElementDeclaration[]) childs.get(i);
                                
                for(int j=0; j<aux.length; j++){
                    // The loop does not stop at a match, so a later match overwrites an earlier
                    // one and the last matching position is returned.
                    if(aux[j].getName().equals(name)){
                        if(namespace != null && namespace.equals(aux[j].getNamespace())){
                            indice.setLocation(i, j);
                        }
                        else if(namespace == null){
                            indice.setLocation(i, j);
                        }   
                    }
                }
            }
        }
        
        return indice;
    }
    
    /**
     * Tells whether a bare element name is declared anywhere in the schema: first among the global
     * elements, then by a depth-first search below each of them; a blank name throws and a found
     * name is cached.
     */
    public boolean isValidNode(String node) throws XSDUtilException{
        boolean found = false;
        
        if(node != null && node.trim().length() > 0){
            if(nodosValidos.contains(node)){
                found = true;
            }
            else{
                ArrayList nodes = getRootElements();
                Point indice = indexOfChild(node, null, nodes);
                
                if(indice.x < 0){
                    for(int i=0; i<nodes.size() && !found; i++){
                        XSElementDeclaration[] elementos = (XSElementDeclaration[])nodes.get(i);
                        for(int j=0; j<elementos.length && !found; j++){
                            // Each global element gets a fresh visited set, so a declaration
                            // reachable from two roots is searched again under the second.
                            found |= buscaNodo(elementos[j], node, new HashSet());
                        }
                    }
                }
                else{
                    found = true;
                }
                if(found){
                    nodosValidos.add(node);
                }
            }
        }
        else{
            throw new XSDUtilException("El nodo especificado no puede ser nulo");
        }
        
        return found;
    }
    
    /**
     * Checks the direct children of the declaration before descending into each of them in order.
     * A declaration already in visitadas, as in a recursive type, is not searched again.
     */
    private boolean buscaNodo(XSElementDeclaration declaration, String node, HashSet visitadas){
        // HashSet.add returns false for a declaration already present, which ends this branch.
        if(!visitadas.add(declaration)){
            return false;
        }
        ArrayList nodes = getChildElements(declaration);
        boolean found = false;
        Point indice = indexOfChild(node, null, nodes);
        
        if(indice.x < 0){
            // The visited set is shared between sibling branches, so a declaration explored
            // through one branch is skipped when it turns up in another.
            for(int i=0; i<nodes.size() && !found; i++){
                XSElementDeclaration[] elementos = (XSElementDeclaration[])nodes.get(i);
                for(int j=0; j<elementos.length && !found; j++){
                    found |= buscaNodo(elementos[j], node, visitadas);
                }
            }
        }
        else{
            found = true;
        }
        
        return found;
    }
}
