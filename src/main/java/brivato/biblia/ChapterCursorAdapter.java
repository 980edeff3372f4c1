/*
 * Fills each row from cursor columns through SimpleCursorAdapter's from/to mapping. bindView casts
 * the row view to RelativeLayout, so a row layout with any other root type fails there with
 * ClassCastException.
 */
package brivato.biblia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

public class ChapterCursorAdapter extends SimpleCursorAdapter implements Filterable {

    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        final RelativeLayout chapterLayout = (RelativeLayout) view;

    }
}
