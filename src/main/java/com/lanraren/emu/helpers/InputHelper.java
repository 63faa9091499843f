/*
 * Turns the keys touched in one input pass into a single pad bitmask and sends it to
 * Emulator.sendPadData for pad 0. appendKeyHint ORs each key's bit into code, and also into
 * multiCode for keys whose enum name is in multipleKeys. dispatchCode copies code to baseCode and
 * either sends it once or, on a down action with multiCode set, starts a repeat on a background
 * HandlerThread. That thread flips the multiCode bits over baseCode every 50 ms until baseCode
 * becomes 0, which onTouchEvent does on ACTION_UP or ACTION_CANCEL.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

import com.valranex.app.control2.ControlCountStore;
import com.valranex.app.k.InputDirection;
import com.valranex.app.k.Logger;
import com.lanraren.emu.Emulator;
import com.lanraren.emu.FBAApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InputHelper {

    public static InputHelper INSTANCE = new InputHelper();

    /**
     * Each key is a distinct power of two, so any set of keys combines with OR without overlap.
     */
    private static final int KEY_TOP = 0x01;//1
    private static final int KEY_LEFT = 0x04;//4
    private static final int KEY_BOTTOM = 0x10;//16
    private static final int KEY_RIGHT = 0x40;//64
    private static final int KEY_START = 0x0100;//256
    private static final int KEY_COIN = 0x0200;//512
    private static final int KEY_E = 0x0400;
    private static final int KEY_F = 0x0800;
    private static final int KEY_C = 0x1000;
    private static final int KEY_A = 0x2000;
    private static final int KEY_B = 0x4000;
    private static final int KEY_D = 0x8000;

    private static final int MSG_REPEAT = 12;
    private static final int REPEAT_INTERVAL_MS = 50;

    /**
     * Diagonals map to two bits, so INPUT_LEFT_TOP gives 0x04 | 0x01 = 0x05.
     */
    private static final Map<InputDirection, Integer> keyCodes = new HashMap<>();

    public final static int[] buttonCodes = {KEY_A, KEY_B, KEY_C, KEY_D, KEY_E, KEY_F};

    private int code = 0;
    /**
     * Enum names of keys that pulse instead of being held, compared with direction.name().
     */
    public HashSet<String> multipleKeys = new HashSet<>();

    SpannableStringBuilder hintText = new SpannableStringBuilder();

    private Handler handler;

    /**
     * baseCode is the mask last passed through dispatchCode and multiCode holds the bits to pulse;
     * both are read on the repeat thread, and a baseCode of 0 ends the repeat.
     */
    private volatile int baseCode;
    private volatile int multiCode;

    /**
     * scheduled guards scheduleRepeat against posting twice; toggled records whether the last
     * repeat send had the multiCode bits set.
     */
    private boolean scheduled;
    private boolean toggled;

    static {
        keyCodes.put(InputDirection.INPUT_A, KEY_A);
        keyCodes.put(InputDirection.INPUT_B, KEY_B);
        keyCodes.put(InputDirection.INPUT_C, KEY_C);
        keyCodes.put(InputDirection.INPUT_D, KEY_D);
        keyCodes.put(InputDirection.INPUT_E, KEY_E);
        keyCodes.put(InputDirection.INPUT_F, KEY_F);
        keyCodes.put(InputDirection.INPUT_COIN, KEY_COIN);
        keyCodes.put(InputDirection.INPUT_START, KEY_START);
        keyCodes.put(InputDirection.INPUT_LEFT, KEY_LEFT);
        keyCodes.put(InputDirection.INPUT_TOP, KEY_TOP);
        keyCodes.put(InputDirection.INPUT_RIGHT, KEY_RIGHT);
        keyCodes.put(InputDirection.INPUT_BOTTOM, KEY_BOTTOM);
        keyCodes.put(InputDirection.INPUT_LEFT_TOP, KEY_LEFT | KEY_TOP);
        keyCodes.put(InputDirection.INPUT_RIGHT_TOP, KEY_RIGHT | KEY_TOP);
        keyCodes.put(InputDirection.INPUT_LEFT_BOTTOM, KEY_LEFT | KEY_BOTTOM);
        keyCodes.put(InputDirection.INPUT_RIGHT_BOTTOM, KEY_RIGHT | KEY_BOTTOM);
    }

    private class InputThread extends HandlerThread {

        public InputThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            // The handler is assigned on the input thread once its looper is ready, not in the
            // constructor.
            handler = new Handler(getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                }

                @Override
                public void handleMessage(Message msg) {
                    // Returning without reposting ends the repeat chain, so zeroing baseCode stops
                    // the pulsing at the next tick.
                    if (baseCode == 0) {
                        return;
                    }
                    Logger.log("handleMessage", baseCode, toggled);
                    switch (msg.what) {
                        case MSG_REPEAT:
                            toggleAndSend();
                            // Reposts itself, so the chain runs every 50 ms until baseCode is 0 or
                            // cancelRepeat removes the queued message.
                            handler.sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_INTERVAL_MS);
                            break;

                    }

                }
            };
        }
    }

    private InputHelper() {
        new InputThread("InputHelper").start();
    }

    public void init(Application app) {
        clear();
        refreshMultipleKeys();
    }

    /**
     * Only calls with isPressed false add anything. Directions not listed below fall to the else
     * branch, which asks FBAApp for a key code by enum name and adds nothing when it is 0.
     */
    public void appendKeyHint(InputDirection direction, boolean isPressed) {
        if (isPressed) {
            return;
        }
        Integer keyCode = keyCodes.get(direction);
        if (InputDirection.INPUT_LEFT == direction) {
            hintText.append("方向向左").append(",");
        } else if (InputDirection.INPUT_TOP == direction) {
            hintText.append("方向向上").append(",");
        } else if (InputDirection.INPUT_RIGHT == direction) {
            hintText.append("方向向右").append(",");
        } else if (InputDirection.INPUT_BOTTOM == direction) {
            hintText.append("方向向下").append(",");
        } else if (InputDirection.INPUT_LEFT_TOP == direction) {
            hintText.append("方向左上").append(",");
        } else if (InputDirection.INPUT_RIGHT_TOP == direction) {
            hintText.append("方向右上").append(",");
        } else if (InputDirection.INPUT_LEFT_BOTTOM == direction) {
            hintText.append("方向左下").append(",");
        } else if (InputDirection.INPUT_RIGHT_BOTTOM == direction) {
            hintText.append("方向右下").append(",");
        } else if (InputDirection.INPUT_A == direction) {
            hintText.append("按下A").append(",");
        } else if (InputDirection.INPUT_B == direction) {
            hintText.append("按下B").append(",");
        } else if (InputDirection.INPUT_C == direction) {
            hintText.append("按下C").append(",");
        } else if (InputDirection.INPUT_D == direction) {
            hintText.append("按下D").append(",");
        } else if (InputDirection.INPUT_E == direction) {
            hintText.append("按下E").append(",");
        } else if (InputDirection.INPUT_F == direction) {
            hintText.append("按下F").append(",");
        } else if (InputDirection.INPUT_COIN == direction) {
            // Coin and start exclude each other within one pass: whichever was added first keeps
            // its bit, and the later one returns before touching code or multiCode.
            if ((code & KEY_START) != 0) {
                return;
            }
            hintText.append("投币").append(",");
        } else if (InputDirection.INPUT_START == direction) {
            if ((code & KEY_COIN) != 0) {
                return;
            }
            hintText.append("开始").append(",");
        } else {
            keyCode = FBAApp.instance.getKeyCode(direction.name());
            if (keyCode == 0) {
                return;
            }
            hintText.append(direction.name()).append(",");
        }

        String name = direction.name();
        // Example: LEFT_TOP plus A with A listed gives code 0x2005 and multiCode 0x2000; multiCode
        // is not cleared between passes, only by onTouchEvent.
        if (multipleKeys.contains(name)) {
            multiCode |= keyCode;
        }

        if (keyCode != null) {
            code |= keyCode;
        }
    }

    /**
     * baseCode is refreshed on every call, so a move during a repeat changes what the next tick
     * sends even though only a down action schedules one. Without multiCode the repeat is
     * cancelled and code is sent once. With the example above on ACTION_DOWN and toggled false,
     * the repeat sends 0x2005, then 0x0005 50 ms later, and keeps alternating.
     */
    public void dispatchCode(MotionEvent event) {
        baseCode = code;
        Logger.log("sendAllCode", hintText.toString());
        Logger.log("sendAllCode", baseCode, toggled);
        int action = event.getActionMasked();
        if (multiCode > 0) {
            if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_POINTER_DOWN == action) {
                scheduleRepeat(true, 0);
            }
        } else {
            cancelRepeat();
            toggled = false;
            Emulator.sendPadData(0, code);
        }
        clear();
    }


    private void clear() {
        code = 0;
        hintText.clear();
    }

    /**
     * Replaces the set with the names from ControlCountStore, so keys dropped there stop pulsing
     * on later passes.
     */
    public void refreshMultipleKeys() {
        Set<String> keys = ControlCountStore.instance.getKeys();
        Logger.log("refreshMultipleHint", keys);
        multipleKeys.clear();
        multipleKeys.addAll(keys);
    }

    /**
     * With once true, any queued repeat message is removed before a new one is posted after
     * delayMillis.
     */
    private void scheduleRepeat(boolean once, long delayMillis) {
        if (scheduled) {
            return;
        }
        scheduled = true;
        if (once) {
            cancelRepeat();
        }
        handler.sendEmptyMessageDelayed(MSG_REPEAT, delayMillis);
    }

    /**
     * Sends baseCode with the multiCode bits added when toggled is on and masked out when it is
     * off.
     */
    private void toggleAndSend() {
        toggled = !toggled;
        Logger.log(toggled, baseCode);
        Emulator.sendPadData(0, toggled ? (baseCode | multiCode) : (baseCode & ~multiCode));
    }

    private void cancelRepeat() {
        handler.removeMessages(MSG_REPEAT);
        scheduled = false;
    }

    public void onTouchEvent(MotionEvent event) {
        multiCode = 0;
        // getAction keeps the pointer index for pointer events, so only a plain ACTION_UP or
        // ACTION_CANCEL reaches the else branch.
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
        } else {
            cancelRepeat();
            baseCode = 0;
            toggled = false;
        }
    }

    /**
     * Converts a six-bit button mask to pad bits, 0x20 to A down to 0x01 to F, dropping any other
     * bits. Example: 0x21 gives 0x2000 | 0x0800 = 0x2800.
     */
    public static int mapLegacyCode(int code) {
        int mapped = 0;
        if ((code & 0x20) != 0) mapped |= KEY_A;
        if ((code & 0x10) != 0) mapped |= KEY_B;
        if ((code & 0x08) != 0) mapped |= KEY_C;
        if ((code & 0x04) != 0) mapped |= KEY_D;
        if ((code & 0x02) != 0) mapped |= KEY_E;
        if ((code & 0x01) != 0) mapped |= KEY_F;
        return mapped;
    }
}
