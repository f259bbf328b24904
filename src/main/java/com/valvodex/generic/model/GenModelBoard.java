package com.valvodex.generic.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;

/**
 * A board of cells, each with its solution, current and initial value. Subclasses add the cells
 * row by row and place each one with setCellIndex.
 */
public class GenModelBoard<T> {
	protected final ArrayList<T> cellsSolutionArray = new ArrayList<T>();
	protected final ArrayList<T> cellsCurrentArray = new ArrayList<T>();
	protected final ArrayList<T> cellsInitialArray = new ArrayList<T>();
	private final ArrayList<GenModelPosition> cellsPositions = new ArrayList<GenModelPosition>();
	private int colsCount = 0;
	private int rowsCount = 0;
	private int solvedCellsCount = 0;

	/**
	 * Takes the board's size from the data; without data the board stays empty.
	 */
	public void init(GenFormatData data, GenFormatSave save) {
		cellsSolutionArray.clear();
		cellsCurrentArray.clear();
		cellsInitialArray.clear();
		cellsPositions.clear();
		solvedCellsCount = 0;
		colsCount = data == null ? 0 : data.getWidth();
		rowsCount = data == null ? 0 : data.getHeight();
	}

	protected void setCellIndex(int index, int row, int col) {
		cellsPositions.add(index, new GenModelPosition(row, col));
	}

	protected void calculateSolvedCellsCount() {
		solvedCellsCount = 0;
		for (int i = 0; i < getCellsCount(); i++) {
			if (getIsCellSolved(i))
				solvedCellsCount++;
		}
	}

	public int getCellsCount() {
		return cellsSolutionArray.size();
	}

	public boolean getIsSolved() {
		return getCellsCount() > 0 && solvedCellsCount == getCellsCount();
	}

	public boolean getIsCellSolved(int index) {
		return cellsCurrentArray.get(index).equals(cellsSolutionArray.get(index));
	}

	public T getCellCurrent(int index) {
		return cellsCurrentArray.get(index);
	}

	public GenModelPosition getCellPosition(int index) {
		return cellsPositions.get(index);
	}

	public int getColsCount() {
		return colsCount;
	}

	public int getRowsCount() {
		return rowsCount;
	}
}
