package com.evdario.screenrec.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdario.screenrec.R;
import com.evdario.screenrec.util.UtilSetup;
import com.evdario.screenrec.view.ListMedia1;
import com.evdario.screenrec.view.ListMedia2;

/**
 * Preference item, created by SetupMedia rather than from XML, that draws a ListMedia1 view and
 * opens the ListMedia2 fragment when that view asks for more.
 */
class SetupMedia2 extends Preference implements ListMedia1.OnListener {

    private final ListMedia1 _view;

    SetupMedia2(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Order 100 places this item after siblings with lower order values.
        setOrder(100);
        setTitle(R.string.setup_media_2);
        setFragment(ListMedia2.class.getName());
        _view = new ListMedia1(context, attributes);
        _view.setOnListener(this);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup group) {
        // Always returns the same list view.
        return _view;
    }

    @Override
    public void onMediaMore() {
        // Called through the listener set on _view; UtilSetup is given this preference to start
        // its fragment.
        UtilSetup.startFragment(this);
    }

}
