/*
 * Shows the local album as two pager pages, photos at position 0 and videos at position 1, under a
 * tab strip. The edit button flips a Boolean kept in its tag and passes it to SelectionManager.
 * onSelectionChanged(int, boolean) opens or closes a bottom bar whose share, delete and select-all
 * callbacks go to the fragment of the current page. The FTP button, shown only when
 * AppConfig.verbose is set, connects on an io thread and opens RemoteMediaActivity on success.
 * onCreate copies the intent extras into AppConfig.albumPath and returnActivityName and registers
 * with SelectionManager; onDestroy unregisters and disposes the pending connection.
 */
package com.bravetra.activity;

import app.preview.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.album.callback.SelectionListener;
import app.dialog.BottomBarFragment;
import app.album.fragment.AlbumFragment;
import app.album.fragment.VideoFragment;
import app.model.AppConfig;
import app.album.util.AppLog;
import app.album.util.EmptyUtils;
import app.album.util.FtpFileManager;
import app.album.util.SelectionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.bravetra.view.CustomViewPager;
import com.bravetra.view.NavigationTabStrip;
import com.valdelix.macrochip.utronix.fpv.R;

public class MediaActivity extends BaseActivity implements SelectionListener, BottomBarFragment.BottomBarListener {

    private NavigationTabStrip tabStrip;
    private CustomViewPager viewPager;
    private ImageButton editButton;
    private ImageView backButton;
    private ImageButton ftpButton;
    private AlbumFragment photoFragment;
    private VideoFragment videoFragment;
    private BottomBarFragment editDialog;
    /**
     * Fully qualified class name from the "RETURN_ACTIVITY" extra; null when createIntent was
     * given no class.
     */
    private String returnActivityName;
    /**
     * Subscription of the latest FTP connect; disposing it in onDestroy stops the main-thread
     * consumers from running against a destroyed activity.
     */
    private Disposable connection;

    /**
     * mediaPath is stored as "MEDIA_PATH", and onCreate copies it into AppConfig.albumPath.
     * activityClass may be null; in that case back navigation just finishes this activity.
     */
    public static Intent createIntent(Context context, Class<? extends Activity> activityClass, String mediaPath){
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("MEDIA_PATH", mediaPath);
        if(activityClass != null){
            // The class name, not the class, goes into the intent, and onBackPressed turns it back
            // into a class with Class.forName.
            intent.putExtra("RETURN_ACTIVITY", activityClass.getName());
        }
        return intent;
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set to false in initViews before this listener exists, so the
                // unboxing always finds a Boolean; true means edit mode is on.
                boolean selected = !(Boolean) editButton.getTag();
                editButton.setTag(selected);
                // Position 0 is passed as 0 and any other position as 1, together with the flipped
                // state.
                SelectionManager.notifySelection(viewPager.getCurrentItem() == 0 ? 0 : 1, selected);
            }
        });

        ftpButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The button stays disabled until the success or error consumer re-enables it, so
                // repeated taps cannot start parallel connections.
                ftpButton.setEnabled(false);
                //异步。
                connection = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        AppLog.logInfo("开始连接ftp");//不在主线程。
                        // Exactly one value, the login result, is emitted per tap.
                        emitter.onNext(FtpFileManager.connectAndLogin());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                          @Override
                    public void accept(Boolean result) {//在主线程。
                              ftpButton.setEnabled(true);
                              AppLog.logInfoArray("连接结果", result);
                              if (result) {
                                  // 连接成功
                                  startActivity(new Intent(MediaActivity.this, RemoteMediaActivity.class));
                              } else {
                                  Toast.makeText(MediaActivity.this, R.string.ftp_connect_failed, Toast.LENGTH_SHORT).show();
                              }
                          }
                      }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An exception thrown by connectAndLogin arrives here instead of in
                        // accept(Boolean), so the button is re-enabled on this path as well.
                        AppLog.logError(throwable);
                        // 错误处理
                        ftpButton.setEnabled(true);
                        Toast.makeText(MediaActivity.this, R.string.ftp_connect_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void initViews() {
        tabStrip = (NavigationTabStrip) findViewById(R.id.tab_strip);
        // Title order must match pager positions: album title for 0, video title for 1.
        tabStrip.setTitles(new int[] {R.string.tab_album, R.string.tab_video});
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        editButton = (ImageButton) findViewById(R.id.edit_button);
        editButton.setTag(false);
        backButton = (ImageView) findViewById(R.id.back_button);
        ftpButton = (ImageButton) findViewById(R.id.ftp_button);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (AppConfig.verbose) {
            ftpButton.setVisibility(View.VISIBLE);
        } else {
            ftpButton.setVisibility(View.GONE);
        }

        // Fragments are created lazily and then cached in fields. onShare, onDelete and
        // onSelectionChanged(boolean) reach the pages through these fields, which stay null until the pager has
        // instantiated that page; a page the fragment manager restores is taken from there.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        if (photoFragment == null) {
                            photoFragment = new AlbumFragment();
                        }
                        return photoFragment;
                    case 1:
                        if (videoFragment == null) {
                            videoFragment = new VideoFragment();
                        }
                        return videoFragment;
                }
                // Not reached while getCount returns 2.
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the superclass finds the existing fragment in the fragment
                // manager and does not call getItem, so only this assignment fills the fields. For
                // example, after a rotation photoFragment starts null and is set here from the
                // restored page 0.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    photoFragment = (AlbumFragment) fragment;
                } else {
                    videoFragment = (VideoFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Binds the strip to the pager with position 0 selected first.
        tabStrip.setViewPager(viewPager, 0);
    }

    /**
     * Converts dp to pixels with the display density, truncating the fraction; 52 dp at density
     * 2.0 gives 104 px, and at 1.5 gives 78 px.
     */
    public int dpToPx(float valueInDp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    @Override
    public void onShare() {
        if (viewPager.getCurrentItem() == 0) {
            if (photoFragment != null) {
                photoFragment.shareSelected();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.shareSelected();
            }
        }
    }

    @Override
    public void onDelete() {
        if (viewPager.getCurrentItem() == 0) {
            if (photoFragment != null) {
                photoFragment.deleteSelected();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.deleteSelected();
            }
        }
    }

    @Override
    public void onSelectionChanged(int pageIndex, boolean selected) {
        if (selected) {
            if (editDialog == null) {
                editDialog = new BottomBarFragment();
                editDialog.setListener(this);
            }
            editDialog.show(getSupportFragmentManager(), "edit");
            editButton.setImageResource(R.drawable.ic_edit_selected);
            viewPager.setPadding(0, 0, 0, dpToPx(52));
        } else {
            editButton.setImageResource(R.drawable.ic_edit);
            editDialog.dismiss();
            viewPager.setPadding(0, 0, 0, 0);
        }
        // Keeps the tag in step with the state reported here, so the next edit-button tap flips
        // from it.
        editButton.setTag(selected);
        viewPager.setPagingEnabled(!selected);
        tabStrip.setEnabled(!selected);
    }

    @Override
    public void onSelectionChanged(boolean selectedAll) {
        if (viewPager.getCurrentItem() == 0) {
            if (photoFragment != null) {
                photoFragment.selectAll(selectedAll);
            }
        } else {
            if (videoFragment != null) {
                videoFragment.selectAll(selectedAll);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When a return class was given it is started before this activity finishes; if the name
        // cannot be resolved, the stack trace is printed and the activity only finishes.
        if (!EmptyUtils.isEmpty(returnActivityName)) {
            try {
                Class activity = Class.forName(returnActivityName);
                startActivity(new Intent(this, activity));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // AppConfig.albumPath is a shared static that other code reads as the album folder; it
        // becomes null when the extra is missing.
        AppConfig.albumPath = intent.getStringExtra("MEDIA_PATH");
        returnActivityName = intent.getStringExtra("RETURN_ACTIVITY");
        // The locale is applied before setContentView so the layout is inflated with strings for
        // that locale.
        if (AppConfig.locale != null) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = AppConfig.locale;
            resources.updateConfiguration(config, dm);
        }
        setContentView(R.layout.activity_media);
        // initViews must run before setListeners, because the listeners are attached to the view
        // fields it assigns.
        initViews();
        setListeners();
        // Registered only after the views exist, since the selection callbacks use editButton,
        // viewPager and tabStrip.
        SelectionManager.addListener(this);
        AppLog.logInfo("--onCreate--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SelectionManager from calling back into this destroyed activity.
        SelectionManager.removeListener(this);
        if (connection != null) {
            connection.dispose();
        }
    }
}
