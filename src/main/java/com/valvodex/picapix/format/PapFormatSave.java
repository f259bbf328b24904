/*
 * Reads a save document. The base handler takes the solved flag from <save>, and every element and
 * piece of text inside <solution> is passed to a grid that collects the player's rows.
 */
package com.valvodex.picapix.format;

import com.valvodex.generic.format.GenFormatGrid;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PapFormatSave extends GenFormatSave {
	private GenFormatGrid solution;

	/**
	 * Fresh grid per document, like PapFormatData. A save without a solution has no rows.
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		// A handler reused for a second document would otherwise add that document's rows to the
		// first one's.
		solution = new GenFormatGrid();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equalsIgnoreCase("solution")) {
			solution.startParse(attributes);
		} else if (solution.getIsParsing()) {
			solution.startElement(uri, localName, qName, attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The closing tag is matched before the flag test, so it ends the section rather than
		// being passed to the grid.
		if (qName.equalsIgnoreCase("solution")) {
			solution.endParse();
		} else if (solution.getIsParsing()) {
			solution.endElement(uri, localName, qName);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (solution.getIsParsing())
			solution.characters(ch, start, length);
	}

	public ArrayList<ArrayList<Integer>> getSolution()
	{
		return solution.getRows();
	}
}
