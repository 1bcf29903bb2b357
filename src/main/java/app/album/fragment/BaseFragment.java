package app.album.fragment;

import android.content.Context;

/**
 * Base class exposing getContext() publicly for subclasses and helpers.
 */
public abstract class BaseFragment extends android.support.v4.app.Fragment {
    @Override
    public Context getContext() {
        return super.getContext();
    }
}
