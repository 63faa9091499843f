/*
 * Dialog for joining a network game by typed IP address. Every edit stores the text in joinAddress
 * and checks it loosely against the device's own subnet prefix, showing a format hint toast on a
 * mismatch. The join button sends the text as typed to joinNetPlay whether or not a hint was
 * shown. Success closes the dialog with a toast, failure shows a toast, and cancelling leaves net
 * play.
 */
package com.valranex.app.dialog.net;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cc.emu.app.R;
import com.valranex.app.EmuApplication;
import com.valranex.app.callback.JoinCallback;
import com.valranex.app.ui.ContentDialog;
import com.valranex.app.k.NetSettings;
import com.valranex.app.k.ToastUtil;
import com.valranex.app.widget.dlg.DlgLayout;

public class JoinNetDialog extends ContentDialog {

	public JoinNetDialog(Context context) {
		super(context);
	}


	@Override
	protected void onCancel() {
		EmuApplication.instance.leaveNetPlay();		
	}


	@Override
	protected int getLayoutId() {
		return R.layout.dlg_net_play_join;
	}

	
	@Override
	protected void bindContent(View contentView) {
		DlgLayout dlgLayout = findViewById(R.id.dlg_net_play_join_layout);
		dlgLayout.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});
		// With FLAG_ALT_FOCUSABLE_IM set the window does not interact with the input method, so
		// clearing it lets the soft keyboard serve the EditText.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		EditText input = findViewById(R.id.dlg_net_play_join_input);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The prefix is built from the low byte upward. For example, 0x0A01A8C0 gives
				// "192.168.1.".
				int ip = NetSettings.getIpAddress(mContext);
				String pre =   ( ip &  0xff) + "."
							 + ((ip >> 8) & 0xff)		+ "."
							 + ((ip >> 16) & 0xff)   +	".";
				String txt = s.toString();
				String[] parts = txt.split("\\.");
				joinAddress = txt;
				// No hint is shown while the text is still a prefix of the local subnet, which
				// includes empty text.
				if (pre.startsWith(txt)) {
					// still typing the local subnet prefix
				}
				else {
					String hint = getResources().getString
										(R.string.toast_input_ip_format, pre);					
					// split drops trailing empty strings, so "10.0.0." counts as three parts and
					// gets the hint.
					if (parts.length < 4) {
						ToastUtil.instance.show(hint);
					}
					else {
						try {
							// Only the last part is checked, and it must be 1 to 254. A non-number
							// throws NumberFormatException and reaches the same hint.
							int lastPart = Integer.parseInt(parts[parts.length - 1]);
							if (lastPart <= 0 || lastPart >= 255) {
								throw new Exception("");
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							ToastUtil.instance.show(hint);
						}
					}
				}
			}
		});
		
		View button = findViewById(R.id.dlg_net_play_join_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the text from the latest edit, whatever the checks above reported.
				EmuApplication.instance.joinNetPlay(joinAddress, new JoinCallback() {
					@Override
					public void onJoinResult(boolean success) {
						if (success) {
							dismiss();
							ToastUtil.instance.show(R.string.toast_join_net_success);
						}
						else {
							ToastUtil.instance.show(R.string.toast_join_net_error);
						}
					}
					
				});
			}
		});
	}

	private String joinAddress;
}
