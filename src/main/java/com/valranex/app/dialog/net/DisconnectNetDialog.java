/*
 * Confirmation dialog that reuses the archive notice layout with a net play disconnect title;
 * confirming leaves net play before the base class handles the click.
 */
package com.valranex.app.dialog.net;

import android.content.Context;
import android.view.View;

import cc.emu.app.R;
import com.valranex.app.EmuApplication;
import com.valranex.app.ui.ArchiveNoticeDialog;

public class DisconnectNetDialog extends ArchiveNoticeDialog {

	public DisconnectNetDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void bindContent(View contentView) {
		super.bindContent(contentView);
		titleView.setText(R.string.toast_net_play_disconnect);
	}

	@Override
	protected void onSureClicked() {
		EmuApplication.instance.leaveNetPlay();	
		super.onSureClicked();
	}
}
