package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puzzle save: the solved flag comes from the root element, <save solved="1">.
 */
public class GenFormatSave extends DefaultHandler {
	private boolean solved;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("save")) {
			solved = "1".equals(attributes.getValue("solved"));
		}
	}

	public boolean isSolved()
	{
		return solved;
	}
}
