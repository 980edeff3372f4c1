/*
 * Wraps an SQLiteOpenHelper over biblia.db whose first creation runs the statements of the
 * biblia.sql asset, then serves cursors over the versiculos and libros tables. open() must be
 * called before any query, because every query goes through the db field that open() sets. close()
 * closes the helper. Callers own and close the cursors returned to them, except in getBookName,
 * which closes its own.
 */
package brivato.biblia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The Bible text: books and verses, created on first open from the SQL asset biblia.sql.
 */
public class BibleDatabase {

    private static final String NAME = "biblia.db";
    private static final String SCRIPT = "biblia.sql";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public BibleDatabase(final Context context) {
        // With version 1 and an empty onUpgrade, the script runs only when the database file does
        // not exist yet, so later changes to the asset never reach a database that was already
        // created.
        helper = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The script holds one statement per ';' at a line end.
                try (InputStream in = context.getAssets().open(SCRIPT);
                     Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n")) {
                    while (scanner.hasNext()) {
                        // Trimming and skipping empty pieces keeps the whitespace after the final
                        // ';' from ever reaching execSQL.
                        String statement = scanner.next().trim();
                        if (!statement.isEmpty()) {
                            db.execSQL(statement);
                        }
                    }
                } catch (IOException e) {
                    // A missing or unreadable asset aborts creation with an unchecked exception,
                    // which getWritableDatabase in open() passes on to its caller.
                    throw new IllegalStateException("Cannot read " + SCRIPT, e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** The verse shown in the font size dialog, the cursor already on its row. */
    public Cursor getSampleVerse() {
        // Book 1, chapter 1, verse 1 are fixed arguments, so every caller gets the same sample
        // verse.
        Cursor cursor = db.rawQuery("SELECT numero, texto FROM versiculos"
                + " WHERE libro = ? AND capitulo = ? AND numero = ?", new String[] {"1", "1", "1"});
        cursor.moveToFirst();
        return cursor;
    }

    /** One row per chapter of the book, ascending. */
    public Cursor getChapters(int book) {
        // Aliasing capitulo as _id gives the rows the _id column that Android's CursorAdapter
        // expects. GROUP BY folds a chapter's verses into one row, so getCount() is the chapter
        // count, for example 3 for Génesis in the test data.
        return db.rawQuery("SELECT capitulo AS _id, capitulo FROM versiculos WHERE libro = ?"
                + " GROUP BY capitulo ORDER BY capitulo", new String[] {String.valueOf(book)});
    }

    public Cursor getVerses(int book, int chap) {
        return db.rawQuery("SELECT _id, numero, texto FROM versiculos WHERE libro = ? AND capitulo = ?"
                + " ORDER BY numero", new String[] {String.valueOf(book), String.valueOf(chap)});
    }

    public String getBookName(int book) {
        try (Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE _id = ?",
                new String[] {String.valueOf(book)})) {
            // Returns null when no book has that id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
