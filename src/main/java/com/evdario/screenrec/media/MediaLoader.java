package com.evdario.screenrec.media;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.evdario.screenrec.util.UtilError;

// threaded loading system

public class MediaLoader {
    // media loading completion interface
    public interface OnListener {
        void onMediaLoaded(@Nullable Bitmap response);
    }

    /**
     * Set by init, so request and cancel need init to have run first.
     */
    private static LoaderThread _thread;
    /**
     * Bound to the main looper, so listeners always run on the UI thread, whichever thread posts.
     */
    private static final Handler _response = new Handler(Looper.getMainLooper());

    public static void init(Application context) {
        // create and start thread
        _thread = new LoaderThread();
        _thread.start();
        // getLooper waits for the thread's looper, so requests made right after init can post
        _thread._handler = new Handler(_thread.getLooper());
    }

    // add request to thread
    public static Object request(long id, int type, OnListener listener) {
        // The returned Request is the token to hand back to cancel.
        return _thread.request(id, type, listener);
    }

    // cancel request from thread
    // always returns null so the caller can clear its token
    @Nullable
    public static Object cancel(@Nullable Object token) {
        _thread.cancel(token);
        return null;
    }

    // process loading request
    @Nullable
    @WorkerThread
    private static Bitmap load(long id, int type) {
        return MediaResolver.getThumb(id, type);
    }

    // call listener from main thread
    @WorkerThread
    private static void response(OnListener listener, @Nullable Bitmap response) {
        _response.post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaLoaded(response);
            }
        });
    }

    // loading request
    private static class Request implements Runnable {
        private final long _id;
        private final int _type;
        private final OnListener _listener;

        Request(long id, int type, OnListener listener) {
            _id = id;
            _type = type;
            _listener = listener;
        }

        @Override
        @WorkerThread
        public void run() {
            // listener is always called, with null on failure
            Bitmap response = null;

            try {
                // run loading process in thread
                response = MediaLoader.load(_id, _type);
            }

            catch (Exception error) {
                UtilError.log(error);
            }

            finally {
                // Passes the result to the main thread, so this worker never calls the listener
                // directly.
                MediaLoader.response(_listener, response);
            }
        }
    }

    // loading thread
    private static class LoaderThread extends HandlerThread {
        /**
         * Created by init on the loader thread's looper, before any request.
         */
        private Handler _handler; // to post event in thread

        LoaderThread() {
            super("media-loader");
        }

        // add media request to thread
        Object request(long id, int type, OnListener listener) {
            // create and post loading request
            Request request = new Request(id, type, listener);
            // Requests run one at a time, in post order, on the single loader thread.
            _handler.post(request);

            // return request itself
            // now this object is cancellation token
            return request;
        }

        // cancel request
        void cancel(@Nullable Object token) {
            // cancel thread execution
            // it may not be cancelled if Runnable was already dequeued
            if (token instanceof Runnable) {
                // removeCallbacks matches by identity, so only the exact Request returned by
                // request is dropped. A null or foreign token does nothing.
                _handler.removeCallbacks((Runnable) token);
            }
        }
    }
}
