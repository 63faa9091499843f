/*
 * Loads the game configuration from the starting intent, makes sure the storage path exists, and
 * shows a screen asking for write access to external storage before starting the game activity.
 * onCreate runs prepareGame and then initRequestView, and subclasses can override either step.
 * Each permission request keeps its work in pendingAction, which onRequestPermissionsResult runs
 * on a grant. The started flag keeps launchGame from opening the game twice.
 */
package com.valranex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.emu.res.R;

import com.valranex.app.config.AppConfig;
import com.valranex.app.k.StorageUtil;
import com.valranex.app.k.ToastUtil;

/**
 * 申请存储权限后启动游戏的Activity
 */
public class RequestPermissionActivity extends Activity {

    /**
     * Work to run once permission is granted; each request replaces it.
     */
    private Runnable pendingAction;
    private static final int REQUEST_STORAGE_CODE = 1023;
    /**
     * Set only after the game activity has been started.
     */
    private boolean started;

    protected Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepareGame may call finish(), but finish only schedules closing, so initRequestView
        // still runs afterwards.
        prepareGame();
        initRequestView();
    }

    /**
     * 做一些游戏配置初始化的工作
     */
    protected void prepareGame() {
        Intent intent = getIntent();
        AppConfig config = EmuApplication.instance.config;
        if (intent == null) {
            finish();
            return;
        }
        EmuApplication.instance.loadIntent(getIntent());

        // With no game URI there is nothing to start, so the activity closes.
        if (config.gameUri == null || TextUtils.isEmpty(config.gameUri.toString())) {
            finish();
            return;
        }

        // An empty path falls back to the external storage root.
        if (TextUtils.isEmpty(config.path)) {
            config.path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        try {
            // A failure to create the directory is only logged, and setup carries on.
            StorageUtil.ensureDirectory(this, config.path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initRequestView() {
        setContentView(R.layout.activity_request_activity);
        findViewById(R.id.activity_request_activity_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        findViewById(R.id.activity_request_activity_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestStoragePermission(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchGame();
                                    }
                                });
                    }
                });

        TextView view = findViewById(R.id.activity_request_activity_title);
        String title = getIntent().getStringExtra("title");
        view.setText(TextUtils.isEmpty(title) ? "这是游戏标题" : title);

        ImageView bitmapView = findViewById(R.id.activity_request_activity_icon);
        byte[] bytes = getIntent().getByteArrayExtra("bitmap");
        if (bytes != null) {
            bitmapView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }

        // Asks at once with a no-op, so the prompt shows on opening; a grant there starts nothing,
        // and the confirm button asks again or runs launchGame directly.
        requestStoragePermission(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void requestStoragePermission(Runnable workRunnable) {
        this.pendingAction = workRunnable;
        // Below API 23 the permission is granted at install, so the work runs right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                workRunnable.run();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_CODE);
            }
        } else {
            workRunnable.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, since just one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingAction != null) {
                pendingAction.run();
            }
        } else {
            ToastUtil.instance.show(R.string.toast_must_grant_permission);
        }
    }

    protected void launchGame() {
        try {
            // Stops a second launch, e.g. when the confirm button is tapped twice.
            if (started) {
                return;
            }
            Intent intent = new Intent(this, EmuApplication.instance.getGameActivity());
            intent.setData(EmuApplication.instance.config.gameUri);
            startActivity(intent);
            started = true;
            finish();
        } catch (Exception e) {

        }
    }
}
