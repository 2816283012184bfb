/*
 * Preference that, when picked, opens its nested Content fragment, which shows the bundled
 * attrib.html asset in a WebView. setFragment names that fragment class for the hosting preference
 * screen to open on click.
 */
package com.evdario.screenrec.setup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdario.screenrec.R;

public class SetupAttrib extends Preference {

    /**
     * Points into the app's assets folder.
     */
    private static final String URL = "file:///android_asset/attrib.html";

    public SetupAttrib(Context context, AttributeSet attributes) {
        super(context, attributes);
        setFragment(Content.class.getName());
    }

    /**
     * @noinspection WeakerAccess
     */
    public static class Content extends Fragment {

        private WebView _view;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
            // The layout's root view must be a WebView, since onViewCreated casts it.
            return inflater.inflate(R.layout.setup_attrib, group, false);
        }

        @Override
        public void onViewCreated(View view, Bundle state) {
            super.onViewCreated(view, state);
            _view = (WebView) view;
            _view.loadUrl(URL);
        }

        @Override
        public void onDestroyView() {
            // Clears the cache.
            _view.clearCache(true);
            // The cache is cleared before the view is torn down, while _view still refers to the
            // live WebView.
            super.onDestroyView();
        }

    }

}
