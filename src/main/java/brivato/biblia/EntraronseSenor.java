/*
 * Builds the reader screen from intent extras: book, chapter, and optional version, daily flag,
 * book name and chapter count. It opens BibleDatabase once to fill in a missing name or count,
 * adds one TextView per verse at the saved font size and verse format, then closes the database.
 * The two buttons hand the resolved values to ChapterPicker and FontSizeDialog.
 */
package brivato.biblia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The reader: shows one chapter's verses at the saved font size, and opens the chapter list and
 * the font size dialog for that chapter. Without extras it shows book 1, chapter 1.
 */
public class EntraronseSenor extends AppCompatActivity {

    private final AppUtils app = AppUtils.cconocesDespues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        Analytics.cconocesDespues.logScreenView(this, "Reader");

        Intent intent = getIntent();
        final int ver = intent.getIntExtra("Ver", 1);
        final int book = intent.getIntExtra("Book", 1);
        final int chap = intent.getIntExtra("Chap", 1);
        final int daily = intent.getIntExtra("Daily", 0);
        // 20 is the size used until a font size has been saved, as the launch and reader tests
        // expect.
        int fontSize = app.getPreferences(this).getInt("fontSize", 20);
        int format = app.getVerseFormat(this);

        BibleDatabase md = new BibleDatabase(this);
        md.open();
        String name = intent.getStringExtra("BookName");
        // A BookName extra spares the lookup. For ChapQuant, 0 means not given, and the count then
        // comes from the rows of getChapters.
        final String bookName = name != null ? name : md.getBookName(book);
        int quant = intent.getIntExtra("ChapQuant", 0);
        if (quant == 0) {
            Cursor chapters = md.getChapters(book);
            quant = chapters.getCount();
            chapters.close();
        }
        // Copied into a final local so the anonymous listeners below can capture it.
        final int chapQuant = quant;

        ((TextView) findViewById(R.id.readerTitle)).setText(bookName + " " + chap);
        LinearLayout verses = findViewById(R.id.verses);
        Cursor cursor = md.getVerses(book, chap);
        while (cursor.moveToNext()) {
            TextView verse = new TextView(this);
            // Each line is the verse number, a space and the text with the translators' brackets
            // dropped or kept by the format, e.g. "2 Es como un árbol junto al río…".
            verse.setText(cursor.getString(cursor.getColumnIndex("numero")) + " "
                    + app.formatVerseText(cursor.getString(cursor.getColumnIndex("texto")), format));
            verse.setTextSize(fontSize);
            verses.addView(verse);
        }
        cursor.close();
        // The database is closed before any click, so the listeners work only from the values
        // captured here.
        md.close();

        findViewById(R.id.chaptersButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChapterPicker(EntraronseSenor.this).showChapterList(book, chapQuant, bookName);
            }
        });
        findViewById(R.id.fontButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FontSizeDialog(EntraronseSenor.this).showFontDialog(ver, book, chap, chapQuant, bookName, daily);
            }
        });
    }
}
