/*
 * Fills the board's flat cell lists from parsed puzzle data and a save. For each row and column it
 * appends the solution value, the player's current value and an initial -1, records the cell's row
 * and column, and finally counts the solved cells.
 */
package com.valvodex.picapix.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;
import com.valvodex.generic.model.GenModelBoard;
import com.valvodex.picapix.format.PapFormatData;
import com.valvodex.picapix.format.PapFormatSave;

import java.util.ArrayList;

public class PapModelBoard extends GenModelBoard<Integer> {

	public void init(GenFormatData data, GenFormatSave save) {
		super.init(data, save);
		initCells(data, save);
	}

	private void initCells(GenFormatData data, GenFormatSave save) {
		PapFormatData papData = (PapFormatData)data;
		PapFormatSave papSave = (PapFormatSave)save;
		// When either argument is null, the method returns without adding any cells.
		if (papData == null || papSave == null)
			return;
		for (int i = 0; i < papData.getHeight(); i++) {
			ArrayList<Integer> solutionRow = papData.getSolution().get(i);
			ArrayList<Integer> currentRow;
			if (papSave.isSolved()) {
				currentRow = solutionRow;
			} else if (papSave.getSolution().size() > i) {
				currentRow = papSave.getSolution().get(i);
			} else {
				currentRow = null;
			}
			for (int j = 0; j < papData.getWidth(); j++) {
				int solValue = solutionRow.get(j);
				cellsSolutionArray.add(solValue);

				// save answer
				int ansValue;
				if (currentRow != null) {
					ansValue = currentRow.get(j);
				} else {
					ansValue = -1;
				}
				cellsCurrentArray.add(ansValue);

				cellsInitialArray.add(-1);

				setCellIndex(cellsSolutionArray.size() - 1, i, j);

			}
		}
		calculateSolvedCellsCount();
	}
}
