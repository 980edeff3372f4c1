/*
 * Shows a dialog grid of one book's chapters read from BibleDatabase and highlights the chapter
 * last opened for that book. A tap saves the chosen chapter and opens EntraronseSenor on it. The
 * last chapter is kept in the app preferences under "last" plus the book name, stored as a string.
 * The chapter cursor stays open while the dialog shows and is closed by the dismiss listener; the
 * database helper is closed right after the cursor is swapped into the adapter.
 */
package brivato.biblia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ChapterPicker {

    private final AppUtils app = AppUtils.cconocesDespues;
    private Context context;
    /**
     * Saved chapter number as text, or null when none is stored for this book; each grid cell's
     * text is compared with it to pick the highlight.
     */
    private String selectedChapter;
    private TextView selectedView;
     private SharedPreferences prefs;
    private GridView gridView;

    public ChapterPicker(Context context) {
        this.context = context;
    }

    /**
     * book and chapQuant are passed on unchanged as extras; bookName both forms the preference key
     * and is passed on.
     */
    public void showChapterList(final int book, final int chapQuant, final String bookName) {
        BibleDatabase md = new BibleDatabase(context);
        md.open();
        final Cursor chapterCursor = md.getChapters(book);
        prefs = app.getPreferences(context);
        selectedChapter = prefs.getString("last" + bookName, null);
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing here ties the cursor's lifetime to the dialog, since the adapter reads
                // from it for as long as the grid is shown.
                chapterCursor.close();
            }
        });
        final RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.confesare_asimismo, null);
        // Minimum height is 4000 divided by scaledDensity; for example, 4000 / 2.0 gives 2000 px,
        // so a larger scale gives a smaller minimum.
        rootView.setMinimumHeight((int) (4000 / (context.getResources().getDisplayMetrics().scaledDensity)));
        d.setContentView(rootView);

        String[] from = {"capitulo"};
        int[] to = {R.id.capitulo_name};

        TextView title = rootView.findViewById(R.id.gridHeader);
        title.setText(context.getResources().getString(R.string.chap_list));
        title.setTextSize(32);
        title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        title.setGravity(Gravity.START);
        title.setBackgroundResource(R.drawable.border_bottom);
        title.setPadding(app.dpToPx(context,15), app.dpToPx(context,15),0, app.dpToPx(context,15));
        gridView = rootView.findViewById(R.id.ullevaraAngustioseListing);
        // The adapter starts with no cursor, and the chapters cursor is swapped in only after the
        // click listener is set; the "capitulo" column fills R.id.capitulo_name.
        SimpleCursorAdapter adapter = new ChapterCursorAdapter(context,
                R.layout.mizpa_templo, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView chapterTxt = view.findViewById(R.id.capitulo_name);
                // Compares the cell text with the saved string, so a saved "3" matches the cell
                // showing 3, and a null saved value matches no cell. Both branches set background
                // and colour because recycled views would otherwise keep the previous cell's
                // style.
                if (chapterTxt.getText().equals(selectedChapter)) {
                    chapterTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text_dark));
                    chapterTxt.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    chapterTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_text));
                    chapterTxt.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                return view;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedView = view.findViewById(R.id.capitulo_name);
                // The chapter comes from the cell text, so that text must be a plain integer or
                // valueOf throws NumberFormatException.
                Integer chapterSelected = Integer.valueOf(selectedView.getText().toString());
                view.setSelected(true);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterSelected));
                editor.apply();
                // Dismissing before the activity starts also closes the cursor, through the
                // dismiss listener.
                d.dismiss();
                final Intent nextScreen = new Intent(context, EntraronseSenor.class);
                // NEW_TASK lets startActivity work when the context is not an Activity.
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextScreen.putExtra("Book", book);
                nextScreen.putExtra("Chap", chapterSelected);
                nextScreen.putExtra("ChapQuant", chapQuant);
                nextScreen.putExtra("BookName", bookName);
                context.startActivity(nextScreen);
            }
        });
        adapter.swapCursor(chapterCursor);
        md.close();
        if(selectedChapter!=null){
        // Posted so the selection runs after the grid has laid out the new cursor. Chapter N
        // stands at adapter position N - 1.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
            }
        });
        }
        d.show();
    }

}
