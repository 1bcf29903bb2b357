/*
 * Entry screen that routes taps and runs a repeating Handler loop. Start shows a toast, requests
 * media permissions on API 33 and later or storage permissions below that, and on grant prepares
 * the media folder before opening ControlActivity. Help opens the help pages, and five quick taps
 * on the version text open the log list. The Handler refreshes the version text every 500 ms. Once
 * a country code is known, it requests location permission once and, if granted, registers a
 * country listener whose updates are pushed to the application. onDestroy empties the Handler's
 * queue to stop the loop.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.preview.AppContext;
import app.preview.BaseActivity;

import com.fh.lib.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.utronix.fpv.R;

import geo.location.CountryLocationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private long lastClickTime;
    private int clickCount;
    private TextView versionText;
    private boolean locationRequestPending = true;

    @Override
    @SuppressLint("CheckResult")
    public void onClick(View view) {
        if (view.getId() == R.id.button_start) {

            // Shown on every Start tap, before the permission request begins.
            Toast.makeText(this,"无法使用",Toast.LENGTH_LONG).show();

            // TIRAMISU is API 33. From there on the request uses the three media read permissions,
            // and below it the request uses the two external storage permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                new RxPermissions(this)
                        .request(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                // With a multi-permission request, RxPermissions emits true only
                                // if every permission is granted. initShotPath runs before
                                // navigation so that mediaDir is set when ControlActivity starts.
                                if (granted) {
                                    MyApplication.getInstance().initShotPath();
                                    navigateTo(ControlActivity.class);
                                } else {
                                    Toast.makeText(WelcomeActivity.this, "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // An error in the permission stream is logged and reported with
                                // the same toast as a denial.
                                DebugLog.error(throwable);
                                Toast.makeText(WelcomeActivity.this, "Error! Please open permissions", Toast.LENGTH_LONG).show();
                            }
                        });
            } else
                {
                new RxPermissions(this)
                        .request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    MyApplication.getInstance().initShotPath();
                                    navigateTo(ControlActivity.class);
                                } else {
                                    Toast.makeText(WelcomeActivity.this, "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                DebugLog.error(throwable);
                                Toast.makeText(WelcomeActivity.this, "Error! Please open permissions", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        } else if (view.getId() == R.id.button_help) {
            this.navigateTo(HelpImagePageActivity.class);
        } else if (view.getId() == R.id.version_tv) {
            // Five quick taps on the version text open the log list
            long now = System.currentTimeMillis();
            // A tap counts only if it comes within 500 ms of the previous one. For taps at 0, 300,
            // 600, 900 and 1200 ms the count goes 1 to 5, the log list opens and the count resets
            // to 0. A 600 ms gap restarts the count at 1.
            if (now - lastClickTime < 500) {
                clickCount++;
                if (clickCount >= 5) {
                    clickCount = 0;
                    navigateTo(LogListActivity.class);
                }
            } else {
                clickCount = 1;
            }
            // Updated on every tap, so each gap is measured from the tap just before it, not from
            // the first tap.
            lastClickTime = now;
        }
    }

    /**
     * The field initializer runs while the activity is constructed, so messages are handled on the
     * main thread. This lets the cases touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1701:
                    if (versionText != null) {
                        // The app version is the literal 1.0.6. setText replaces the whole text on
                        // each pass, so the firmware line is appended at most once per refresh.
                        versionText.setText("app ver: " + "1.0.6");
                        String firmwareVer = PlayInfo.firmwareVer;
                        if (firmwareVer != null && !firmwareVer.isEmpty()) {
                            versionText.append("\nfirmware ver: " + PlayInfo.firmwareVer);
                        }

                        String country = AppContext.countryCode;
                        // The flag lets message 458 be sent at most once per activity instance,
                        // even though this check runs every 500 ms.
                        if (country != null && !country.isEmpty() && locationRequestPending) {
                            locationRequestPending = false;
                            handler.sendEmptyMessage(458);
                            DebugLog.info(AppContext.countryCode);
                        }
                    }
                    // Rescheduled on every pass until onDestroy removes it.
                    handler.sendEmptyMessageDelayed(1701, 500);
                    break;
                case 458:
                    // Asks for fine and coarse location together. Only a full grant moves on to
                    // message 459.
                    new RxPermissions(WelcomeActivity.this)
                            .request(
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                    , Manifest.permission.ACCESS_COARSE_LOCATION)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        handler.sendEmptyMessage(459);
                                    } else {
                                        showToast("错误! 请开启权限");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    DebugLog.error(throwable);
                                    showToast("错误! 请开启权限");
                                }
                            });
                    break;
                case 459:
                    try {
                        // The listener starts from the current country code. A SecurityException
                        // thrown while it is set up is caught and printed, so the Handler keeps
                        // running.
                        new CountryLocationListener(getApplicationContext(), AppContext.countryCode).setListener(new CountryLocationListener.CountryChangeListener() {
                            @Override
                            public void onCountryChanged(final String code) {
                                // Each country change starts a thread that stores the code four
                                // times (i = 3 down to 0), with one-second pauses, for about four
                                // seconds in total.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        for (int i = 3; i >= 0; i--) {
                                            DebugLog.info(code);
                                            MyApplication.getInstance().setCountryCode(code);
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();

                            }
                        });
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        setContentView(R.layout.activity_welcome);
        versionText = (TextView) findViewById(R.id.version_tv);

        findViewById(R.id.button_start).setOnClickListener(this);
        findViewById(R.id.button_help).setOnClickListener(this);
        versionText.setOnClickListener(this);

        // The first refresh comes after 200 ms, and the 1701 case then reschedules itself.
        handler.sendEmptyMessageDelayed(1701, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes all pending messages, which ends the 1701 loop and any queued 458
        // or 459.
        handler.removeCallbacksAndMessages(null);
    }

}
