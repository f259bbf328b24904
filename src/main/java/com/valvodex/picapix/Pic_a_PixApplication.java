/*
 * Sets up the picture-puzzle game: it maps the generic puzzle and settings activities to the
 * game's own classes, measures progress and draws thumbnails for a puzzle, and installs the
 * bundled volumes. Progress and thumbnails share one path. The puzzle's XML data and its XML save
 * string are parsed by SAX into PapFormatData and PapFormatSave, which then initialize a
 * PapModelBoard that is queried cell by cell. builtinVolumes rebuilds each of five bundled volumes
 * from asset images and XML when it is missing or incomplete, then hands them in a fixed order to
 * the base class.
 */
package com.valvodex.picapix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenGraphicUtils;
import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.generic.GenericApplication;
import com.valvodex.generic.Log;
import com.valvodex.generic.model.GenModelPosition;
import com.valvodex.picapix.format.PapFormatData;
import com.valvodex.picapix.format.PapFormatSave;
import com.valvodex.picapix.model.PapModelBoard;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Pic_a_PixApplication extends GenericApplication
{
    /**
     * Application initialization.
     */
    @Override
    protected void appInitialize()
    {
        // The concrete classes are registered before super.appInitialize runs, so the mapping from
        // the generic activity names is already in place for the base initialization; the catalog
        // sync starts only after both.
        concreteClasses.put (GenPuzzleActivity.class.getName(), PapPuzzleActivity.class);
        concreteClasses.put (GenSettingsActivity.class.getName(), PapSettingsActivity.class);
        super.appInitialize ();

        GenInAppPurchaseManager.getSharedManager ().synchronizeCatalog();
    }


    /**
     * Calculate puzzle progress.
     */
    @Override
    public float calculatePuzzleProgress (String pszData, String pszProgress)
    {
        // Returns a fraction from 0 to 1: a solved board gives exactly 1, otherwise solved cells
        // over all cells, so 37 solved of 100 cells gives 0.37.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        float fProgress = 0f;
        PapFormatData puzzleData;
        PapFormatSave puzzleSave;

        try
        {
            SAXParser sp = spf.newSAXParser();

            InputSource inSource = new InputSource (new StringReader(pszData));
            puzzleData = new PapFormatData();
            sp.parse(inSource, puzzleData);

            inSource = new InputSource (new StringReader(pszProgress));
            puzzleSave = new PapFormatSave();
            sp.parse(inSource, puzzleSave);
        }
        catch (Exception e)
        {
            // Any exception from creating the parser or from either parse, such as malformed XML,
            // yields 0 progress instead of propagating to the caller.
            return fProgress;
        }

        PapModelBoard board = new PapModelBoard();
        board.init(puzzleData, puzzleSave);

        float cells_count = board.getCellsCount();
        // The solved check comes before counting, so a finished puzzle reports exactly 1.0 without
        // walking its cells.
        if (board.getIsSolved())
        {
            return 1.0f;
        }
        for (int i = 0; i < cells_count; ++i)
        {
            if (board.getIsCellSolved (i))
            {
                fProgress += 1.0f;
            }
        }

        fProgress = fProgress / cells_count;

        return fProgress;
    }

    /**
     * Draw thumbnail.
     */
    private void drawThumbnail (Canvas canvas, PapModelBoard board, float fScale, float fOffset, ArrayList<Integer> colors)
    {
    	// Each cell with a non-negative color index is filled as a square of side fScale at its
    	// column and row, shifted by fOffset. The index selects from colors, so it must be smaller
    	// than colors.size(). For example, fScale 8.6 and offset 1 place the cell at column 2, row
    	// 3 at (18, 26) to (26, 35) after int truncation.
    	for (int i = 0; i < board.getCellsCount (); i++)
		{
			int color = board.getCellCurrent (i);

			// Negative values are cells without a color
			if (color >= 0)
			{
				GenModelPosition position = board.getCellPosition (i);
				Rect rectangle = new Rect ((int)(position.getCol() * fScale + fOffset),
											(int)(position.getRow() * fScale + fOffset),
											(int)((position.getCol() + 1) * fScale + fOffset),
											(int)((position .getRow() + 1) * fScale + fOffset));

				Paint paint = new Paint ();

				paint.setColor(colors.get(color));
				paint.setStyle(Paint.Style.FILL);

				canvas.drawRect(rectangle, paint);
			}
		}
    }

    /**
     * Generate puzzle thumbnails.
     */
	@Override
	public Bitmap[] generatePuzzleThumbnails (String pszData, String pszProgress)
	{
		// Data structure for thumbnail1 and thumbnail2
		Bitmap[] thumbnails = new Bitmap[2];
		
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    SAXParser sp;
	    PapFormatData puzzleData;
	    PapFormatSave puzzleSave;

	    try
	    {
			sp = spf.newSAXParser();
		
			InputSource inSource = new InputSource (new StringReader(pszData));
			puzzleData = new PapFormatData();
			sp.parse(inSource, puzzleData);
			inSource = new InputSource (new StringReader(pszProgress));
			puzzleSave = new PapFormatSave();
			sp.parse(inSource, puzzleSave);
		}
	    catch (Exception e)
	    {
	    	// On a parse failure both slots of the returned array are still null, so callers get
	    	// an array but no bitmaps.
	    	return thumbnails;
	    }

		PapModelBoard board = new PapModelBoard();
		board.init(puzzleData, puzzleSave);
        ArrayList<Integer> colors = new ArrayList<Integer>();
		
		// Palette colors are stored without alpha; make them opaque
		for (Integer n : puzzleData.getPalette()) {
        	// For example, 0x336699 becomes 0xff336699, with its alpha byte set to full.
        	colors.add(0xff000000 | n);
        	
        }

        DisplayMetrics metrics = GenAppUtils.getDisplayMetrics();

        // The small thumbnail is 44 density-independent units converted to pixels; at density 2.0
        // that is 88 px.
        int dim = (int) (44.0f * metrics.density);
		// Two pixels are held back for a one-pixel frame on each side, and the longer board side
		// fills the rest: at 88 px a board of 10 columns and 5 rows gives a scale of 86 / 10 =
		// 8.6.
		float fScale = (dim - 2.0f) / Math.max (board.getColsCount (), board.getRowsCount ());

		// The longer side takes the full dim and the shorter is its cell count times the scale
		// plus the frame; for the 10 by 5 board that is width 88 and height 5 * 8.6 + 2 = 45,
		// while a square board gets dim on both sides.
		int width = (board.getColsCount () >= board.getRowsCount ())?dim:(int)(board.getColsCount () * fScale + 2.0f);
		int height = (board.getColsCount () <= board.getRowsCount ())?dim:(int)(board.getRowsCount () * fScale + 2.0f);

		// A side is padded by one pixel when its difference from dim is odd, so dim minus either
		// side is even: height 45 becomes 46, since 88 - 45 = 43.
		Bitmap bitmap = Bitmap.createBitmap (metrics, width + (dim - width) % 2,
											height + (dim - height) % 2,
											Bitmap.Config.ARGB_8888);
	
		Canvas canvas = new Canvas (bitmap);
		// The pre-decrements size the white fill and the frame from the unpadded dimensions less
		// one, 87 by 44 in the example, not from the padded bitmap.
		Rect rectangle = new Rect (0, 0, --width, --height);

		// Clearing to 0 makes the whole bitmap fully transparent first, so pixels outside the
		// filled rectangle stay see-through.
		canvas.drawColor(0);

		Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        
        canvas.drawRect(rectangle, paint);

		// An offset of 1 places the cells inside the one-pixel frame that the scale reserved.
		drawThumbnail (canvas, board, fScale, 1.0f, colors);

		Paint paint1  = new Paint();

		paint1.setColor(Color.BLACK);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(1.0f);

		// The outline is drawn after the cells so the frame lies over any cell pixels at the edge.
		canvas.drawRect(rectangle, paint1);
			
		// Store thumbnail1
		thumbnails[0] = bitmap;
	
		// The large thumbnail repeats the same steps with a base size from GenGraphicUtils, again
		// scaled by density; the board and opaque palette built above are shared by both images.
		dim = (int) (GenGraphicUtils.getPuzzleLargeThumbnailSize() * metrics.density);
		fScale = (dim - 2.0f) / Math.max (board.getColsCount (), board.getRowsCount ());

		width = (board.getColsCount () >= board.getRowsCount ())?dim:(int)(board.getColsCount () * fScale + 2.0f);
		height = (board.getColsCount () <= board.getRowsCount ())?dim:(int)(board.getRowsCount () * fScale + 2.0f);

		bitmap = Bitmap.createBitmap (metrics, width + (dim - width) % 2, height + (dim - height) % 2, Bitmap.Config.ARGB_8888);
	
		canvas = new Canvas (bitmap);
		rectangle = new Rect (0, 0, --width, --height);

		canvas.drawColor(0);

		paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        
        canvas.drawRect(rectangle, paint);

		drawThumbnail (canvas, board, fScale, 1.0f, colors);

		paint1  = new Paint();

		paint1.setColor(Color.BLACK);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(1.0f);

		canvas.drawRect(rectangle, paint1);
	
		// Store thumbnail2
		thumbnails[1] = bitmap;
	    
		return thumbnails;
	}
	
	/**
	 * Fill puzzles from built-in volumes.
	 */
	@Override
	protected void builtinVolumes() throws ParserConfigurationException, IOException, SAXException, XPathExpressionException
	{
		InputStream istr;
		AssetManager assets = getAssets();

        ArrayList<GenVolumesManager.Volume> volumes = new ArrayList<GenVolumesManager.Volume> ();

        // Ids are lowercased with Locale.ROOT so the result does not depend on the device
        // language; each lookup and newVolume call below uses this lowercased form.
        String strVolume = "com.valvodex.PicaPix.Vol.1020".toLowerCase (Locale.ROOT);
		GenVolumesManager.Volume pack = GenVolumesManager.getSharedManager ().getFamily ().getVolumeWithId (strVolume);

		// A stored volume is refilled when it is missing, empty, or its order equals 1020; the
		// check below also refills it when its first puzzle slot is null.
		boolean bFill = pack == null || pack.getPuzzlesCount() == 0 || pack.getOrder () == 1020;

	    if (!bFill)
	    {
	        if (pack.getPuzzleAtIndex(0) == null)
	        {
		        bFill = true;
	        }
	    }
	        
	    if (bFill)
	    {
	    	// An existing volume is refilled in place, so a new one is created only when none was
	    	// found.
	    	if (pack == null)
	    	{
	    		pack = GenVolumesManager.getSharedManager ().newVolume (strVolume);
	    	}

            pack.setName(getResources ().getString (R.string.PapInternalVolumeName1020).replace(" - ", "\n"));
            // The ' - ' separator in the localized name becomes a line break, and the info count
            // is fixed at 40 whatever number of puzzles the XML holds.
            pack.setInfoPuzzlesCount (40);
            
            // Each image stream is closed right after decoding; an IOException from opening an
            // asset leaves through the throws clause, skipping the remaining volumes and the final
            // ordering.
            istr = assets.open ("volumes/images/PicaPix.Vol.1020 - library.png");
            pack.setSmallThumbnail (BitmapFactory.decodeStream (istr));
            istr.close ();

            istr = assets.open ("volumes/images/PicaPix.Vol.1020 - puzzles.png");
            pack.setLargeThumbnail (BitmapFactory.decodeStream (istr));
            istr.close ();

            istr = assets.open ("volumes/PicaPix.Vol.1020 - Intro Pack 1.xml");

            
	        // The purchase flag, progress and family update happen only when parsing succeeds; a
	        // parse failure is printed and the volume still joins the list with whatever it holds.
	        try
	        {
				GenInAppPurchaseManager.volumeParser (istr, pack);
				pack.setIsPurchased(true);
				pack.calculateProgress();
				GenVolumesManager.getSharedManager ().getFamily ().updateVolume(pack);
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
	        istr.close ();
    	}

		// The volume is added to the ordering list whether or not it was refilled.
		volumes.add (pack);
	    Log.i("volume %s with %d puzzles, total volumes = %d", pack.getVolumeId (), pack.getPuzzles ().size (), GenVolumesManager.getSharedManager ().getFamily ().getVolumes ().size ());


		strVolume = "com.valvodex.PicaPix.Vol.1040".toLowerCase (Locale.ROOT);
		pack = GenVolumesManager.getSharedManager ().getFamily ().getVolumeWithId (strVolume);
	
		// Same refill rule as for 1020, with 1040 as the order that forces a refill.
		bFill = pack == null || pack.getPuzzlesCount() == 0 || pack.getOrder () == 1040;
	
		if (!bFill)
		{
		    if (pack.getPuzzleAtIndex(0) == null)
		    {
			    bFill = true;
		    }
		}
	    
		if (bFill)
		{
			if (pack == null)
			{
				pack = GenVolumesManager.getSharedManager ().newVolume (strVolume);
			}
	
			pack.setName(getResources ().getString (R.string.PapInternalVolumeName1040).replace(" - ", "\n"));
		    pack.setInfoPuzzlesCount (40);
		    
		    istr = assets.open ("volumes/images/PicaPix.Vol.1040 - library.png");
		    pack.setSmallThumbnail (BitmapFactory.decodeStream (istr));
		    istr.close ();
	
		    istr = assets.open ("volumes/images/PicaPix.Vol.1040 - puzzles.png");
		    pack.setLargeThumbnail (BitmapFactory.decodeStream (istr));
		    istr.close ();
	
		    istr = assets.open ("volumes/PicaPix.Vol.1040 - Intro Pack 2.xml");
		    
		    try
		    {
				GenInAppPurchaseManager.volumeParser (istr, pack);
				pack.setIsPurchased(true);
				pack.calculateProgress();
				GenVolumesManager.getSharedManager ().getFamily ().updateVolume(pack);
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
		    istr.close ();
		}

		volumes.add (pack);
	    Log.i("volume %s with %d puzzles, total volumes = %d", pack.getVolumeId (), pack.getPuzzles ().size (), GenVolumesManager.getSharedManager ().getFamily ().getVolumes ().size ());
        
		strVolume = "com.valvodex.PicaPix.Vol.1060".toLowerCase (Locale.ROOT);
		pack = GenVolumesManager.getSharedManager ().getFamily ().getVolumeWithId (strVolume);
	
		bFill = pack == null || pack.getPuzzlesCount() == 0 || pack.getOrder () == 1060;
	
		if (!bFill)
		{
		    if (pack.getPuzzleAtIndex(0) == null)
		    {
			    bFill = true;
		    }
		}
	    
		if (bFill)
		{
			if (pack == null)
			{
				pack = GenVolumesManager.getSharedManager ().newVolume (strVolume);
			}
	
			pack.setName(getResources ().getString (R.string.PapInternalVolumeName1060).replace(" - ", "\n"));
		    pack.setInfoPuzzlesCount (40);
		    
		    istr = assets.open ("volumes/images/PicaPix.Vol.1060 - library.png");
		    pack.setSmallThumbnail (BitmapFactory.decodeStream (istr));
		    istr.close ();
	
		    istr = assets.open ("volumes/images/PicaPix.Vol.1060 - puzzles.png");
		    pack.setLargeThumbnail (BitmapFactory.decodeStream (istr));
		    istr.close ();
	
		    istr = assets.open ("volumes/PicaPix.Vol.1060 - Intro Pack 3.xml");
		    
		    try
		    {
				GenInAppPurchaseManager.volumeParser (istr, pack);
				pack.setIsPurchased(true);
				pack.calculateProgress();
				GenVolumesManager.getSharedManager ().getFamily ().updateVolume(pack);
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
		    istr.close ();
		}

		volumes.add (pack);
	    Log.i("volume %s with %d puzzles, total volumes = %d", pack.getVolumeId (), pack.getPuzzles ().size (), GenVolumesManager.getSharedManager ().getFamily ().getVolumes ().size ());

        
        strVolume = "com.valvodex.PicaPix.Vol.1".toLowerCase (Locale.ROOT);
        pack = GenVolumesManager.getSharedManager ().getFamily ().getVolumeWithId (strVolume);
        
        // The two starter volumes have no order check: they are refilled only when missing, empty
        // or lacking a first puzzle.
        bFill = pack == null || pack.getPuzzlesCount() == 0;
        
        if (!bFill)
        {
            if (pack.getPuzzleAtIndex(0) == null)
            {
                bFill = true;
            }
        }
        
        if (bFill)
        {
            if (pack == null)
            {
                pack = GenVolumesManager.getSharedManager ().newVolume (strVolume);
            }
            
            pack.setName(getResources ().getString (R.string.PapInternalVolumeName1).replace(" - ", "\n"));
            // These starter volumes announce 25 puzzles instead of 40.
            pack.setInfoPuzzlesCount (25);
            
            istr = assets.open ("volumes/images/thumbnail_library_01.png");
            pack.setSmallThumbnail (BitmapFactory.decodeStream (istr));
            istr.close ();
            
            istr = assets.open ("volumes/images/thumbnail_puzzles_01.png");
            pack.setLargeThumbnail (BitmapFactory.decodeStream (istr));
            istr.close ();
            
            istr = assets.open ("volumes/PicaPix.Vol.1 - B&W Starters 1.xml");
            
            
            try
            {
                GenInAppPurchaseManager.volumeParser (istr, pack);
				pack.setIsPurchased(true);
				pack.calculateProgress();
				GenVolumesManager.getSharedManager ().getFamily ().updateVolume(pack);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            istr.close ();
        }
        
        volumes.add (pack);
        Log.i("volume %s with %d puzzles, total volumes = %d", pack.getVolumeId (), pack.getPuzzles ().size (), GenVolumesManager.getSharedManager ().getFamily ().getVolumes ().size ());
        
        strVolume = "com.valvodex.PicaPix.Vol.2".toLowerCase (Locale.ROOT);
        pack = GenVolumesManager.getSharedManager ().getFamily ().getVolumeWithId (strVolume);
        
        bFill = pack == null || pack.getPuzzlesCount() == 0;
        
        if (!bFill)
        {
            if (pack.getPuzzleAtIndex(0) == null)
            {
                bFill = true;
            }
        }
        
        if (bFill)
        {
            if (pack == null)
            {
                pack = GenVolumesManager.getSharedManager ().newVolume (strVolume);
            }
            
            pack.setName(getResources ().getString (R.string.PapInternalVolumeName2).replace(" - ", "\n"));
            pack.setInfoPuzzlesCount (25);
            
            istr = assets.open ("volumes/images/thumbnail_library_02.png");
            pack.setSmallThumbnail (BitmapFactory.decodeStream (istr));
            istr.close ();
            
            istr = assets.open ("volumes/images/thumbnail_puzzles_02.png");
            pack.setLargeThumbnail (BitmapFactory.decodeStream (istr));
            istr.close ();
            
            istr = assets.open ("volumes/PicaPix.Vol.2 - Color Starters 1.xml");
            
            
            try
            {
                GenInAppPurchaseManager.volumeParser (istr, pack);
				pack.setIsPurchased(true);
				pack.calculateProgress();
				GenVolumesManager.getSharedManager ().getFamily ().updateVolume(pack);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            istr.close ();
        }
        
        volumes.add (pack);
        Log.i("volume %s with %d puzzles, total volumes = %d", pack.getVolumeId (), pack.getPuzzles ().size (), GenVolumesManager.getSharedManager ().getFamily ().getVolumes ().size ());

        builtinVolumesCount = 2;

		// The list reaches the base class in the order 1020, 1040, 1060, 1, then 2.
		orderBuiltinVolumes (volumes);
	}

	// Default settings: precision cursor off, blank cells marked
	@Override
	protected void firstTimeActions (final Activity activity)
	{
		// Writes to the same private preferences file that the PapSettingsActivity getters read,
		// so these values become what those getters return.
		SharedPreferences sharedPreferences = GenericApplication.getAppContext().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("Settings-PrecisionCursor", false);
		editor.putBoolean(PapSettingsActivity.MARK_BLANK_CELLS, true);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the values are visible before super.firstTimeActions runs.
		editor.apply();

		super.firstTimeActions(activity);
	}
}
