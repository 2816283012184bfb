/*
 * Shows the settings screen as a preference list, opening sub-screens on the back stack. Every
 * live Setup instance is tracked in a static list so other code can ask isActive, and an event is
 * posted when an instance enters or leaves that list. Closing system dialogs, as happens on a Home
 * press, finishes the task.
 */
package com.evdario.screenrec;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.View;

import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.event.EventSetup;
import com.evdario.screenrec.util.UtilSetup;

import java.util.ArrayList;
import java.util.List;

public class Setup extends Activity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback, FragmentManager.OnBackStackChangedListener {
    /**
     * Static and touched only from lifecycle callbacks on the main thread; it holds live
     * activities, so each entry must be removed in onDestroy.
     */
    private static final List<Setup> _active = new ArrayList<>();
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home or opens recents, so the
     * settings task is closed and removed from recents.
     */
    private final BroadcastReceiver onHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishAndRemoveTask();
        }
    };

    public static boolean isActive() {
        return _active.size() > 0;
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, Setup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        FragmentManager manager = getFragmentManager();
        manager.addOnBackStackChangedListener(this);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content, new Content());
        transaction.commit();
        registerReceiver(onHome, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        setTitle(R.string.app_name);
        // Called last, after the receiver is registered, so the Start event is only posted for a
        // fully created screen.
        active(this);
    }

    @Override
    protected void onDestroy() {
        inactive(this);
        // Must pair with the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(onHome);
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceStartFragment(@Nullable PreferenceFragment caller, Preference pref) {
        // The fragment class name and arguments come from the preference's XML entry.
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // Tolerates a click arriving after state was saved, where plain commit would throw.
        transaction.commitAllowingStateLoss();
        setTitle(pref.getTitle());
        return true;
    }

    @Override
    public void onBackStackChanged() {
        // Back at the root list, the screen title returns to the app name set in onCreate.
        if (getFragmentManager().getBackStackEntryCount() <= 0) {
            setTitle(R.string.app_name);
        }
    }

    private static void active(Setup setup) {
        // The contains check keeps duplicates out, so each instance posts exactly one Start and
        // one Stop.
        if (!_active.contains(setup)) {
            _active.add(setup);
            EventServer.post(new EventSetup.Start());
        }
    }

    private static void inactive(Setup setup) {
        if (_active.contains(setup)) {
            _active.remove(setup);
            EventServer.post(new EventSetup.Stop());
        }
    }

    public static class Content extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.setup);
        }

        @Override
        public void onDestroy() {
            // Runs before super.onDestroy, while the preference screen is still reachable.
            UtilSetup.detach(getPreferenceScreen());
            super.onDestroy();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Resources r = getResources();
            int hori = r.getDimensionPixelOffset(R.dimen.setup_padding_hori);
            int vert = r.getDimensionPixelOffset(R.dimen.setup_padding_vert);
            View list = view.findViewById(android.R.id.list);
            // Bottom padding stays 0 so the list scrolls to the screen edge.
            list.setPadding(hori, vert, hori, 0);
        }
    }
}
