/*
 * Preference category that shows the media list item only while the media folder holds media. It
 * counts media on attach and again on each change reported for MediaResolver.URI, adding or
 * removing the SetupMedia2 item it built in its constructor.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.evdario.screenrec.media.MediaResolver;
import com.evdario.screenrec.media.MediaServer;

/**
 * @noinspection WeakerAccess, unused
 */
public class SetupMedia extends PreferenceCategory {

    private final SetupMedia2 _media2;

    public SetupMedia(Context context, AttributeSet attributes) {
        super(context, attributes);
        // The item is built once with this category's attributes and then moved in and out of the
        // group.
        _media2 = new SetupMedia2(context, attributes);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        setItems();
        // The observer stays registered until onPrepareForRemoval unregisters it.
        MediaResolver.register(MediaResolver.URI, true, onMedia);
    }

    @Override
    protected void onPrepareForRemoval() {
        MediaResolver.unregister(onMedia);
        super.onPrepareForRemoval();
    }

    /**
     * new Handler() binds to the looper of the constructing thread, so onChange and setItems run
     * there.
     */
    private final ContentObserver onMedia = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean self, Uri uri) {
            setItems();
        }
    };

    private void setItems() {
        // The list is shown only while there is media.
        if (MediaResolver.getCount(MediaServer.getDir()) > 0) {
            addPreference(_media2);
        }
        else {
            removePreference(_media2);
        }
    }

}
