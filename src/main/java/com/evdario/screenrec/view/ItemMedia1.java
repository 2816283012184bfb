/*
 * A tile for one media entry: set binds an id, media type and MIME type, starts an asynchronous
 * thumbnail request through MediaLoader and shows the tile, while clear cancels that request and
 * hides the tile again. The loader reports back through onMediaLoaded, which puts the bitmap in
 * place with an entry animation. A tap hands the bound id and MIME type to ActionView. The context
 * menu's delete entry opens a confirmation dialog whose positive button passes the remembered id
 * to MediaResolver.
 */
package com.evdario.screenrec.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdario.screenrec.R;
import com.evdario.screenrec.action.ActionView;
import com.evdario.screenrec.dialog.DialogConfirm;
import com.evdario.screenrec.media.MediaLoader;
import com.evdario.screenrec.media.MediaResolver;

class ItemMedia1 extends FrameLayout
    implements MediaLoader.OnListener,
           View.OnClickListener,
           View.OnCreateContextMenuListener,
           MenuItem.OnMenuItemClickListener {
    private final ImageView _view_thumb;
    private final View      _view_video;

    private final Animation _anim_enter;

    /**
     * Handle of the pending thumbnail request. It is replaced in set, set to whatever
     * MediaLoader.cancel returns in clear, and nulled once a result arrives.
     */
    private Object _request;

    private long   _id;
    private String _mime;
    private long   _delete; // the id shown when the delete dialog opened

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    ItemMedia1(Context context) {
        super(context);

        // Attaching to this (true) makes the inflated views children of the tile, so the
        // findViewById calls below can find the thumbnail and the video badge.
        LayoutInflater.from(context).inflate(R.layout.item_media_1, this, true);

        _view_thumb = findViewById(R.id.thumb);
        _view_video = findViewById(R.id.video);
        _anim_enter = AnimationUtils.loadAnimation(context, R.anim.thumb_enter);

        setOnClickListener(this);
        setOnCreateContextMenuListener(this);

        // The tile stays hidden until set binds an item, so an unfilled tile takes no space in its
        // parent.
        setVisibility(View.GONE);
    }

    //----------------------------------------------------------------------------------------------
    // ItemMedia1 methods
    //----------------------------------------------------------------------------------------------

    void clear() {
        _view_thumb.setImageDrawable(null);
        _view_video.setVisibility(View.GONE);

        // Cancelling here keeps a late result from the old request from painting a thumbnail onto
        // a tile that is now empty.
        _request = MediaLoader.cancel(_request);

        // The id and MIME type are reset so that no stale item remains bound to a cleared tile.
        _id   = 0;
        _mime = null;

        setVisibility(View.GONE);
    }

    void set(long id, int type, @Nullable String mime) {
        _view_thumb.setImageDrawable(null);
        // The video badge shows only for MEDIA_TYPE_VIDEO; images and every other type hide it.
        _view_video.setVisibility(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.VISIBLE: View.GONE);

        // The old request is cancelled before the new one starts, so only the latest item can call
        // back into this tile. Without this, a slow earlier load could overwrite the new
        // thumbnail.
        _request = MediaLoader.cancel(_request);
        _request = MediaLoader.request(id, type, this);

        _id   = id;
        _mime = mime;

        setVisibility(View.VISIBLE);
    }

    //----------------------------------------------------------------------------------------------
    // MediaLoader.OnListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onMediaLoaded(@Nullable Bitmap bitmap) {
        // The request is finished once it reports, so its handle is dropped. A null bitmap leaves
        // the thumbnail empty and skips the animation.
        _view_thumb.setImageDrawable(null);
        _request = null;

        if (bitmap != null) {
            _view_thumb.setImageBitmap(bitmap);
            _view_thumb.startAnimation(_anim_enter);
        }
    }

    //----------------------------------------------------------------------------------------------
    // View.OnClickListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Uses the id and MIME type from the last set; the MIME type may be null, since set
        // accepts null.
        ActionView.start(getContext(), _id, _mime);
    }

    //----------------------------------------------------------------------------------------------
    // View.OnCreateContextMenuListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        new MenuInflater(getContext()).inflate(R.menu.item_media_1, menu);

        // Each inflated item gets this tile as its click handler, so onMenuItemClick below
        // receives the choice.
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setOnMenuItemClickListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // MenuItem.OnMenuItemClickListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // The id is copied now because the tile may be rebound to another item before the user
            // answers.
            _delete = _id;
            DialogConfirm dialog = new DialogConfirm();

            dialog.setMessage(R.string.item_media_1_msg_delete);
            dialog.setPositive(onDelete);
            // Both buttons share one listener, which acts only on BUTTON_POSITIVE, so the negative
            // button just closes the dialog.
            dialog.setNegative(onDelete);
            dialog.show(getContext());
        }
        // Returning true marks every menu click as handled, including items other than delete.
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // Privates
    //----------------------------------------------------------------------------------------------

    private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the item chosen when the dialog opened, even if the tile was rebound since.
            if (which == DialogInterface.BUTTON_POSITIVE) MediaResolver.delete(_delete);
        }
    };
}
