/*
 * Gathers a palette's colours, in document order, from the <color> elements that the handler
 * owning the section forwards here.
 */
package com.valvodex.generic.format;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Palette section: each <color rgb="RRGGBB"/> element adds one colour, without alpha.
 */
public class GenFormatPalette {
	private final ArrayList<Integer> colors = new ArrayList<Integer>();
	private boolean isParsing = false;

	public void startParse(Attributes attributes) {
		isParsing = true;
	}

	public void endParse() {
		isParsing = false;
	}

	public boolean getIsParsing() {
		return isParsing;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Read as base 16, so "FFFFFF" gives 16777215 and "000000" gives 0; with six digits the
		// top byte stays 0.
		if (qName.equalsIgnoreCase("color"))
			colors.add(Integer.parseInt(attributes.getValue("rgb"), 16));
	}

	public void endElement(String uri, String localName, String qName) {
	}

	public ArrayList<Integer> getColors() {
		return colors;
	}
}
