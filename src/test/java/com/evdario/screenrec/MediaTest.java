/*
 * Tests the media list on the Setup screen against a stub media provider. add writes a real PNG
 * and inserts its row. await alternates short sleeps with idling the main looper until the
 * background loaders finish, and other helpers find the list, open the context menu and press
 * dialog buttons. The tests cover the list of the five newest and the full grid, opening an item,
 * and deleting the chosen item after the list has shifted. They also cover refilling after the
 * screen is recreated, thumbnail loading and the resolver's folder filter.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.evdario.screenrec.media.MediaLoader;
import com.evdario.screenrec.media.MediaResolver;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.view.ListMedia1;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.system.MediaProvider;

/**
 * The media list, the grid, opening and deleting items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /**
     * Set by open and destroyed after each test; it stays null when a test never opens the screen.
     */
    private ActivityController<Setup> _setup;

    @Before
    public void store() {
        // Registers the stub provider under the media authority before each test, so
        // MediaResolver's queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @After
    public void end() {
        if (_setup != null) _setup.destroy();
    }

    /** Writes a file and adds its row, as the media scanner does; returns its id. */
    static long add(File dir, String name, int type, long date) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG gives the file real image bytes for the thumbnail loader to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, file.getPath());
        values.put(FileColumns.MEDIA_TYPE, type);
        // Any type other than video is labelled image/png, MEDIA_TYPE_NONE included.
        values.put(FileColumns.MIME_TYPE, type == FileColumns.MEDIA_TYPE_VIDEO ? "video/mp4" : "image/png");
        values.put(FileColumns.DATE_ADDED, date);
        // The inserted row's uri ends in its id, which parseId returns.
        return ContentUris.parseId(Device.app().getContentResolver().insert(MediaResolver.URI, values));
    }

    /** Lets the loaders' and the thumbnail loader's threads and the main looper run until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus a one-second idle, so about 2 s of real time
        // before the assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Device.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts visible children only, so a hidden tile does not count as shown.
     */
    static int shown(ViewGroup tiles) {
        int count = 0;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    PreferenceFragment open() {
        _setup = Robolectric.buildActivity(Setup.class).setup();
        Device.idle();
        // On first opening, the content container holds a PreferenceFragment; after More it holds
        // the grid instead.
        return (PreferenceFragment) _setup.get().getFragmentManager().findFragmentById(R.id.content);
    }

    ViewGroup tiles() throws InterruptedException {
        // A one-element array lets the lambda keep the view it finds.
        final ListMedia1[] list = new ListMedia1[1];
        await(() -> (list[0] = find(_setup.get().getWindow().getDecorView())) != null);
        return list[0].findViewById(R.id.list);
    }

    /**
     * Searches the view tree depth-first and returns the first ListMedia1 found, or null.
     */
    static ListMedia1 find(View view) {
        if (view instanceof ListMedia1) return (ListMedia1) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListMedia1 list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Long press on item: the system builds the context menu, the user picks Delete. */
    void chooseDelete(View item) {
        ContextMenuBuilder menu = new ContextMenuBuilder(_setup.get());
        item.createContextMenu(menu);
        // Runs the Delete item as if the user picked it, which opens the confirm dialog.
        menu.performItemAction(menu.findItem(R.id.delete), 0);
    }

    /**
     * Presses a button on the most recent dialog, then idles so its effect runs.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.idle();
    }

    static Intent opened() {
        // Each call takes one started intent off the queue, so back-to-back calls return
        // successive ones.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void listShowsTheNewestFiveAndMoreOpensTheGridOfAll() throws Exception {
        PreferenceGroup media = (PreferenceGroup) open().findPreference("media");
        // With no media, the group holds a single preference.
        assertEquals(1, media.getPreferenceCount());

        long[] ids = new long[7];
        for (int i = 0; i < 6; i++) ids[i] = add(MediaServer.getDir(), i + ".png", FileColumns.MEDIA_TYPE_IMAGE, i);
        // The images are dated 0 to 5 and the video 6, so the video is the newest.
        ids[6] = add(MediaServer.getDir(), "6.mp4", FileColumns.MEDIA_TYPE_VIDEO, 6);
        Device.idle();
        // The new rows reach the screen, and a second preference joins the group.
        assertEquals(2, media.getPreferenceCount());

        final ViewGroup tiles = tiles();
        final View more = _setup.get().findViewById(R.id.more);
        // Seven items exceed the five tiles, so More is shown.
        await(() -> shown(tiles) == 5 && more.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.video).getVisibility());
        final ImageView thumb = tiles.getChildAt(1).findViewById(R.id.thumb);
        await(() -> thumb.getDrawable() != null);
        // Tile 0 is the video, and the test expects it to stay without a drawable, while tile 1,
        // an image, gets one.
        assertNull(((ImageView) tiles.getChildAt(0).findViewById(R.id.thumb)).getDrawable());

        tiles.getChildAt(1).performClick();
        Intent view = opened();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tile 1 is the second newest, the image dated 5.
        assertEquals(ContentUris.withAppendedId(MediaResolver.URI, ids[5]), view.getData());
        assertEquals("image/png", view.getType());

        more.performClick();
        Device.idle();
        assertEquals(_setup.get().getString(R.string.setup_media_2), _setup.get().getTitle());
        final RecyclerView grid = (RecyclerView) _setup.get().getFragmentManager().findFragmentById(R.id.content).getView();
        await(() -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() > 0);
        // The grid uses two columns, and its first cell is the newest item, the video.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.getChildAt(0).performClick();
        assertEquals(ContentUris.withAppendedId(MediaResolver.URI, ids[6]), opened().getData());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnOk() throws Exception {
        long first = add(MediaServer.getDir(), "a.png", FileColumns.MEDIA_TYPE_IMAGE, 1);
        add(MediaServer.getDir(), "b.png", FileColumns.MEDIA_TYPE_IMAGE, 2);
        open();
        final ViewGroup tiles = tiles();
        await(() -> shown(tiles) == 2);
        File newest = new File(MediaServer.getDir(), "b.png");

        // Cancel first, then OK, each time on tile 0; only the OK removes the newest file, b.png.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            chooseDelete(tiles.getChildAt(0));
            press(button);
        }

        assertFalse(newest.exists());
        assertEquals(1, MediaResolver.getCount(MediaServer.getDir()));
        // Only a.png is left, so it is also the latest.
        assertEquals(first, (long) MediaResolver.getLatestId(MediaServer.getDir()));
        await(() -> shown(tiles) == 1);
    }

    @Test
    public void deleteRemovesTheItemChosenThoughTheListChangedMeanwhile() throws Exception {
        add(MediaServer.getDir(), "a.png", FileColumns.MEDIA_TYPE_IMAGE, 1);
        add(MediaServer.getDir(), "b.png", FileColumns.MEDIA_TYPE_IMAGE, 2);
        open();
        final ViewGroup tiles = tiles();
        await(() -> shown(tiles) == 2);

        chooseDelete(tiles.getChildAt(0));
        // A new screenshot lands while the dialog is open, and the first tile now shows it.
        long newest = add(MediaServer.getDir(), "c.png", FileColumns.MEDIA_TYPE_IMAGE, 3);
        await(() -> shown(tiles) == 3);
        // The tile chosen showed b.png, and c.png now sits in its place; OK still deletes b.png,
        // so the deletion follows the item chosen, not what the tile shows now.
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(MediaServer.getDir(), "b.png").exists());
        assertEquals(2, MediaResolver.getCount(MediaServer.getDir()));
        // a.png and c.png remain, and c, dated 3, is the latest.
        assertEquals(newest, (long) MediaResolver.getLatestId(MediaServer.getDir()));
    }

    @Test
    public void gridDeleteRemovesTheItemChosenThoughItsCellShowsAnotherSince() throws Exception {
        for (int i = 0; i < 6; i++) add(MediaServer.getDir(), i + ".png", FileColumns.MEDIA_TYPE_IMAGE, i);
        open();
        final ViewGroup tiles = tiles();
        await(() -> shown(tiles) == 5);
        _setup.get().findViewById(R.id.more).performClick();
        Device.idle();
        final RecyclerView grid = (RecyclerView) _setup.get().getFragmentManager().findFragmentById(R.id.content).getView();
        await(() -> grid.getChildCount() == 6);

        // The oldest is chosen; two newer screenshots push its cell off the screen and into reuse.
        View cell = grid.getChildAt(5);
        // Cell 5 holds the oldest item, 0.png, dated 0.
        assertEquals(5, grid.getChildAdapterPosition(cell));
        chooseDelete(cell);
        for (int i = 6; i < 8; i++) {
            add(MediaServer.getDir(), i + ".png", FileColumns.MEDIA_TYPE_IMAGE, i);
            final int count = i + 1;
            // Each wait makes sure the grid has taken the new row before the next is added, giving
            // 7 and then 8 items.
            await(() -> grid.getAdapter().getItemCount() == count);
        }
        // The same cell view now shows position 0, the newest item.
        assertEquals(0, grid.getChildAdapterPosition(cell));
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(MediaServer.getDir(), "0.png").exists());
        // Eight items minus the one deleted leaves 7.
        assertEquals(7, MediaResolver.getCount(MediaServer.getDir()));
    }

    @Test
    public void listRefillsAfterTheScreenIsRecreated() throws Exception {
        add(MediaServer.getDir(), "a.png", FileColumns.MEDIA_TYPE_IMAGE, 1);
        add(MediaServer.getDir(), "b.png", FileColumns.MEDIA_TYPE_IMAGE, 2);
        open();
        final ViewGroup before = tiles();
        await(() -> shown(before) == 2);

        // A change the screen does not handle itself, such as the language, recreates it.
        _setup.recreate();
        // Recreation builds new views, so the list has to load again rather than keep its old
        // tiles.
        Device.idle();
        final ViewGroup after = tiles();
        assertTrue(after != before);
        await(() -> shown(after) == 2);
    }

    @Test
    public void thumbnailLoadsWhenAskedRightAfterTheLoaderStarts() throws Exception {
        long id = add(MediaServer.getDir(), "a.png", FileColumns.MEDIA_TYPE_IMAGE, 1);
        final Bitmap[] thumb = new Bitmap[1];

        MediaLoader.init(Device.app());
        // Requested right after init, with no wait for the loader to start; the callback must
        // still get a bitmap.
        MediaLoader.request(id, FileColumns.MEDIA_TYPE_IMAGE, bitmap -> thumb[0] = bitmap);

        await(() -> thumb[0] != null);
    }

    @Test
    public void resolverTakesOnlyImagesAndVideosUnderTheFolder() throws Exception {
        File dir = MediaServer.getDir();
        add(dir, "a.png", FileColumns.MEDIA_TYPE_IMAGE, 1);
        // A subfolder counts as under the folder, and b.mp4, dated 3, becomes the newest counted
        // item.
        long newest = add(new File(dir, "sub"), "b.mp4", FileColumns.MEDIA_TYPE_VIDEO, 3);
        // A sibling folder whose path merely starts with the same text is left out.
        add(new File(dir.getPath() + "2"), "c.png", FileColumns.MEDIA_TYPE_IMAGE, 5);
        // A non-media row is left out, though its date of 9 is the highest.
        add(dir, "d.txt", FileColumns.MEDIA_TYPE_NONE, 9);

        // Only a.png and b.mp4 are counted.
        assertEquals(2, MediaResolver.getCount(dir));
        assertEquals(newest, (long) MediaResolver.getLatestId(dir));
        File empty = new File(dir, "empty");
        assertEquals(0, MediaResolver.getCount(empty));
        // An empty folder gives a count of 0 and no latest id.
        assertNull(MediaResolver.getLatestId(empty));
    }
}
