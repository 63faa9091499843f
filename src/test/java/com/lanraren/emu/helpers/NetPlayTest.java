/*
 * Runs the net-play host and join flows of a running game against a peer that the test plays
 * itself over loopback on NetPlayHelper.PORT. A link starts with a handshake: the joining side
 * writes its game name with writeUTF, then reads the other side's name back, and the app always
 * answers with "game", its own rom. Outcomes are read from toasts, from the connection and busy
 * flags on EmuApplication and from the emulator shadow's frame counter. These are polled, because
 * the app reports them some time after the socket step that causes them.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraren.emu.MAMEGameActivity;
import com.lanraren.emu.Waits;
import com.valranex.app.EmuApplication;
import com.valranex.app.dialog.net.CreateNetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The test plays the other device, on loopback. */
@RunWith(AndroidRunner.class)
public class NetPlayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MAMEGameActivity game;

    @Before
    public void runGame() throws Exception {
        // Every test starts from a running game; the room and join dialogs are opened from this
        // activity.
        game = Waits.runGame("{\"romName\":\"game\",\"showTime\":1}").get();
    }

    @After
    public void leave() {
        EmuApplication.instance.leaveNetPlay();
        Waits.closeDialogs();
    }

    private void awaitToast(int text) throws Exception {
        final String expected = app.getString(text);
        // Polls rather than checks once, because the toast follows socket work that finishes
        // later.
        Waits.until(expected, () -> ShadowToast.showedToast(expected));
        // Resetting drops the toasts seen so far, so a later await for the same text cannot pass
        // on this one.
        ShadowToast.reset();
    }

    private Dialog shown() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Joins the app's room and says which game it runs. */
    private Socket peerJoins(String gameName) throws Exception {
        // The app opens its server socket asynchronously, so refused connections are retried every
        // 50 ms for up to 5 seconds before the assertion fails.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                Socket socket = new Socket(InetAddress.getLoopbackAddress(), NetPlayHelper.PORT);
                new DataOutputStream(socket.getOutputStream()).writeUTF(gameName);
                // The app replies "game" even when the peer named another game, which
                // aPeerWithAnotherGameIsRefused relies on.
                assertEquals("game", new DataInputStream(socket.getInputStream()).readUTF());
                return socket;
            } catch (java.net.ConnectException e) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void createRoomLinksWhenThePeerJoins() throws Exception {
        game.createNetRoom();
        Dialog create = shown();
        assertTrue(create instanceof CreateNetDialog);
        assertEquals(app.getString(cc.emu.app.R.string.dlg_net_play_create_notice_1),
                ((TextView) create.findViewById(cc.emu.app.R.id.dlg_net_play_create_1)).getText().toString());
        Spanned notice = (Spanned) ((TextView) create.findViewById(cc.emu.app.R.id.dlg_net_play_create_3)).getText();
        assertTrue(notice.toString().endsWith("0.0.0.0"));
        assertEquals(1, notice.getSpans(0, notice.length(), ForegroundColorSpan.class).length);

        Socket peer = peerJoins("game");
        // The success toast, the dialog closing and the connected flag all follow the peer's
        // handshake.
        awaitToast(cc.emu.app.R.string.toast_create_net_success);
        assertFalse(create.isShowing());
        assertTrue(EmuApplication.instance.isNetPlayConnected());
        // The cheat button starts out gone for a game without cheats, so it is made visible before
        // the click.
        game.findViewById(cc.emu.res.R.id.activity_game_cheat).setVisibility(android.view.View.VISIBLE);
        game.findViewById(cc.emu.res.R.id.activity_game_cheat).performClick();
        awaitToast(cc.emu.res.R.string.toast_net_play_not_use_cheat);

        // Closing the peer's socket is enough for the app to notice the loss and drop the link.
        peer.close();
        awaitToast(cc.com.seleuco.mame4droid.res.R.string.toast_net_disconnect);
        assertFalse(EmuApplication.instance.isNetPlayConnected());
    }

    @Test
    public void hostingFailsWhenThePortIsTakenOrThereIsNoPlayerName() throws Exception {
        // Holding the port in the test makes the app's bind fail, so creating the room gives the
        // error toast; the try block frees the port before the next attempt.
        try (ServerSocket taken = new ServerSocket(NetPlayHelper.PORT)) {
            game.createNetRoom();
            awaitToast(cc.emu.app.R.string.toast_create_net_error);
        }
        // With the device model set to empty, hosting fails as well; leaveNetPlay runs first so
        // the second attempt does not start from the first one's state.
        ShadowBuild.setModel("");
        EmuApplication.instance.leaveNetPlay();
        game.createNetRoom();
        awaitToast(cc.emu.app.R.string.toast_create_net_error);
    }

    @Test
    public void aPeerWithAnotherGameIsRefused() throws Exception {
        game.createNetRoom();
        // The peer names another game; the app still sends back "game" and then refuses the link.
        peerJoins("kof97");
        awaitToast(cc.com.seleuco.mame4droid.res.R.string.toast_net_game_no_found);
        assertFalse(EmuApplication.instance.isNetPlayConnected());
    }

    /** Clicks the dialog's cancel, the last view of its DlgLayout. */
    private void cancel(Dialog dialog, int layoutId) {
        LinearLayout layout = dialog.findViewById(layoutId);
        layout.getChildAt(layout.getChildCount() - 1).performClick();
    }

    private void assertClosedAndRunning(Dialog dialog) throws Exception {
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(EmuApplication.instance.isBusy());
        // The frame is read before waiting, so the check needs more than 5 new frames, which
        // proves the emulator runs again after the dialog.
        long frame = ShadowEmulator.frame;
        Waits.until("the game to run", () -> ShadowEmulator.frame > frame + 5);
    }

    @Test
    public void cancellingTheRoomOrDisconnectingLeavesNetPlay() throws Exception {
        game.createNetRoom();
        Socket peer = peerJoins("game");
        awaitToast(cc.emu.app.R.string.toast_create_net_success);
        // disconnectNet only opens a confirm dialog; the link drops when its sure button is
        // clicked.
        game.disconnectNet();
        Dialog disconnect = shown();
        disconnect.findViewById(cc.app.res.R.id.dlg_archive_notice_sure).performClick();
        assertFalse(EmuApplication.instance.isNetPlayConnected());
        // The timeout bounds the read: readAllBytes returns only when the app closes its end, and
        // throws if that takes longer than 5 seconds.
        peer.setSoTimeout(5000);
        peer.getInputStream().readAllBytes(); // the pad frames sent before the link closed, then the end
        assertClosedAndRunning(disconnect);
        // Leaving by choice shows no create-error toast, unlike cancelling an empty room below.
        assertFalse(ShadowToast.showedToast(app.getString(cc.emu.app.R.string.toast_create_net_error)));

        game.createNetRoom();
        Dialog create = shown();
        // Cancelling a room that no peer joined reports the create error.
        cancel(create, cc.emu.app.R.id.dlg_net_play_create_layout);
        awaitToast(cc.emu.app.R.string.toast_create_net_error);
        assertClosedAndRunning(create);

        game.joinNetRoom();
        Dialog join = shown();
        // Cancelling the join dialog is only checked for closing and resuming; no toast is
        // awaited.
        cancel(join, cc.emu.app.R.id.dlg_net_play_join_layout);
        assertClosedAndRunning(join);
    }

    private Dialog join(String address) {
        game.joinNetRoom();
        Dialog join = shown();
        ((EditText) join.findViewById(cc.emu.app.R.id.dlg_net_play_join_input)).setText(address);
        // Callers wait for a toast after this, since the result of the join arrives later.
        join.findViewById(cc.emu.app.R.id.dlg_net_play_join_btn).performClick();
        return join;
    }

    @Test
    public void joinLinksToTheTypedAddress() throws Exception {
        // Here the test is the host: it binds the port before joining so the app's connect finds a
        // listener, and the app sends its name first.
        try (ServerSocket room = new ServerSocket()) {
            room.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), NetPlayHelper.PORT));
            Dialog join = join(InetAddress.getLoopbackAddress().getHostAddress());
            Socket host = room.accept();
            assertEquals("game", new DataInputStream(host.getInputStream()).readUTF());
            new DataOutputStream(host.getOutputStream()).writeUTF("game");
            awaitToast(cc.emu.app.R.string.toast_join_net_success);
            assertFalse(join.isShowing());
            assertTrue(EmuApplication.instance.isNetPlayConnected());

            // A second join while already linked is answered with the toast_join_net_ing message.
            join("abc");
            awaitToast(cc.emu.app.R.string.toast_join_net_ing);
            host.close();
        }
    }

    @Test
    public void joinFailsWithNobodyThereOrNoAddress() throws Exception {
        // Nothing listens on the port, so the connect is refused and the join error shows.
        join(InetAddress.getLoopbackAddress().getHostAddress());
        awaitToast(cc.emu.app.R.string.toast_join_net_error);

        game.joinNetRoom();
        // Clicking join with the address field left empty gives the same error.
        shown().findViewById(cc.emu.app.R.id.dlg_net_play_join_btn).performClick();
        awaitToast(cc.emu.app.R.string.toast_join_net_error);
    }

    @Test
    public void addressFieldHintsTheLocalFormat() throws Exception {
        game.joinNetRoom();
        ((EditText) shown().findViewById(cc.emu.app.R.id.dlg_net_play_join_input)).setText("abc");
        // The expected hint is the format message filled with "0.0.0."; it appears after text that
        // is not an address is typed.
        String hint = app.getString(cc.emu.app.R.string.toast_input_ip_format, "0.0.0.");
        Waits.until("the hint", () -> ShadowToast.showedToast(hint));
    }
}
