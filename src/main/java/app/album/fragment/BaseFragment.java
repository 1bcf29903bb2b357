package app.album.fragment;

import android.content.Context;

/**
 * Base class exposing m() publicly for subclasses and helpers.
 */
public abstract class BaseFragment extends android.support.v4.app.f{
    @Override
    public Context m() {
        return super.m();
    }
}
