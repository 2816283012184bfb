/*
 * Opens media in other apps. One start sends ACTION_VIEW for a media row, addressed by its id
 * under MediaResolver.URI with the given mime type; the other sends it for a folder, addressed as
 * a storage document. Both go through the private start.
 */
package com.evdario.screenrec.action;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.evdario.screenrec.R;
import com.evdario.screenrec.media.MediaResolver;

import java.io.File;

/**
 * Opens media items and the media folder in another app. A missing viewer app shows a toast.
 */
public class ActionView {

    /**
     * Authority of the system's external storage documents, which names folders without a file
     * uri.
     */
    private static final String STORAGE = "com.android.externalstorage.documents";

    public static void start(Context context, long id, String mime) {
        Uri uri = ContentUris.withAppendedId(MediaResolver.URI, id);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // Gives the app that opens the uri read access to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    public static void start(Context context, File dir) {
        String root = Environment.getExternalStorageDirectory().getPath();
        // Keeps only the part after the storage root; for root /storage/emulated/0,
        // /storage/emulated/0/Movies/Rec becomes /Movies/Rec. A path outside the root is kept
        // whole.
        String path = dir.getPath().startsWith(root) ? dir.getPath().substring(root.length()) : dir.getPath();
        // Drops the leading slash, so the example gives the document id primary:Movies/Rec.
        Uri uri = DocumentsContract.buildDocumentUri(STORAGE, "primary:" + path.replaceFirst("^/", ""));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * startActivity throws when no app handles the uri and type, and the user gets the toast
     * instead.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.action_view_err, Toast.LENGTH_LONG).show();
        }
    }

}
