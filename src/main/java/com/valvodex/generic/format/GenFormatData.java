/*
 * Collects a puzzle's width and height from the root <puzzle> element while a SAX parser streams
 * the document; both stay 0 until that element is seen.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puzzle data: the size comes from the root element, <puzzle width="5" height="4">.
 */
public class GenFormatData extends DefaultHandler {
	private int width;
	private int height;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("puzzle")) {
			// A missing or non-numeric attribute makes parseInt throw NumberFormatException, which
			// ends the parse.
			width = Integer.parseInt(attributes.getValue("width"));
			height = Integer.parseInt(attributes.getValue("height"));
		}
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
