/*
 * A fragment that lists every matching media item in a RecyclerView grid of ItemMedia2 cells. Once
 * its view exists, it sets an Adapter and a GridLayoutManager and restarts loader 0. That loader's
 * CursorLoader queries MediaResolver.URI with the directory filter from MediaServer, newest first
 * and with no limit. Each finished cursor reaches the adapter through swap, which rebinds all
 * cells. The column count follows the display orientation, set on start and again on configuration
 * changes.
 */
package com.evdario.screenrec.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdario.screenrec.R;
import com.evdario.screenrec.media.MediaResolver;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.util.UtilDisplay;

public class ListMedia2 extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The RecyclerView returned by onCreateView. It is set in onViewCreated, and the loader
     * callbacks and setLayout read it.
     */
    private RecyclerView _view;

    //----------------------------------------------------------------------------------------------
    // Fragment methods
    //----------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, since onViewCreated casts it to one.
        return inflater.inflate(R.layout.list_media_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();

        _view = (RecyclerView) view;
        _view.setAdapter(new Adapter(activity));
        // The span of 1 holds only until onStart calls setLayout.
        _view.setLayoutManager(new GridLayoutManager(activity, 1));

        // Unlike initLoader, restartLoader discards any existing loader 0 and starts a fresh query
        // each time the view is created.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onViewCreated, so _view and its GridLayoutManager already exist.
        setLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Updates the column count in place when a configuration change is delivered to this
        // fragment.
        setLayout();
    }

    //----------------------------------------------------------------------------------------------
    // LoaderManager.LoaderCallbacks methods
    //----------------------------------------------------------------------------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = MediaResolver.getWhere(MediaServer.getDir());

        return new CursorLoader(getActivity(),
                                MediaResolver.URI,
                                LOADER.COLUMN,
                                selection,
                                null,
                                LOADER.ORDER);
    }

    /**
     * The LoaderManager owns this cursor and closes it, so the adapter only holds a reference.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((Adapter) _view.getAdapter()).swap(data);
    }

    /**
     * Passing null empties the grid before the old cursor is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((Adapter) _view.getAdapter()).swap(null);
    }

    //----------------------------------------------------------------------------------------------
    // Privates
    //----------------------------------------------------------------------------------------------

    private void setLayout() {
        // Example: landscape gives 4 columns; portrait or any other value gives 2.
        boolean isLand = UtilDisplay.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;

        GridLayoutManager manager = (GridLayoutManager) _view.getLayoutManager();

        manager.setSpanCount(isLand ? 4 : 2);
    }

    //----------------------------------------------------------------------------------------------

    private static class Adapter extends RecyclerView.Adapter<ItemMedia2> {
        private final LayoutInflater _inflater;

        private Cursor _cursor;

        Adapter(Context context) {
            _inflater = LayoutInflater.from(context);

            // Stable ids come from getItemId, which reads the _ID column, so the RecyclerView can
            // match views to items across notifyDataSetChanged.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ItemMedia2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemMedia2(_inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemMedia2 holder, int position) {
            // With no cursor getItemCount is 0, so this check only guards against a bind after a
            // reset.
            if (_cursor != null) {
                _cursor.moveToPosition(position);

                // Column indexes are looked up on every bind; LOADER.COLUMN fixes which columns
                // the cursor holds.
                int column_id      = _cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int column_type    = _cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                int column_mime    = _cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

                holder.set(_cursor.getLong(column_id),
                        _cursor.getInt(column_type),
                        _cursor.getString(column_mime));
            }
        }

        @Override
        public int getItemCount() {
            return _cursor != null ? _cursor.getCount() : 0;
        }

        @Override
        public long getItemId(int position) {
            // -1 is returned when there is no cursor; getItemCount is 0 then.
            long id = -1;

            if (_cursor != null) {
                // getItemId moves the shared cursor too. onBindViewHolder moves it again before
                // reading, so neither relies on where the other left it.
                _cursor.moveToPosition(position);

                int column = _cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);

                id = _cursor.getLong(column);
            }
            return id;
        }

        //------------------------------------------------------------------------------------------
        // ListMedia2.Adapter methods
        //------------------------------------------------------------------------------------------

        void swap(@Nullable Cursor cursor) {
            _cursor = cursor;

            // Every cell is rebound after a swap. The previous cursor is not closed here, since
            // its loader closes it.
            notifyDataSetChanged();
        }
    }

    //----------------------------------------------------------------------------------------------

    private static final class LOADER {
        /**
         * No limit is set, so every matching row is listed, newest first.
         */
        static final String   ORDER  = MediaStore.Files.FileColumns.DATE_ADDED + " desc";
        static final String[] COLUMN = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE};
    }
}
