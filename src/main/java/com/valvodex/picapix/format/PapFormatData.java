/*
 * Gathers a puzzle's solution grid and color palette from an XML document as SAX events arrive,
 * each event first passing through the base class. A solution or palette element starts or ends
 * the matching parser, and the elements between them go to whichever of the two is parsing.
 * getSolution and getPalette read the results once parsing is done.
 */
package com.valvodex.picapix.format;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatGrid;
import com.valvodex.generic.format.GenFormatPalette;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PapFormatData extends GenFormatData {
	private GenFormatGrid solution;
	private GenFormatPalette palette;

	/**
	 * Each new document gets fresh parsers, so a reused handler does not keep rows or colors from
	 * an earlier parse.
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		solution = new GenFormatGrid();
		palette = new GenFormatPalette();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equalsIgnoreCase("solution")) {
			solution.startParse(attributes);
		} else if (qName.equalsIgnoreCase("palette")) {
			palette.startParse(attributes);
		} else {
			// When both report that they are parsing, only the solution parser gets the element.
			if (solution.getIsParsing())
				solution.startElement(uri, localName, qName, attributes);
			else if (palette.getIsParsing())
				palette.startElement(uri, localName, qName, attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equalsIgnoreCase("solution")) {
			solution.endParse();
		} else if (qName.equalsIgnoreCase("palette")) {
			palette.endParse();
		} else {
			if (solution.getIsParsing())
				solution.endElement(uri, localName, qName);
			else if (palette.getIsParsing())
				palette.endElement(uri, localName, qName);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text goes only to the solution parser and never to the palette.
		if (solution.getIsParsing())
			solution.characters(ch, start, length);
	}


	public ArrayList<ArrayList<Integer>> getSolution()
	{
		return solution.getRows();
	}

	public ArrayList<Integer> getPalette()
	{
		return palette.getColors();
	}
}
