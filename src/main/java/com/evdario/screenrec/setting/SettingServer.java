/*
 * Holds the app context used to reach the default shared preferences for every Setting class, and
 * turns each preference change into an EventSetting.Change posted through EventServer on the main
 * thread. init must run before any read or write, since preferences reads _context.
 */
package com.evdario.screenrec.setting;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.event.EventSetting;

public class SettingServer {

    @SuppressLint("StaticFieldLeak")
    private static Context _context;
    private static final Handler _handler = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        _context = application;
        // The listener lives in a static final field, which keeps it strongly reachable for as
        // long as the class is loaded.
        preferences().registerOnSharedPreferenceChangeListener(onChange);
    }

    private static final SharedPreferences.OnSharedPreferenceChangeListener onChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences value, final String key) {
            // Posting to the main looper queues the event on the main thread, so subscribers get
            // it there whichever thread made the change.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    EventServer.post(new EventSetting.Change(key));
                }
            });
        }
    };

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

}
