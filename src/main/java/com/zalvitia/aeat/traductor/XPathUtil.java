/*
 * Calls selectSingleNode and selectNodeList of an XPathAPI class through reflection, so the code
 * names neither the JDK-internal copy nor the org.apache.xpath one at compile time. The
 * constructor resolves the class, an instance and both methods once. Each select method then
 * invokes the stored Method on that instance and turns any failure into a plain Exception.
 */
package com.zalvitia.aeat.traductor;

import java.lang.reflect.Method;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil
{
	private Method selectSingleNodeMethod;
	private Method selectNodeListMethod;
	private Object xpath;
	
	public XPathUtil() throws Exception 
	{
        Class xpathApiClass = null;
		// Only classes visible to the system class loader are found.
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		try
		{
			try
			{
				// The JDK-internal copy is tried first; org.apache.xpath.XPathAPI is loaded only
				// when it is absent.
				xpathApiClass = loader.loadClass("com.sun.org.apache.xpath.internal.XPathAPI");
			} 
			catch (ClassNotFoundException ex) 
			{
				xpathApiClass = null;
			}
			if (xpathApiClass == null)
				xpathApiClass = loader.loadClass("org.apache.xpath.XPathAPI");
			xpath = xpathApiClass.newInstance();
			Class nodeClass = loader.loadClass("org.w3c.dom.Node");
			Class stringClass = loader.loadClass("java.lang.String");
			Class[] params1 = {nodeClass,stringClass};
			selectSingleNodeMethod = xpathApiClass.getMethod("selectSingleNode", params1);
			selectNodeListMethod = xpathApiClass.getMethod("selectNodeList", params1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The cause is only printed; the thrown Exception carries just this message.
			throw new Exception ("Error accediendo a clase XPathAPI");
		}
	}
	
	public Node selectSingleNode(Node nodo, String expresionXpath) throws Exception
	{
		Node salida = null;
		Object[] parameters = {nodo, expresionXpath};
		try
		{
			// Errors from the invoked method, such as a bad expression, arrive wrapped by
			// reflection and are replaced by this generic Exception.
			salida = (Node) selectSingleNodeMethod.invoke(xpath, parameters);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception ("Error invocando metodo selectSingleNode");
		}
		return salida;
	}
	
	public NodeList selectNodeList(Node nodo, String expresionXpath) throws Exception
	{
		NodeList salida = null;
		Object[] parameters = {nodo, expresionXpath};
		try
		{
			// The result is cast to the DOM NodeList interface.
			salida = (NodeList) selectNodeListMethod.invoke(xpath, parameters);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception ("Error invocando metodo selectNodeList");
		}
		return salida;
	}
}
