/*
 * Application class that prepares shared state at startup and then screens incoming device byte
 * data. onCreate sets global flags, enables debug logging on debuggable builds, loads hand
 * resources, starts asset copies and stores the default locale. onReceive forwards data to
 * handleFrame only for certain device conditions. handleFrame parses one customer-info frame type
 * and forwards ten-byte frames that start with 0x66. initShotPath creates the media folder and
 * must run before code reads AppContext.mediaDir.
 */
package com.valdelix.macrochip;

import android.os.Environment;

import app.preview.AppContext;
import app.model.AppConfig;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.macrochip.support.AssetCopier;
import com.valdelix.macrochip.support.CommandHelper;
import com.valdelix.macrochip.support.HandResourceLoader;
import com.valdelix.macrochip.mode.CustomerInfo;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.util.Locale;

public class MyApplication extends AppContext {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        AppUtils.init(this);
        ConfigureInfo.CAUGHT_EXCEPTION = false;
        super.onCreate();
        // The static instance is assigned only after super.onCreate(), so getInstance() returns
        // null before this point.
        instance = this;

        ConfigureInfo.checkTcp = false;

        DebugLog.setEnabled(AppUtils.isDebuggable());

        HandResourceLoader.initHandResources(this);

        AssetCopier.copyMusicAsync(this);
        AssetCopier.copyVoiceAssets(this);
        applyLocale();
    }

    @Override
    protected void applyLocale() {
        Locale locale = Locale.getDefault();
        AppConfig.getInstance().setLocale(locale);
    }

    /**
     * The folder is named after the app_name string under the external storage root. For a root R
     * and a name N, mediaDir becomes "R/N/" with a trailing slash, while the SDK receives "R/N"
     * without it.
     */
    public void initShotPath() {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(rootPath, getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdir();
        }
        AppContext.mediaDir = file.getAbsolutePath() + "/";
        FHSDK.setShotPath(FHSDK.handle, file.getAbsolutePath());
    }

    public boolean hasDrone() {
        // A null model and the explicit no_drone value both count as having no drone.
        return droneModel != null && droneModel != DroneEnum.no_drone;
    }

    public static boolean frameSeen = false;

    @Override
    public void handleFrame(byte[] frame) {
        // The base class handles the frame first, and only then does this class inspect the bytes.
        super.handleFrame(frame);
        // 0xFF 0xFE header with type 0x06 carries customer info
        if (frame[0] == (byte) 0xff && frame[1] == (byte) 0xfe) {
            // Needs at least 8 bytes before it reads the type byte at index 3.
            if (frame.length > 7) {
                if (frame[3] == (byte) 0x06) {
                    CustomerInfo.analysis(frame);
                }
            }
        }

        // A byte compared with -1 matches 0xFF. For example, 66 01 … (ten bytes) sets frameSeen
        // and is sent on, while 66 FF … or a nine-byte frame is ignored here.
        if (frame[0] == 0x66 && frame.length == 10 && frame[1] != -1) {
            frameSeen = true;
            CommandHelper.sendShortCommand(commandHelper, frame);
        }
    }


    @Override
    public void onReceive(byte[] data) {
        super.onReceive(data);
        // Any one of the three conditions is enough for the raw data to also go through
        // handleFrame.
        if (PlayInfo.isVGA() || PlayInfo.chipMaker == 0x04 || PlayInfo.deviceId == 0x00000036) {
            handleFrame(data);
        }
    }

    public static boolean isSupportedFirmware() {
        String fVer = PlayInfo.firmwareVer;
        // Returns true only for the UDP_720 device type with one of the three listed firmware
        // strings. A null firmwareVer gives false, because equals is called on the literals.
        return PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720 && ("V2.3.9".equals(fVer) || "V2.4.0".equals(fVer) || "V2.4.1".equals(fVer));
    }

}
