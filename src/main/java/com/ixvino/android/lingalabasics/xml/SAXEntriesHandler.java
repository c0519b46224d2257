/*
 * Subclasses BasicDictSAXEntriesHandler without adding behaviour, passing context, authority and
 * target dictionary id to the parent constructor.
 */
package com.ixvino.android.lingalabasics.xml;

import android.content.Context;

import com.ixvino.android.xml.BasicDictSAXEntriesHandler;

public class SAXEntriesHandler extends BasicDictSAXEntriesHandler{
	
	public SAXEntriesHandler(Context context, String aAuthority, int aTargetDictId){
        super(context, aAuthority, aTargetDictId);
    }

}
