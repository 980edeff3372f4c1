/*
 * Previews one sample verse from BibleDatabase and lets a slider set the text size. On OK it saves
 * the size and reopens EntraronseSenor with the same verse, book, chapter and daily extras. Slider
 * moves are staged in one SharedPreferences editor that is applied only on OK, so Cancel or
 * dismissing the dialog does not write them. The sample cursor and the database are closed before
 * the user touches anything.
 */
package brivato.biblia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class FontSizeDialog {

    private TextView verseText;
    private TextView verseNumberText;
    private Context context;
    SeekBar fontSeekBar;
    private final AppUtils app = AppUtils.cconocesDespues;

    public FontSizeDialog(Context context) {
        this.context = context;
    }

    public void showFontDialog(final int ver, final int book, final int chap, final int chapQuant, final String bookName, final int daily) {
        BibleDatabase md = new BibleDatabase(context);
        md.open();
        // Values are read without moving the cursor, so this relies on getSampleVerse returning it
        // already on a row.
        Cursor verCursor = md.getSampleVerse();
        SharedPreferences prefs = app.getPreferences(context);
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        final RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.conocieron_egipto, null);
        rootView.setMinimumHeight((int) (4000 / (context.getResources().getDisplayMetrics().scaledDensity)));
        verseNumberText = rootView.findViewById(R.id.ver_numero_font);
        verseText = rootView.findViewById(R.id.ver_texto_font);


        TextView ok = rootView.findViewById(R.id.ok);
        TextView cancel = rootView.findViewById(R.id.cancel);

        String verText = verCursor.getString(verCursor.getColumnIndex("texto"));
        // The sample is formatted with the verse format that AppUtils returns for this context
        // before it is shown.
        verText = app.formatVerseText(verText, app.getVerseFormat(context));
        verseText.setText(verText);
        String verNumber = verCursor.getString(verCursor.getColumnIndex("numero"));
        verseNumberText.setText(verNumber);

        dialog.setContentView(rootView);

        dialog.show();

        //Slider for the font size
        fontSeekBar = rootView.findViewById(R.id.fontSeekBar);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider step adds 4 to a base of 16 sp: progress 0 gives 16 and progress 3
                // gives 28. The verse number is drawn 2 larger, for example 30.
                prefsEditor.putInt("fontSize", progress *4 + 16);
                verseText.setTextSize(progress *4 + 16);
                verseNumberText.setTextSize(progress *4 + 16+2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The staged fontSize is written only here; apply saves it asynchronously.
                prefsEditor.apply();
                dialog.dismiss();
                final Intent nextScreen = new Intent(context, EntraronseSenor.class);
                // CLEAR_TOP with NEW_TASK removes the screens above an existing EntraronseSenor,
                // so the reader is started again with the new size.
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextScreen.putExtra("Ver", ver);
                nextScreen.putExtra("Book", book);
                nextScreen.putExtra("Chap", chap);
                nextScreen.putExtra("ChapQuant", chapQuant);
                nextScreen.putExtra("BookName", bookName);
                nextScreen.putExtra("Daily", daily);
                context.startActivity(nextScreen);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });



        // Closing is possible here because the text is already copied into the views, and the
        // listeners use only those views and the editor.
        verCursor.close();
        md.close();

    }
}
