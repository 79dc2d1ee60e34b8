/*
 * Stores paintings and game scores in an SQLite database. A caller builds it with a Context, calls
 * open() before any query, and calls close() when done; every query method uses the database
 * handle that open() stores. On first creation the nested helper builds both tables and fills the
 * painting table from the painting.xml asset. Query methods return raw Cursors whose columns
 * follow the *_COLUMN index constants. Callers read those columns by position and must close the
 * cursors themselves.
 */
package com.brineria.paintings.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.brineria.paintings.obj.PaintingObj;
import com.brineria.paintings.util.Trace;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaintingDatabase {
	private final static String TAG = "PaintingDatabase.java";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.brineria.painting.database.PaintingDb");
	
	private static final String DATABASE_NAME = "PaintingDb.db";
    private static final int DATABASE_VERSION = 1;
    public static final String PAINTING_TABLE ="painting";
    public static final String SCORE_TABLE ="score";
    
    /**
     * The *_COLUMN indexes match the column order in the create statements. Queries pass a null
     * projection, which returns every column in table order, so reordering a create statement
     * breaks positional reads such as those in getCard.
     */
    public static final String PAINTING_KEY_ID ="_id";
    public static final int PAINTING_KEY_ID_COLUMN = 0;
    public static final String PAINTING_KEY_NAME ="name";
    public static final int PAINTING_KEY_NAME_COLUMN = 1;
    public static final String PAINTING_KEY_FILENAME ="filename";
    public static final int PAINTING_KEY_FILENAME_COLUMN = 2;
    public static final String PAINTING_KEY_ARTIST ="artist";
    public static final int PAINTING_KEY_ARTIST_COLUMN = 3;
    public static final String PAINTING_KEY_LOCATION ="location";
    public static final int PAINTING_KEY_LOCATION_COLUMN = 4;
    public static final String PAINTING_KEY_URL ="url";
    public static final int PAINTING_KEY_URL_COLUMN = 5;
    
    public static final String SCORE_KEY_ID ="_id";
    public static final int SCORE_KEY_ID_COLUMN = 0;
    public static final String SCORE_KEY_GAME ="game";
    public static final int SCORE_KEY_GAME_COLUMN = 1;
    public static final String SCORE_KEY_CATEGORY ="category";
    public static final int SCORE_KEY_CATEGORY_COLUMN = 2;
    public static final String SCORE_KEY_SCORE ="score";
    public static final int SCORE_KEY_SCORE_COLUMN = 3;
    public static final String SCORE_KEY_POINTS ="points";
    public static final int SCORE_KEY_POINTS_COLUMN = 4;
    public static final String SCORE_KEY_NAME ="name";
    public static final int SCORE_KEY_NAME_COLUMN = 5;
    
    private SQLiteDatabase mPaintingDb;
    private DatabaseHelper mDatabaseHelper;
    private final Context mContext;
    
    /**
     * Each call makes a new helper. If no writable handle can be opened, it falls back to
     * getReadableDatabase, which can leave insertScore and the delete methods unable to write. An
     * SQLiteException thrown by that fallback propagates to the caller.
     */
    public PaintingDatabase open() throws SQLiteException {
    	mDatabaseHelper = new DatabaseHelper(mContext);
    	try {
    		mPaintingDb = mDatabaseHelper.getWritableDatabase();
    	} catch (SQLiteException ex) {
    		mPaintingDb = mDatabaseHelper.getReadableDatabase();
    	}
        return this;
    }
    
    public PaintingDatabase(Context ctx) {
        mContext = ctx;
    }
    
    /**
     * Does nothing if open() was never called; closing the helper also closes the handle it
     * returned.
     */
    public void close() {
        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }
	
    /**
     * 'X' is the value the two-argument overload treats as "no category filter".
     */
    public Cursor getAnswerSet(int limit) {
    	return getAnswerSet(limit, 'X');
    }
    
    /**
     * The cat argument is never read. Rows come back in random order via SQLite's random(). A
     * positive limit becomes the LIMIT clause: limit 10 gives "10", while a limit of 0 or less
     * leaves it null and returns every painting shuffled.
     */
    public Cursor getAnswerSet(int limit, char cat) {
    	String selection = null;
    	String groupBy = null;
    	
    	// category filtering is disabled: every category is treated as 'X'
    	char filterCat = 'X';
    	if (filterCat != 'X') {
    		selection = PAINTING_KEY_ARTIST + " like '%"+ filterCat + "%'";
    	}
    	
    	String orderBy = "Random()";
    	
    	String limitStr = null;
    	
    	if (limit > 0)
    		limitStr = "" + limit;
    	
    	return mPaintingDb.query(PAINTING_TABLE, null, selection, null, groupBy,
                null, orderBy, limitStr);
    }
    
    public Cursor getThreeWrongAnswers(PaintingObj painting) {
    	return getThreeWrongAnswers(painting, 'X');
    }
    
    /**
     * Always excludes the given painting's id. For category 'A' it also drops rows whose artist
     * matches the painting's artist, and it groups by artist so no artist repeats among the
     * choices. Any other category only excludes the id. Fewer than three rows come back when the
     * table has too few candidates.
     */
    public Cursor getThreeWrongAnswers(PaintingObj painting, char cat) {
    	
    	String selection = "_id <> " + painting.getId();
    	String groupBy = null;
    	
    	switch (cat) {
    		case 'A' :
    			 selection += " AND " + PAINTING_KEY_ARTIST + " not like \"" +  painting.getArtist() + "\"";
    			 groupBy = PAINTING_KEY_ARTIST;
    			break;
    	}
    	
    	Trace.d(TAG, "getThreeWrongAnswers: " + selection);
    	
    	String orderBy = "Random()";
    	
    	String limit = "3";
    	
    	return mPaintingDb.query(PAINTING_TABLE, null, selection, null, groupBy,
                null, orderBy, limit);
    }

    /**
     * _id is the primary key, so the cursor holds zero or one row; the caller must move to it
     * first.
     */
    public Cursor getPainting(int id) {
        String selection = PAINTING_KEY_ID+" = "+id;
        return mPaintingDb.query(PAINTING_TABLE, null, selection, null, null,
                null, null, null);
    }
    
    /**
     * Returns at most five rows for one game and category, highest points first. The category is
     * matched with LIKE, so letter case is ignored for ASCII letters.
     */
    public Cursor getTop5Scores(int game, char category) {
    	String selection = SCORE_KEY_GAME+" = " + game + " AND " + SCORE_KEY_CATEGORY + " like '"+ category + "'";
    	String orderBy = SCORE_KEY_POINTS + " DESC";
    	String limit = "5";
        return mPaintingDb.query(SCORE_TABLE, null, selection, null, null,
                null, orderBy, limit);
    }
    
    /**
     * The category is stored as a one-character string, which is the form getTop5Scores and
     * deleteHighScores compare against. The method returns the new row id, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public long insertScore(int game, char category, String name, int points, int score) {
    	ContentValues values = new ContentValues();
    	values.put(SCORE_KEY_GAME, game);
    	values.put(SCORE_KEY_CATEGORY, ""+category);
    	values.put(SCORE_KEY_NAME, name);
    	values.put(SCORE_KEY_POINTS, points);
    	values.put(SCORE_KEY_SCORE, score);

		return mPaintingDb.insert(SCORE_TABLE, null, values);
	}
    
    /**
     * Returns true only if at least one row for that game and category was removed.
     */
    public boolean deleteHighScores(int game, char category) {
		String sql = "game=" + game + " AND category='" + category + "'";
		return mPaintingDb.delete(SCORE_TABLE, sql, null) > 0;
	}
    
    /**
     * A null where clause deletes every row, so this returns false only when the table was already
     * empty.
     */
    public boolean deleteAllScores() {
		return mPaintingDb.delete(SCORE_TABLE, null, null) > 0;
	}
    
	/**
	 * SQLiteOpenHelper calls onCreate when the database file does not exist yet and onUpgrade when
	 * DATABASE_VERSION is above the stored version. The context is kept so the painting asset can
	 * be read during creation.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;

        public DatabaseHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        	super(context, name, factory, version);
            this.context = context;
        }

        // Method is called during creation of the database
        @Override
        public void onCreate(SQLiteDatabase database) {
        	Trace.d(TAG,"Start Creating Tables");
        	// Both tables must exist before populatePainting inserts into them.
        	database.execSQL(DATABASE_PAINTING_TABLE_CREATE);
        	database.execSQL(DATABASE_SCORE_TABLE_CREATE);
        	Trace.d(TAG,"End Creating Tables");
        	Trace.d(TAG,"Start Populating Painting");
        	populatePainting(database);
        	Trace.d(TAG,"End Populating Painting");
        }

        // Method is called during an upgrade of the database
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
            // An upgrade drops both tables, so saved scores are lost. The painting table is then
            // rebuilt from the asset.
            Log.w(TAG, "Upgrade databse from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            database.execSQL("DROP TABLE IF EXISTS painting");
            database.execSQL("DROP TABLE IF EXISTS score");
            onCreate(database);
        }
        
        private static final String DATABASE_PAINTING_TABLE_CREATE =
                "create table " + PAINTING_TABLE + " (" 
                +PAINTING_KEY_ID+" integer primary key autoincrement, "
                +PAINTING_KEY_NAME+" TEXT, "
                +PAINTING_KEY_FILENAME+" TEXT, "
                +PAINTING_KEY_ARTIST+" TEXT, "
                +PAINTING_KEY_LOCATION+" TEXT, "
                +PAINTING_KEY_URL+" TEXT);";

        private static final String DATABASE_SCORE_TABLE_CREATE =
                "create table " + SCORE_TABLE + " (" 
                +SCORE_KEY_ID+" integer primary key autoincrement, "
                +SCORE_KEY_GAME+" TEXT, "
                +SCORE_KEY_CATEGORY+" TEXT, "
                +SCORE_KEY_SCORE+" integer, "
                +SCORE_KEY_POINTS+" integer, "
                +SCORE_KEY_NAME+" TEXT);";
        
        /**
         * Runs one INSERT per parsed painting. Because onCreate runs inside SQLiteOpenHelper's
         * transaction, a failing insert aborts the whole creation. An empty list leaves the
         * painting table empty.
         */
        private void populatePainting(SQLiteDatabase db) {
        	ArrayList<PaintingObj> paintingArrayList = buildPaintingArrayList();
        	
        	for (int i = 0; i < paintingArrayList.size(); i++) {
        		String insertStmt = "INSERT INTO " + PAINTING_TABLE + " (" 
				+PAINTING_KEY_NAME+", "
				+PAINTING_KEY_FILENAME+", "
				+PAINTING_KEY_ARTIST+", "
				+PAINTING_KEY_LOCATION+", "
				+PAINTING_KEY_URL+")"
        		+" VALUES (" 
				+"\"" + paintingArrayList.get(i).getName() + "\", "
				+"\"" + paintingArrayList.get(i).getFilename() + "\", "
				+"\"" + paintingArrayList.get(i).getArtist() + "\", "
				+"\"" + paintingArrayList.get(i).getLocation() + "\", "
				+"\"" + paintingArrayList.get(i).getUrl() + "\");";
				db.execSQL(insertStmt);
			}
        }
        
        /**
         * Parses assets/painting.xml. For each painting element it reads the text of its title,
         * file, artist, location and url children, matching tag names without regard to case; a
         * missing child leaves that field null. Any exception is printed, and the paintings built
         * before it are returned, so a failed parse yields an empty list.
         */
        private ArrayList<PaintingObj> buildPaintingArrayList() {
		    ArrayList<PaintingObj> paintingArrayList = new ArrayList<PaintingObj>();
		    
		    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			    
				Document dom;
				// Try-with-resources closes the asset stream once parsing finishes, before the DOM
				// is walked.
				try (InputStream xmlStream = context.getAssets().open("painting.xml")) {
				    dom = documentBuilder.parse(xmlStream);
				}
			    Element docElement = dom.getDocumentElement();
			    
				// Matches descendant elements named painting at any depth, in document order.
				NodeList paintingNodes = docElement.getElementsByTagName("painting");
			    for(int i = 0; i < paintingNodes.getLength(); i++) {
			    	String name = null;
			    	String filename = null;
			    	String artist = null;
			    	String location = null;
			    	String url = null;
			    	Node nodeItem = paintingNodes.item(i);
			        NodeList paintingItems = nodeItem.getChildNodes();
			        // The child list also holds whitespace text nodes named "#text". They match no
			        // branch and are skipped.
			        for(int x = 0; x < paintingItems.getLength(); x++) {
			        	Node nodeField = paintingItems.item(x);
			        	String tagName = nodeField.getNodeName();
			        	if(tagName.equalsIgnoreCase("title"))
			        		name = nodeField.getFirstChild().getNodeValue();
			        	else if(tagName.equalsIgnoreCase("file"))
			        		filename = nodeField.getFirstChild().getNodeValue();
			        	else if(tagName.equalsIgnoreCase("artist"))
			        		artist = nodeField.getFirstChild().getNodeValue();
			        	else if(tagName.equalsIgnoreCase("location"))
			        		location = nodeField.getFirstChild().getNodeValue();
			        	else if(tagName.equalsIgnoreCase("url"))
			        		url = nodeField.getFirstChild().getNodeValue();
		        	}
			        // No id is given here; SQLite assigns _id by autoincrement when the row is
			        // inserted.
			        PaintingObj painting = new PaintingObj(name, filename, artist, location, url);
			        paintingArrayList.add(painting);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return paintingArrayList;
	    }
        
    } // DatabaseHelper
}
