/*
 * Dialog for hosting a network game. It starts hosting as soon as its content is bound and shows
 * notices, one of which ends with the device's local IP in red. If hosting succeeds, the dialog
 * closes with a toast. If it fails, a toast is shown and the dialog stays open. Cancelling calls
 * leaveNetPlay.
 */
package com.valranex.app.dialog.net;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cc.emu.app.R;
import com.valranex.app.EmuApplication;
import com.valranex.app.callback.HostCallback;
import com.valranex.app.ui.ContentDialog;
import com.valranex.app.k.AnimatorUtil;
import com.valranex.app.k.NetSettings;
import com.valranex.app.k.ToastUtil;
import com.valranex.app.widget.dlg.DlgLayout;

public class CreateNetDialog extends ContentDialog {
	 public CreateNetDialog(Context context) {
		 super(context);
	 }

	@Override
	protected void onCancel() {
		// Ends the net play session that bindContent started hosting.
		EmuApplication.instance.leaveNetPlay();		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dlg_net_play_create;
	}
	

	@Override
	protected void bindContent(View contentView) {
		DlgLayout dlgLayout = findViewById(R.id.dlg_net_play_create_layout);
		dlgLayout.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});

		TextView notice_1 = findViewById(R.id.dlg_net_play_create_1);
		notice_1.setText(getResources().getString(R.string.dlg_net_play_create_notice_1));

		TextView notice_3 = findViewById(R.id.dlg_net_play_create_3);
		SpannableStringBuilder style = new SpannableStringBuilder();
		String notice_3_pre = getResources().getString(R.string.dlg_net_play_create_notice_3);
		style.append(notice_3_pre);
		// start and end bracket only the appended IP, so only the address is coloured red.
		int start = style.length();
		String ip = NetSettings.getLocalIp();
		// An empty or null address is replaced by an empty string, which leaves the highlighted
		// range empty.
		if (TextUtils.isEmpty(ip)) ip = "";
		style.append(ip);
		int end = style.length();
		ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_red));
		AnimatorUtil.setSpan(style, span, start, end);
		notice_3.setText(style);

		// Hosting starts while the dialog is being built, so the dialog stays open until the
		// callback reports success.
		EmuApplication.instance.hostNetPlay(new HostCallback() {
			@Override
			public void onHostResult(boolean success) {
				if (success) {
					dismiss();
					ToastUtil.instance.show(R.string.toast_create_net_success);
				}
				else {
					ToastUtil.instance.show(R.string.toast_create_net_error);					
				}
			}
		});
		
	}
}
