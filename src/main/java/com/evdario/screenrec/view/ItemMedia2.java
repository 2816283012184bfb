/*
 * A RecyclerView view holder for one grid cell of media. set binds an id, media type and MIME
 * type, shows a video badge for videos, and starts a thumbnail request through MediaLoader, which
 * calls back onMediaLoaded with the bitmap. The holder watches its item view for detaching and
 * then cancels any pending request. Taps open the item through ActionView with the bound id and
 * MIME type. The context menu's delete entry asks for confirmation before passing the remembered
 * id to MediaResolver.
 */
package com.evdario.screenrec.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evdario.screenrec.R;
import com.evdario.screenrec.action.ActionView;
import com.evdario.screenrec.dialog.DialogConfirm;
import com.evdario.screenrec.media.MediaLoader;
import com.evdario.screenrec.media.MediaResolver;

class ItemMedia2 extends RecyclerView.ViewHolder
    implements MediaLoader.OnListener,
           View.OnAttachStateChangeListener,
           View.OnClickListener,
           View.OnCreateContextMenuListener,
           MenuItem.OnMenuItemClickListener {
    private final ImageView _view_thumb;
    private final View      _view_video;

    private final Animation _anim_enter;

    /**
     * Handle of the pending thumbnail request. It is replaced in set, set to the result of
     * MediaLoader.cancel on detach, and nulled when a result arrives.
     */
    private Object _request;

    private long   _id;
    private String _mime;
    private long   _delete; // the id shown when the delete dialog opened

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    ItemMedia2(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view to its parent itself. Passing
        // parent still lets the layout's own layout params be applied.
        super(inflater.inflate(R.layout.item_media_2, parent, false));

        _view_thumb = itemView.findViewById(R.id.thumb);
        _view_video = itemView.findViewById(R.id.video);
        _anim_enter = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.thumb_enter);

        // One listener per holder; it removes itself on the first detach.
        itemView.addOnAttachStateChangeListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnCreateContextMenuListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // ItemMedia2 methods
    //----------------------------------------------------------------------------------------------

    void set(long id, int type, @Nullable String mime) {
        _view_thumb.setImageDrawable(null);
        // The video badge is visible only for MEDIA_TYPE_VIDEO; every other type hides it.
        _view_video.setVisibility(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.VISIBLE: View.GONE);

        // Cancelling first means only the newest bound item can deliver a thumbnail. Otherwise a
        // slow load for a previous item could land in this recycled cell.
        _request = MediaLoader.cancel(_request);
        _request = MediaLoader.request(id, type, this);

        // Visibility is left alone here, because the RecyclerView decides which cells are on
        // screen.
        _id   = id;
        _mime = mime;
    }

    //----------------------------------------------------------------------------------------------
    // MediaLoader.OnListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onMediaLoaded(@Nullable Bitmap bitmap) {
        // The finished request's handle is dropped. A null bitmap leaves the cell blank and skips
        // the entry animation.
        _view_thumb.setImageDrawable(null);
        _request = null;

        if (bitmap != null) {
            _view_thumb.setImageBitmap(bitmap);
            _view_thumb.startAnimation(_anim_enter);
        }
    }

    //----------------------------------------------------------------------------------------------
    // View.OnAttachStateChangeListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    /**
     * Nothing is needed on attach, because set starts loads whenever the holder is bound.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Because the listener removes itself, only the first detach after construction reaches
        // this method and cancels a pending request.
        itemView.removeOnAttachStateChangeListener(this);

        // Asks MediaLoader to drop the pending thumbnail request of a cell that has left the
        // window.
        _request = MediaLoader.cancel(_request);
    }

    //----------------------------------------------------------------------------------------------
    // View.OnClickListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Opens the item last bound by set; the MIME type may be null.
        ActionView.start(itemView.getContext(), _id, _mime);
    }

    //----------------------------------------------------------------------------------------------
    // View.OnCreateContextMenuListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        new MenuInflater(itemView.getContext()).inflate(R.menu.item_media_2, menu);

        // Each menu item reports back to this holder rather than to the Activity.
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setOnMenuItemClickListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // MenuItem.OnMenuItemClickListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // The id is captured when the menu is chosen, because the holder can be recycled for
            // another row before the dialog is answered.
            _delete = _id;
            DialogConfirm dialog = new DialogConfirm();

            dialog.setMessage(R.string.item_media_2_msg_delete);
            dialog.setPositive(onDelete);
            // One listener serves both buttons and deletes only on BUTTON_POSITIVE.
            dialog.setNegative(onDelete);
            dialog.show(itemView.getContext());
        }
        // Every menu click is reported as consumed, whether or not it was delete.
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // Privates
    //----------------------------------------------------------------------------------------------

    private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the item chosen when the dialog opened, even if the holder was rebound since.
            if (which == DialogInterface.BUTTON_POSITIVE) MediaResolver.delete(_delete);
        }
    };
}
