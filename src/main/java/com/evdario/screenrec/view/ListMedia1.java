/*
 * A fixed strip of up to MAX media tiles, fed by a CursorLoader on MediaResolver.URI. The query is
 * filtered with MediaResolver.getWhere for the directory from MediaServer and sorted newest first.
 * When attached, the strip joins loader 0 of the host Activity's LoaderManager. Each delivered
 * cursor goes to swap, which clears all tiles, binds the first rows to the tiles in order, and
 * shows the more button when there are more rows than tiles. A click on more is forwarded to the
 * OnListener given through setOnListener.
 */
package com.evdario.screenrec.view;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdario.screenrec.R;
import com.evdario.screenrec.media.MediaResolver;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.util.UtilError;

import java.util.ArrayList;
import java.util.List;

public class ListMedia1 extends LinearLayout
    implements LoaderManager.LoaderCallbacks<Cursor>,
           View.OnClickListener {
    /**
     * Callback for the more button; it is called only while a listener is set.
     */
    public interface OnListener {
        void onMediaMore();
    }

    /**
     * Number of tiles built in the constructor, and so the most items shown. The query's limit of
     * 6 is one more, which lets swap tell whether further items exist.
     */
    private static final int MAX = 5;

    private final ViewGroup _view_list;
    private final View      _view_more;

    private final LoaderManager _manager;

    private OnListener _listener;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public ListMedia1(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_media_1, this, true);

        _view_list = findViewById(R.id.list);
        _view_more = findViewById(R.id.more);

        // The tiles are created once and reused; swap only rebinds them and never adds or removes
        // children.
        for (int i = 0; i < MAX; i++) _view_list.addView(new ItemMedia1(context));

        _view_more.setOnClickListener(this);
        // The more button stays hidden until a cursor with more rows than tiles arrives.
        _view_more.setVisibility(View.GONE);

        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        _manager = ((Activity) context).getLoaderManager();
    }

    //----------------------------------------------------------------------------------------------
    // View methods
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A query starts only when no loader with id 0 exists yet in the Activity's LoaderManager.
        // A loader kept from a recreated Activity is taken over, and its data is delivered here.
        _manager.initLoader(0, null, this);
    }

    //----------------------------------------------------------------------------------------------
    // LoaderManager.LoaderCallbacks methods
    //----------------------------------------------------------------------------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection is built when the loader is created, so it uses the directory MediaServer
        // reports at that moment.
        String selection = MediaResolver.getWhere(MediaServer.getDir());

        return new CursorLoader(getContext(),
                                MediaResolver.URI,
                                LOADER.COLUMN,
                                selection,
                                null,
                                LOADER.ORDER);
    }

    /**
     * The cursor belongs to the CursorLoader, which closes it itself, so swap only reads it and
     * never closes it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swap(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor is about to be closed, so every tile is cleared and nothing reads from
        // that cursor again.
        swap(null);
    }

    //----------------------------------------------------------------------------------------------
    // View.OnClickListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Only the more button is handled; clicks are dropped while no listener is set.
        if ((v.getId() == R.id.more) && (_listener != null)) _listener.onMediaMore();
    }

    //----------------------------------------------------------------------------------------------
    // ListMedia1 methods
    //----------------------------------------------------------------------------------------------

    public void setOnListener(@Nullable OnListener l) {
        _listener = l;
    }

    //----------------------------------------------------------------------------------------------
    // Privates
    //----------------------------------------------------------------------------------------------

    private void swap(@Nullable Cursor cursor) {
        List<ItemMedia1> list = getItems(_view_list);

        // Every tile is cleared first, so when there are fewer rows than tiles the extra tiles
        // stay hidden.
        for (ItemMedia1 item : list) item.clear();

        _view_more.setVisibility(View.GONE);

        // A null cursor from a loader reset leaves every tile cleared and the more button hidden.
        if (cursor == null) return;

        int column_id      = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        int column_type    = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        int column_mime    = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

        // Example: with 6 rows and 5 tiles, rows 0 to 4 fill tiles 0 to 4, and since 6 > 5 the
        // more button appears. With 3 rows, tiles 3 and 4 stay hidden and so does more.
        int curr = 0;
        int count = cursor.getCount();
        int max  = list.size();

        while ((curr < count) && (curr < max)) {
            // A failed move is only logged; the reads below still run at whatever position the
            // cursor is on.
            if (!cursor.moveToPosition(curr)) UtilError.log("Cursor.moveToPosition() failed.");

            long   id   = cursor.getLong(column_id);
            int    type = cursor.getInt(column_type);
            String mime = cursor.getString(column_mime);

            list.get(curr).set(id, type, mime);

            curr++;
        }

        if (count > max) _view_more.setVisibility(VISIBLE);
    }

    private static List<ItemMedia1> getItems(ViewGroup list) {
        List<ItemMedia1> items = new ArrayList<>();

        int size = list.getChildCount();

        // The cast holds because the constructor adds only ItemMedia1 children to this group.
        for (int i = 0; i < size; i++) items.add((ItemMedia1) list.getChildAt(i));

        return items;
    }

    //----------------------------------------------------------------------------------------------

    private static final class LOADER {
        /**
         * "limit 6" is appended to the sort order so the query returns at most MAX + 1 rows:
         * enough to fill every tile and to learn whether more rows exist.
         */
        static final String   ORDER  = MediaStore.Files.FileColumns.DATE_ADDED + " desc limit 6";
        static final String[] COLUMN = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE};
    }
}
