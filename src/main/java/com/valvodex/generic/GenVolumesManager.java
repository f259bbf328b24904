/*
 * Loads every volume and its puzzles from a SQLite file into one in-memory Family when open is
 * called, and writes a volume back, with all of its puzzles, each time updateVolume is called.
 * Volumes are read in their sort order and puzzles by their stored index, which is their position
 * in the volume's list. The shared manager is null until open runs; open replaces it, so Volume
 * objects read before a reopen no longer belong to the family. Thumbnails go to and from PNG
 * blobs, and a null bitmap is stored as NULL.
 */
package com.valvodex.generic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The volumes and their puzzles, held in memory and stored in SQLite: a row for each volume (name,
 * order, purchase, progress, thumbnails) and a row for each of its puzzles (data, save, progress).
 */
public class GenVolumesManager
{
    public static final String DATABASE_NAME = "volumes.db";

    /**
     * Set only by open.
     */
    private static GenVolumesManager sharedManager;

    /**
     * Closing it releases the connection; a later getWritableDatabase call opens the file again.
     */
    private final SQLiteOpenHelper helper;
    private final Family family = new Family ();

    public static GenVolumesManager getSharedManager ()
    {
        return sharedManager;
    }

    /**
     * Opens the store, closing the one open before, and reads all of its volumes.
     */
    public static void open (Context context)
    {
        if (sharedManager != null)
        {
            // Releases the old connection before a new helper reads the file, which restore may
            // just have replaced.
            sharedManager.close ();
        }
        sharedManager = new GenVolumesManager (context);
    }

    public void close ()
    {
        helper.close ();
    }

    private GenVolumesManager (Context context)
    {
        // Version 1; onCreate builds both tables when the file has none yet.
        helper = new SQLiteOpenHelper (context, DATABASE_NAME, null, 1)
        {
            @Override
            public void onCreate (SQLiteDatabase db)
            {
                db.execSQL ("CREATE TABLE volumes (id TEXT PRIMARY KEY, name TEXT, sort INTEGER, purchased INTEGER, progress REAL, small BLOB, large BLOB)");
                // Puzzle rows have no key: updateVolume deletes a volume's rows and inserts them
                // all again.
                db.execSQL ("CREATE TABLE puzzles (volume TEXT, idx INTEGER, data TEXT, save TEXT, progress REAL)");
            }

            @Override
            public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };

        // Getting the database here creates the file and its tables on first use.
        SQLiteDatabase db = helper.getReadableDatabase ();
        // A null column list returns the columns in table order, so the indexes read below follow
        // the CREATE TABLE statements.
        try (Cursor c = db.query ("volumes", null, null, null, null, null, "sort"))
        {
            while (c.moveToNext ())
            {
                Volume volume = new Volume (c.getString (0));
                volume.name = c.getString (1);
                volume.order = c.getInt (2);
                volume.isPurchased = c.getInt (3) != 0;
                volume.progress = c.getFloat (4);
                volume.smallThumbnail = decode (c.getBlob (5));
                volume.largeThumbnail = decode (c.getBlob (6));
                // Rows come back ordered by idx, which rebuilds the puzzle list in its stored
                // order.
                try (Cursor p = db.query ("puzzles", null, "volume = ?", new String[] { volume.volumeId }, null, null, "idx"))
                {
                    while (p.moveToNext ())
                    {
                        Puzzle puzzle = new Puzzle (p.getString (2), p.getString (3));
                        // Progress is taken as stored, not recomputed from the save.
                        puzzle.progress = p.getFloat (4);
                        volume.puzzles.add (puzzle);
                    }
                }
                family.volumes.add (volume);
            }
        }
    }

    private static Bitmap decode (byte[] bytes)
    {
        // A null blob gives a null bitmap, the inverse of encode.
        return bytes == null ? null : BitmapFactory.decodeByteArray (bytes, 0, bytes.length);
    }

    private static byte[] encode (Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress (Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray ();
    }

    public Family getFamily ()
    {
        return family;
    }

    /**
     * A new volume, not stored yet. Its order is the number that ends its id until an order is set.
     */
    public Volume newVolume (String volumeId)
    {
        // The volume joins the family only once it is passed to updateVolume.
        Volume volume = new Volume (volumeId);
        // Keeps the trailing run of digits: "volume12" gives "12" and order 12, "v007" gives 7,
        // and "volumeA" gives "" and order 0; the lazy prefix leaves every trailing digit to the
        // group.
        String number = volumeId.replaceAll ("^.*?(\\d*)$", "$1");
        // A digit run beyond the int range makes parseInt throw NumberFormatException.
        volume.order = number.isEmpty () ? 0 : Integer.parseInt (number);
        return volume;
    }

    /**
     * The volumes of this app.
     */
    public class Family
    {
        /**
         * Holds the load order, with volumes added later by updateVolume appended at the end.
         */
        private final ArrayList<Volume> volumes = new ArrayList<Volume> ();

        public Volume getVolumeWithId (String volumeId)
        {
            // Linear search by id; null when no volume has it.
            for (Volume volume : volumes)
            {
                if (volume.volumeId.equals (volumeId))
                {
                    return volume;
                }
            }
            return null;
        }

        public ArrayList<Volume> getVolumes ()
        {
            // The list itself, not a copy, so changes made by a caller change the family.
            return volumes;
        }

        /**
         * Stores the volume with its puzzles, and adds it to the family if it is new.
         */
        public void updateVolume (Volume volume)
        {
            // Volume does not override equals, so this tests for the very same object.
            if (!volumes.contains (volume))
            {
                volumes.add (volume);
            }
            SQLiteDatabase db = helper.getWritableDatabase ();
            db.beginTransaction ();
            try
            {
                ContentValues values = new ContentValues ();
                values.put ("id", volume.volumeId);
                values.put ("name", volume.name);
                values.put ("sort", volume.order);
                values.put ("purchased", volume.isPurchased ? 1 : 0);
                values.put ("progress", volume.progress);
                values.put ("small", encode (volume.smallThumbnail));
                values.put ("large", encode (volume.largeThumbnail));
                // REPLACE on the primary key id overwrites the volume's row, or inserts it when it
                // is new.
                db.insertWithOnConflict ("volumes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Old puzzle rows are dropped and the current ones written with idx set to their
                // position, so removed puzzles leave the file too.
                db.delete ("puzzles", "volume = ?", new String[] { volume.volumeId });
                for (int i = 0; i < volume.puzzles.size (); i++)
                {
                    Puzzle puzzle = volume.puzzles.get (i);
                    values = new ContentValues ();
                    values.put ("volume", volume.volumeId);
                    values.put ("idx", i);
                    values.put ("data", puzzle.data);
                    values.put ("save", puzzle.save);
                    values.put ("progress", puzzle.progress);
                    db.insert ("puzzles", null, values);
                }
                // Without this mark endTransaction rolls back, so a failure leaves the volume's
                // stored rows as they were.
                db.setTransactionSuccessful ();
            }
            finally
            {
                db.endTransaction ();
            }
        }
    }

    /**
     * A volume of puzzles.
     */
    public static class Volume
    {
        /**
         * Fixed for the volume's life; it is the primary key of its row.
         */
        private final String volumeId;
        private final ArrayList<Puzzle> puzzles = new ArrayList<Puzzle> ();
        private String name;
        /**
         * Sort key for the loader's query and for the library's list.
         */
        private int order;
        private int infoPuzzlesCount;
        private boolean isPurchased;
        private float progress;
        private Bitmap smallThumbnail;
        private Bitmap largeThumbnail;

        /**
         * Private: volumes come from newVolume or from the loader.
         */
        private Volume (String volumeId)
        {
            this.volumeId = volumeId;
        }

        public String getVolumeId ()
        {
            return volumeId;
        }

        public String getName ()
        {
            return name;
        }

        public void setName (String name)
        {
            this.name = name;
        }

        /**
         * The count of puzzles that the volume's description announces.
         */
        public void setInfoPuzzlesCount (int infoPuzzlesCount)
        {
            this.infoPuzzlesCount = infoPuzzlesCount;
        }

        public int getPuzzlesCount ()
        {
            return puzzles.size ();
        }

        public int getOrder ()
        {
            return order;
        }

        public void setOrder (int order)
        {
            this.order = order;
        }

        public Puzzle getPuzzleAtIndex (int index)
        {
            // The index must not be negative; one at or past the count returns null.
            return index < puzzles.size () ? puzzles.get (index) : null;
        }

        public ArrayList<Puzzle> getPuzzles ()
        {
            // The live list; volumeParser clears and refills it.
            return puzzles;
        }

        public Bitmap getSmallThumbnail ()
        {
            return smallThumbnail;
        }

        public void setSmallThumbnail (Bitmap smallThumbnail)
        {
            this.smallThumbnail = smallThumbnail;
        }

        public Bitmap getLargeThumbnail ()
        {
            return largeThumbnail;
        }

        public void setLargeThumbnail (Bitmap largeThumbnail)
        {
            this.largeThumbnail = largeThumbnail;
        }

        public boolean getIsPurchased ()
        {
            return isPurchased;
        }

        public void setIsPurchased (boolean isPurchased)
        {
            this.isPurchased = isPurchased;
        }

        public float getProgress ()
        {
            return progress;
        }

        /**
         * Each puzzle's progress from the app's calculatePuzzleProgress; the volume's is their
         * mean, 0 without puzzles.
         */
        public void calculateProgress ()
        {
            // Three puzzles at 1, 0.5 and 0 give a sum of 1.5 and a volume progress of 0.5.
            float sum = 0f;
            for (Puzzle puzzle : puzzles)
            {
                // Each puzzle's own progress is replaced too, so its row and its stored value
                // follow the new save.
                puzzle.progress = GenericApplication.getAppContext ().calculatePuzzleProgress (puzzle.data, puzzle.save);
                sum += puzzle.progress;
            }
            progress = puzzles.isEmpty () ? 0f : sum / puzzles.size ();
        }
    }

    /**
     * A puzzle of a volume: its data, its save and the progress computed from them.
     */
    public static class Puzzle
    {
        private final String data;
        /**
         * Replaced from the puzzle screen when that screen pauses.
         */
        private String save;
        /**
         * Starts at 0 until calculateProgress or the loader sets it.
         */
        private float progress;

        public Puzzle (String data, String save)
        {
            this.data = data;
            this.save = save;
        }

        public String getData ()
        {
            return data;
        }

        public String getSave ()
        {
            return save;
        }

        public void setSave (String save)
        {
            this.save = save;
        }

        public float getProgress ()
        {
            return progress;
        }
    }
}
