/*
 * Builds a small in-memory XML tree in which each node holds a name, a DOM-style type code, a
 * value, ordered child and attribute lists, and a link back to its parent. addChildNode and
 * addAttribute link nodes together and set each node's parent and position index. For children,
 * that position counts only the element siblings before it, so getIndex gives an element's rank
 * among its element siblings.
 */
package com.ixvino.android.xml;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlNodeWrapper {

	private	List<XmlNodeWrapper>	childNodes	= new ArrayList<XmlNodeWrapper>();
    private	List<XmlNodeWrapper>	attributes	= new ArrayList<XmlNodeWrapper>();
	private	String					nodeName	= "";
	private	String					nodeValue	= "";
	private	int						nodeType	= 0;
	protected XmlNodeWrapper		parent;
	
	private	int	index	= 0;

	private String moduleName = "";
    
    public XmlNodeWrapper(String n, int t, String v){
    	super();
    	nodeName	= n;
    	nodeType	= t;
    	nodeValue	= v;
    }
    
    /**
     * Getter for the attribute moduleName
     * @return the moduleName
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Setter for the attribute moduleName
     * @param moduleName
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * The index is the number of element children already present, with text and other types
     * skipped in the count. For example, after an element and a text node, a newly added element
     * gets 1. When that count is 0 the node keeps the index it already had, which is 0 for a new
     * node.
     */
    public void addChildNode(XmlNodeWrapper node){
    	node.parent	= this;
        int n = getNumberOfChildElementNodes();
        if (n > 0)
            node.index	= n;
    	this.childNodes.add(node);
    }
    
    /**
     * Attributes are indexed by their position in the list, so the third one added gets 2.
     */
    public void addAttribute(XmlNodeWrapper node){
    	node.parent = this;
        if (attributes.size() > 0)
            node.index	= attributes.size();
    	this.attributes.add(node);
    }
    
    /**
     * Returns the live list rather than a copy, so adding to it directly bypasses the parent and
     * index setup done by addChildNode.
     */
    public List getChildNodes() {
		return childNodes;
	}
    
    public List getAttributes() {
        return attributes;
    }
    
    public int getNodeType() {
		return nodeType;
	}
    
    public String getNodeName(){
    	return nodeName;
    }
    
    public String getNodeValue(){
        return nodeValue;
    }
    
    public void setNodeName(String name){
    	nodeName	= name;
    }
    
    public void setNodeValue(String value){
        nodeValue	= value;        
    }
    
    public XmlNodeWrapper getParentNode(){
    	return parent;
    }
    
    /**
     * Returns null when this node or its parent has no parent.
     */
    public XmlNodeWrapper getGrandParentNode(){
    	if (parent != null)
    		return parent.getParentNode();
    	else
    		return null;
    }
    
    /**
     * Counts only the children whose type equals the DOM ELEMENT_NODE code.
     */
    public int getNumberOfChildElementNodes(){
    	int n	= 0;
    	Iterator<XmlNodeWrapper> it	= childNodes.iterator();
    	while (it.hasNext()){
    		XmlNodeWrapper node	= (XmlNodeWrapper)it.next();
    		if (node.nodeType == Node.ELEMENT_NODE)
    			n++;
    	}
    	
    	return n;
    }
    
    public int getIndex(){
        return index;
    }
}
