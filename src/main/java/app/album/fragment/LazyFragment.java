/*
 * Holds back a subclass's data loading until the fragment has a view and its user-visible hint is
 * true. setUserVisibleHint and onViewCreated can each be the moment both hold, so both run the
 * same steps: lazyLoad once, then onVisibleChanged(true). A later hidden hint reports
 * onVisibleChanged(false), but only after a visible one was reported.
 */
package app.album.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.album.util.AppLog;

public abstract class LazyFragment extends android.support.v4.app.Fragment {
    /**
     * Whether visibility was last reported as true, so a hidden hint is reported only once after
     * it.
     */
    private boolean loaded;
    private boolean useCachedView;
    private View rootView;
    /**
     * True until lazyLoad has run once for this fragment instance.
     */
    private boolean needsLoad;

    /**
     * Called from onCreate, so a recreated fragment loads its data again.
     */
    private void reset() {
        needsLoad = true;
        loaded = false;
        rootView = null;
        useCachedView = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reset();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        AppLog.logDebug("setUserVisibleHint", visible);
        // A visibility hint that arrives before the view exists is ignored here; onViewCreated handles that
        // case.
        if (rootView == null)
            return;
        // first time visible: load the data once
        if (needsLoad && visible) {
            lazyLoad();
            needsLoad = false;
        }
        // Reported on every visible hint, even repeated ones, while lazyLoad ran only once.
        if (visible) {
            onVisibleChanged(true);
            loaded = true;
        } else {
            if (loaded) {
                loaded = false;
                onVisibleChanged(false);
            }
        }
    }

    protected abstract void loadData();

    protected void lazyLoad() {
        loadData();
    }

    protected void onVisibleChanged(boolean visibleToUser) {
    }

    public void showToast(CharSequence text) {
        // Uses the application context of the attached activity, so it needs the fragment to be
        // attached.
        Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsLoad) {
                    lazyLoad();
                    needsLoad = false;
                }
                onVisibleChanged(true);
                loaded = true;
            }
        } else {
            // When a view was already recorded, super receives the first view instead of the new
            // one, because useCachedView is set true in reset.
            view = useCachedView ? rootView : view;
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
