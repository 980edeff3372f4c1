/*
 * Robolectric tests of EntraronseSenor on the shipped Bible data. They cover the verses shown and
 * their size, the chapter list with its highlight and the stored last chapter, and the font size
 * dialog's save and cancel. The helpers open a reader from an intent, build an intent for a book
 * and chapter, read back every verse line while checking its size, and click a control and then
 * return the newest dialog.
 */
package brivato.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reader, its chapter list and its font size dialog on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    final AppUtils app = AppUtils.cconocesDespues;

    static EntraronseSenor open(Intent intent) {
        return Robolectric.buildActivity(EntraronseSenor.class, intent).setup().get();
    }

    static Intent chapter(int book, int chap) {
        return new Intent(RuntimeEnvironment.getApplication(), EntraronseSenor.class)
                .putExtra("Book", book).putExtra("Chap", chap);
    }

    /**
     * getTextSize is in pixels, which equals the sp size at Robolectric's default density. The
     * tolerance absorbs float rounding.
     */
    static List<String> verses(EntraronseSenor reader, float size) {
        LinearLayout verses = reader.findViewById(R.id.verses);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < verses.getChildCount(); i++) {
            TextView verse = (TextView) verses.getChildAt(i);
            assertEquals(size, verse.getTextSize(), 0.01f);
            texts.add(verse.getText().toString());
        }
        return texts;
    }

    static Dialog tap(EntraronseSenor reader, int control) {
        reader.findViewById(control).performClick();
        // Idling lets the click's posted work run, so the dialog is showing when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void readerShowsTheChapterAtTheSavedSize() {
        EntraronseSenor launched = open(new Intent(RuntimeEnvironment.getApplication(), EntraronseSenor.class));
        assertEquals("Génesis 1", ((TextView) launched.findViewById(R.id.readerTitle)).getText().toString());
        // Opened with no extras, the reader shows Génesis 1 with three verses at the default size
        // of 20.
        assertEquals(3, verses(launched, 20).size());

        // apply is enough here, because the reader opened next reads the same in-memory
        // preferences.
        app.getPreferences(launched).edit().putInt("fontSize", 24).apply();
        EntraronseSenor reader = open(chapter(2, 1));
        assertEquals("Salmos 1", ((TextView) reader.findViewById(R.id.readerTitle)).getText().toString());
        assertEquals(Arrays.asList("1 Dichoso el que se aparta de los caminos del mal.",
                "2 Es como un árbol junto al río que da fruto a su tiempo."), verses(reader, 24));
    }

    /** The chapter labels of the list's grid, those highlighted marked with a star. */
    static List<String> cells(GridView grid) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.capitulo_name);
            // White text marks the highlighted chapter, so "2*" means chapter 2 is highlighted.
            cells.add(cell.getText() + (cell.getCurrentTextColor() == Color.WHITE ? "*" : ""));
        }
        return cells;
    }

    @Test
    public void chapterListStoresTheTappedChapterAndOpensIt() {
        EntraronseSenor reader = open(chapter(1, 1));
        GridView grid = tap(reader, R.id.chaptersButton).findViewById(R.id.ullevaraAngustioseListing);
        assertEquals(Arrays.asList("1", "2", "3"), cells(grid));

        // Tapping position 1, chapter 2, stores "2" under "last" plus the book name. It also
        // reopens the reader on that chapter with the count and name as extras, so the new reader
        // skips both lookups.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals("2", app.getPreferences(reader).getString("lastGénesis", null));
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(EntraronseSenor.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("Book", 0));
        assertEquals(2, started.getIntExtra("Chap", 0));
        assertEquals(3, started.getIntExtra("ChapQuant", 0));
        assertEquals("Génesis", started.getStringExtra("BookName"));

        grid = tap(open(started), R.id.chaptersButton).findViewById(R.id.ullevaraAngustioseListing);
        // The reopened list highlights and selects the stored chapter 2.
        assertEquals(Arrays.asList("1", "2*", "3"), cells(grid));
        assertEquals(1, grid.getSelectedItemPosition());

        // Salmos has two chapters and no stored chapter, so no cell is starred.
        grid = tap(open(chapter(2, 1)), R.id.chaptersButton).findViewById(R.id.ullevaraAngustioseListing);
        assertEquals(Arrays.asList("1", "2"), cells(grid));
    }

    @Test
    public void fontSizeSavedOnOkAndShownByTheReopenedReader() {
        // Ver and Daily are given only to check that the dialog hands them back unchanged.
        EntraronseSenor reader = open(chapter(1, 2).putExtra("Ver", 3).putExtra("Daily", 1)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Génesis"));
        Dialog dialog = tap(reader, R.id.fontButton);
        TextView number = dialog.findViewById(R.id.ver_numero_font);
        TextView text = dialog.findViewById(R.id.ver_texto_font);
        assertEquals("1", number.getText().toString());
        assertEquals("Antes de todo lo que existe, Dios dio forma al cielo y a la tierra.", text.getText().toString());

        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(3);
        // At progress 3 the dialog sets the sample text to 28 and the number to 30.
        assertEquals(28, text.getTextSize(), 0.01f);
        assertEquals(30, number.getTextSize(), 0.01f);
        // OK stores 28 and restarts the reader with every extra it received, and the new reader
        // shows its verses at 28.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(28, app.getPreferences(reader).getInt("fontSize", 0));
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("Ver", 0));
        assertEquals(1, started.getIntExtra("Book", 0));
        assertEquals(2, started.getIntExtra("Chap", 0));
        assertEquals(3, started.getIntExtra("ChapQuant", 0));
        assertEquals("Génesis", started.getStringExtra("BookName"));
        assertEquals(1, started.getIntExtra("Daily", 0));
        assertEquals(3, verses(open(started), 28).size());
    }

    @Test
    public void fontSizeCancelSavesNothing() {
        Dialog dialog = tap(open(chapter(1, 1)), R.id.fontButton);
        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(5);
        // Cancel closes the dialog without writing fontSize.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(app.getPreferences(dialog.getContext()).contains("fontSize"));
    }

    @Test
    public void otherVerseFormatKeepsTheBrackets() {
        // Format 1, like any value other than 0, keeps the translators' brackets in the sample
        // verse.
        app.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("verseFormat", 1).apply();
        TextView text = tap(open(chapter(1, 1)), R.id.fontButton).findViewById(R.id.ver_texto_font);
        assertEquals("Antes de todo lo que existe, Dios dio forma al cielo [y] a la tierra.", text.getText().toString());
    }
}
