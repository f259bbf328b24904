/*
 * Turns <row> elements into lists of integers for a handler that owns the section: that handler
 * switches the flag with startParse and endParse, and it forwards SAX events here while the flag
 * is on.
 */
package com.valvodex.generic.format;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Grid section: each <row> element holds integers separated by spaces.
 */
public class GenFormatGrid {
	private final ArrayList<ArrayList<Integer>> rows = new ArrayList<ArrayList<Integer>>();
	private boolean isParsing = false;
	private StringBuilder rowText = null;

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
		if (qName.equalsIgnoreCase("row"))
			rowText = new StringBuilder();
	}

	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("row") && rowText != null) {
			ArrayList<Integer> row = new ArrayList<Integer>();
			// Text may arrive in several characters() calls, so it is joined first. "0 1 1 0 0"
			// gives [0, 1, 1, 0, 0], and an empty <row/> adds an empty list because its only piece
			// is skipped.
			for (String value : rowText.toString().trim().split("\\s+")) {
				if (!value.isEmpty())
					row.add(Integer.parseInt(value));
			}
			rows.add(row);
			rowText = null;
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (rowText != null)
			rowText.append(ch, start, length);
	}

	public ArrayList<ArrayList<Integer>> getRows() {
		return rows;
	}
}
