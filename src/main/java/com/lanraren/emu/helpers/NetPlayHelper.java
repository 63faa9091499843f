/*
 * Sets up net play as either client (connect) or host (host) on a background executor. Each path
 * polls emulator setting 54 once a second until it becomes nonzero or the attempt is canceled,
 * then reports the outcome on the main thread. The volatile canceled flag is shared across
 * threads: it is false while an attempt runs and set true by a failure or by disconnect, which
 * ends the polling loop. On success both paths set setting 2 to 1 and refresh the emulator state.
 * On cancel they set setting 53 to 0, the value isConnected reads.
 */
package com.lanraren.emu.helpers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.com.seleuco.mame4droid.res.R;

import com.valranex.app.callback.HostCallback;
import com.valranex.app.callback.JoinCallback;
import com.valranex.app.k.BackgroundExecutor;
import com.valranex.app.k.NetSettings;
import com.valranex.app.k.ThreadUtil;
import com.valranex.app.k.ToastUtil;
import com.lanraren.emu.Emulator;
import com.lanraren.emu.FBAApp;

public class NetPlayHelper {

    /**
     * The same fixed port is used for both hosting and joining.
     */
    public static final int PORT = 55435;

    public static final NetPlayHelper INSTANCE = new NetPlayHelper();
    private HostCallback hostCallback;
    private JoinCallback joinCallback;

    /**
     * Starts true so that the first connect or host is allowed to begin.
     */
    private volatile boolean canceled = true;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps emulator warning ids 201 to 204 onto error toasts; msg is ignored and any other id
     * shows nothing.
     */
    public static void netPlayWarn(String msg, int id) {
        if(201 == id) {
            ToastUtil.instance.showError(R.string.toast_net_disconnect);
        } else if(202 == id) {
            ToastUtil.instance.showError(R.string.toast_net_send_error);
        } else if(203 == id) {
            ToastUtil.instance.showError(R.string.toast_net_bind_error);
        } else if(204 == id) {
            ToastUtil.instance.showError(R.string.toast_net_game_no_found);
        }
    }

    /**
     * While an attempt is in progress, a second connect only shows a toast and returns.
     */
    public void connect(final String address, final JoinCallback callback) {
        if(!canceled) {
            ToastUtil.instance.showLong(R.string.toast_join_net_ing);
            return;
        }

        canceled = false;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Initializes as a client with the address and port in mode 0. A result of -1 is a
                // failure, and the callback gets false on the main thread.
                if(Emulator.netPlayInit(address, PORT, 0) == -1) {
                    canceled = true;
                    ThreadUtil.post(mainHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onJoinResult(false);
                            }
                        }
                    });
                    return;
                }

                // Each poll calls netPlayInit(null, 0, 1) again. A -1 marks the attempt canceled,
                // and the loop exits at the next check, after the one-second sleep.
                while (Emulator.getIntSetting(54) == 0 && !canceled) {
                    try {
                        if(Emulator.netPlayInit(null, 0, 1) == -1) {
                            canceled = true;
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(canceled) {
                    Emulator.setIntSetting(53, 0);
                } else {
                    Emulator.setIntSetting(2, 1);
                }
                // canceled is read again when this runs on the main thread, so a disconnect
                // between the end of the loop and this runnable turns the result into false.
                ThreadUtil.post(mainHandler, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onJoinResult(!canceled);
                        }
                        if(!canceled) {
                            FBAApp.instance.refreshEmulatorState();
                        }
                    }
                });
            }
        });
    }

    public boolean isConnected() {
        return Emulator.getIntSetting(53) == 1;
    }

    /**
     * Setting canceled stops any polling loop within about a second. Any stored host or join
     * callback is told false and cleared, so it is not notified twice.
     */
    public void disconnect() {
        Emulator.setIntSetting(53, 0);
        canceled = true;

        if(hostCallback != null) {
            hostCallback.onHostResult(false);
            hostCallback = null;
        }

        if(joinCallback != null) {
            joinCallback.onJoinResult(false);
            joinCallback = null;
        }

        FBAApp.instance.refreshEmulatorState();
    }

    /**
     * Unlike connect, this does not refuse to start while an attempt is running. The newest
     * callback replaces hostCallback, and posts from older attempts are dropped because their
     * callback no longer equals hostCallback.
     */
    public void host(final HostCallback callback) {
        this.hostCallback = callback;
        canceled = false;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Initializes as host with no address and the fixed port.
                if(Emulator.netPlayInit(null, PORT, 0) == -1) {
                    canceled = true;
                    ThreadUtil.post(mainHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && callback == hostCallback) {
                                hostCallback = null;
                                callback.onHostResult(false);
                            }
                        }
                    });
                    return;
                }

                // With an empty player name, hosting fails after a two-second wait, even though
                // initialization succeeded.
                if(TextUtils.isEmpty(NetSettings.getPlayerName())) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    canceled = true;
                    ThreadUtil.post(mainHandler, new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null && callback == hostCallback) {
                                hostCallback = null;
                                callback.onHostResult(false);
                            }
                        }
                    });
                    return;
                }

                while (Emulator.getIntSetting(54) == 0 && !canceled) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(canceled) {
                    Emulator.setIntSetting(53, 0);
                } else {
                    Emulator.setIntSetting(2, 1);
                }
                ThreadUtil.post(mainHandler, new Runnable() {
                    @Override
                    public void run() {
                        // After a disconnect, hostCallback is already null, so this match fails
                        // and nothing is reported twice. On success the callback is cleared so
                        // that a later disconnect does not report false to it.
                        if(callback != null && callback == hostCallback) {
                            callback.onHostResult(!canceled);
                        }
                        if(!canceled) {
                            hostCallback = null;
                            FBAApp.instance.refreshEmulatorState();
                        }
                    }
                });

            }
        });
    }


}
