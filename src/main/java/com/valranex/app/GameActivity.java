/*
 * Hosts the running game screen: a touch control view plus floating menu, cheat, hide and show
 * buttons, each of which does nothing while the application reports itself busy. Every menu,
 * dialog and action it opens is posted as an object to the shared EventBus, not shown directly,
 * and selection listeners on those objects route choices back into methods here. The activity
 * registers with ControlKeyStore on create and unregisters on destroy, rebuilding the custom
 * control buttons whenever a stored key preference changes. Pause and resume are passed on to the
 * emulator, and a start from the launcher fills in its own intent data, configuration and menu
 * list.
 */
package com.valranex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import cc.emu.res.R;

import com.valranex.app.config.MenuItem;
import com.valranex.app.control2.ControlKeyStore;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.ui.BackAction;
import com.valranex.app.ui.CheatAction;
import com.valranex.app.ui.MenuDialog;
import com.valranex.app.ui.archive.ArchiveDialog;
import com.valranex.app.ui.keycombo.KeyComboDialog;
import com.valranex.app.ui.keycombo.KeyMulHintDialog;
import com.valranex.app.ui.keycombo.KeySetMenu;
import com.valranex.app.ui.keycombo.KeySetResetAction;
import com.valranex.app.dialog.net.CreateNetDialog;
import com.valranex.app.dialog.net.DisconnectNetDialog;
import com.valranex.app.dialog.net.JoinNetDialog;
import com.valranex.app.dialog.net.NetMenuDialog;
import com.valranex.app.listener.KeySetListener;
import com.valranex.app.listener.MenuListener;
import com.valranex.app.listener.NetMenuListener;
import com.valranex.app.k.EventBus;
import com.valranex.app.k.ThreadUtil;
import com.valranex.app.k.ToastUtil;
import com.valranex.app.widget.control.TouchControlView;

import java.io.File;

public class GameActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected Context mContext;

    private TouchControlView controlView;
    protected RelativeLayout gameLayout;
    private View menuButton;
    private View cheatButton;
    private View hideButton;
    private View showButton;

    /**
     * Created along with the activity, so it is bound to the thread that builds it; refreshControl
     * posts its delayed redraw through it.
     */
    protected Handler mHandler = new Handler();
    // 是否是从桌面打开的
    private boolean launchedFromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // A launcher start (ACTION_MAIN) brings no game data, so the intent gets a file URI under
        // the app's files directory and a JSON "name" extra before loadIntent reads it; loadIntent
        // must run after both are set.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            launchedFromMain = true;
            // 重置Intent数据，来测试配置文件
            getIntent().setData(Uri.fromFile(new File(getFilesDir(), "test.xml")));
            // 测试用的游戏配置
            getIntent().putExtra("name",
                    "{\"romName\":\"mslugx\",\"showTime\":10,\"combo\":[{\"key\":\"X\",\"value\":48}],\"intro\":\"X为AB组合键，跳跃扫射；Y为BC组合，跳跃投炸弹\"}");
            EmuApplication.instance.loadIntent(getIntent());

            // 初始化菜单
            ControlLocation.instance.setEditing(true);
            EmuApplication.instance.setDebugMode(true);
            // Cleared first so that a second creation does not append another copy of the five
            // entries added below, in this order.
            EmuApplication.instance.menuItems.clear();
            EmuApplication.instance.menuItems.add(new MenuItem(getString(R.string.dlg_main_archive), MenuItem.MenuAction.ARCHIVE));
            EmuApplication.instance.menuItems.add(new MenuItem(getString(R.string.dlg_main_net_play), MenuItem.MenuAction.NET));
            EmuApplication.instance.menuItems.add(new MenuItem(getString(R.string.dlg_main_key_set), MenuItem.MenuAction.KEY_SET));
            EmuApplication.instance.menuItems.add(new MenuItem(getString(R.string.dlg_main_help), MenuItem.MenuAction.HELP));
            EmuApplication.instance.menuItems.add(new MenuItem(getString(R.string.dlg_main_exists), MenuItem.MenuAction.LOGOUT));
        }

        setContentView(R.layout.activity_game);
        // Stays registered until onDestroy; until then any preference change in ControlKeyStore
        // reaches onSharedPreferenceChanged.
        ControlKeyStore.instance.registerOnSharedPreferenceChangeListener(this);

        controlView = findViewById(R.id.activity_game_control);
        gameLayout = findViewById(R.id.activity_game_layout);

        menuButton = findViewById(R.id.activity_game_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are dropped while the application is busy; the same guard sits on
                        // all four buttons.
                        if (EmuApplication.instance.isBusy()) {
                            return;
                        }
                        openMenu();
                    }
                });

        hideButton = findViewById(R.id.activity_game_hide);
        hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmuApplication.instance.isBusy()) {
                            return;
                        }
                        setButtonsVisible(false);
                    }
                });
        showButton = findViewById(R.id.activity_game_show);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmuApplication.instance.isBusy()) {
                    return;
                }
                setButtonsVisible(true);
            }
        });

        cheatButton = findViewById(R.id.activity_game_cheat);
        cheatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmuApplication.instance.isBusy()) {
                            return;
                        }
                        openCheat();
                    }
                });

        // Start in the shown state: menu and hide visible, show gone, cheat only when cheats are
        // enabled.
        setButtonsVisible(true);
    }

    /**
     * 打开主菜单
     */
    protected void openMenu() {

        // Outside a launcher start the menu needs a running emulator; otherwise only a toast
        // asking to load the game appears.
        if (!EmuApplication.instance.isEmulatorRunning() && !launchedFromMain) {
            ToastUtil.instance.show(R.string.toast_load_game);
            return;
        }

        // The dialog is posted rather than shown here; its listener maps each MenuAction to a
        // method below, and LOGOUT goes through onBackPressed so it takes the same BackAction path
        // as the back key.
        EventBus.getInstance().post(new MenuDialog(mContext).setListener(new MenuListener() {
                    @Override
                    public void onMenuItemSelected(Context context, MenuItem menuItem) {
                        switch (menuItem.action) {
                            case ARCHIVE:
                                openArchive();
                                break;
                            case NET:
                                openNetPlay();
                                break;
                            case KEY_SET:
                                openKeySet();
                                break;
                            case HELP:
                                openHelp();
                                break;
                            case LOGOUT:
                                onBackPressed();
                                break;
                        }
                    }
                }));
    }

    /**
     * 打开存档对话框
     */
    protected void openArchive() {
        EventBus.getInstance().post(new ArchiveDialog(mContext));
    }

    /**
     * 打开联机对话框
     */
    protected void openNetPlay() {
        EventBus.getInstance().post(new NetMenuDialog(mContext).setListener(new NetMenuListener() {
            @Override
            public void onNetItemSelected(Context context, MenuItem menuItem) {
                switch (menuItem.action) {
                    case NET_CREATE:
                        createNetRoom();
                        break;
                    case NET_JOIN:
                        joinNetRoom();
                        break;
                    case NET_DISCONNECT:
                        disconnectNet();
                        break;
                }
            }
        }));
    }

    /**
     * 创建互联网房间
     */
    public void createNetRoom() {
        EventBus.getInstance().post(new CreateNetDialog(mContext));
    }

    /**
     * 加入互联网房间
     */
    public void joinNetRoom() {
        EventBus.getInstance().post(new JoinNetDialog(mContext));
    }


    /**
     * 断开互联网连接
     */
    public void disconnectNet() {
        EventBus.getInstance().post(new DisconnectNetDialog(mContext));
    }

    /**
     * 打开键盘设置对话框
     */
    public void openKeySet() {
        // Each key setting choice either changes control state here and rebuilds the custom
        // buttons, or posts a further dialog.
        EventBus.getInstance().post(new KeySetMenu(mContext).setListener(new KeySetListener() {
            @Override
            public void onKeySetItemSelected(Context context, MenuItem menuItem) {
                switch (menuItem.action) {
                    case KEY_SET_SIZE:
                        ControlLocation.instance.setEditing(true);
                        controlView.rebuildCustomButtons();
                        break;
                    case KEY_SET_COMBO:
                        EventBus.getInstance().post(new KeyComboDialog(mContext));
                        break;
                    case KEY_SET_MUL_HIT:
                        EventBus.getInstance().post(new KeyMulHintDialog(mContext));
                        break;
                    case KEY_SET_RESET:
                        // The reset action is subclassed so that, after its own confirm handling
                        // has run, ControlLocation.exitAll is called and the custom buttons are
                        // rebuilt.
                        EventBus.getInstance().post(new KeySetResetAction(mContext){
                            @Override
                            protected void onSureClicked() {
                                super.onSureClicked();
                                ControlLocation.instance.exitAll();
                                controlView.rebuildCustomButtons();
                            }
                        });
                        break;
                }
            }
        }));
    }

    protected void openCheat() {
        // Cheats need a running emulator and are refused during net play; each refusal shows its
        // own toast.
        if (EmuApplication.instance.isEmulatorRunning()) {
            if (EmuApplication.instance.isNetPlayConnected()) {
                ToastUtil.instance.show(R.string.toast_net_play_not_use_cheat);
            } else {
                EventBus.getInstance().post(new CheatAction(mContext));
            }
        } else {
            ToastUtil.instance.show(R.string.toast_load_game);
        }
    }

    private void openHelp() {
        // prepareHelp runs before helpUrl is read, and a launcher start then replaces that URL
        // with a fixed one.
        EmuApplication.instance.prepareHelp();
        if (launchedFromMain) {
            EmuApplication.instance.config.helpUrl = "http://test-api.example/api/v3/forum/subjectDetail/12376";
        }
        WebViewActivity.start(this, EmuApplication.instance.config.helpUrl);
    }

    /**
     * Show and hide are always opposite, so exactly one of them is visible; e.g. visible=false
     * hides menu, cheat and hide and leaves only show. Cheat needs both isCheatEnabled and
     * visible.
     */
    public void setButtonsVisible(boolean visible) {
        menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        cheatButton.setVisibility(EmuApplication.instance.isCheatEnabled() && visible ?
                View.VISIBLE : View.GONE);
        hideButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        showButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emulation stops whenever the activity leaves the foreground and resumes in onResume.
        EmuApplication.instance.pauseEmulation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EmuApplication.instance.resumeEmulation();
    }

    /**
     * The default finish is replaced: back only posts a BackAction, and the activity is not
     * finished here.
     */
    @Override
    public void onBackPressed() {
        EventBus.getInstance().post(new BackAction(mContext));
    }

    public void refreshControl() {
        // Calls made before controlView has been found are ignored; otherwise the redraw is
        // delayed by 1000 ms through mHandler.
        if (controlView != null) {
            ThreadUtil.post(mHandler, new Runnable() {
                @Override
                public void run() {
                    controlView.invalidate();
                }
            }, 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControlKeyStore.instance.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change, whatever the key, leads to a rebuild of the custom buttons.
        controlView.rebuildCustomButtons();
    }

}
