/*
 * Lists save archives from the application and lets the user load, save, delete or create one. The
 * constructor fills the adapter from EmuApplication's entries. bindContent may show a help banner
 * that links to the configured archive page, then wires the list and its item listener, then calls
 * refresh. Load, save and delete close this dialog and open an ArchiveActionDialog through
 * DialogManager to confirm the action. Create goes straight to the application with no
 * confirmation.
 */
package com.valranex.app.ui.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cc.app.res.R;

import com.valranex.app.EmuApplication;
import com.valranex.app.WebViewActivity;
import com.valranex.app.adapter.ArchiveAdapter;
import com.valranex.app.config.ArchiveAction;
import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.listener.ArchiveItemListener;
import com.valranex.app.k.AnimatorUtil;
import com.valranex.app.k.Dimens;
import com.valranex.app.util.DialogManager;
import com.valranex.app.k.ThreadUtil;
import com.valranex.app.ui.ContentDialog;
import com.valranex.app.widget.dlg.DlgArchiveListView;

public class ArchiveDialog extends ContentDialog {

    /**
     * Preference flag for the help banner. It is absent until the user taps ignore, so reading it
     * with a default of true shows the banner the first time.
     */
    private static final String HELP_PREF_KEY = "archive_help";
    private ArchiveAdapter adapter;
    private DlgArchiveListView archiveList;
    private SharedPreferences prefs;

    public ArchiveDialog(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        adapter = new ArchiveAdapter(context);
        adapter.setArchives(EmuApplication.instance.getArchiveEntries());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_arhive;
    }

    @Override
    protected void bindContent(View contentView) {
        final String url = EmuApplication.instance.config.archiveUrl;
        final View layout = contentView.findViewById(R.id.dlg_archive_helper_layout);
        // The banner is hidden when no archive URL is configured or when the user turned it off
        // earlier.
        if (TextUtils.isEmpty(url) || !prefs.getBoolean(HELP_PREF_KEY, true)) {
            layout.setVisibility(View.GONE);
        } else {
            TextView helper = contentView.findViewById(R.id.dlg_archive_helper);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getResources().getString(R.string.dlg_archive_about));
            // start and end enclose only the second string, so just that part is colored red.
            int start = builder.length();
            builder.append(getResources().getString(R.string.dlg_archive_about_2));
            int end = builder.length();
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_red));
            AnimatorUtil.setSpan(builder, span, start, end);
            helper.setText(builder);
            helper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.start(mContext, url);
                }
            });
            contentView.findViewById(R.id.dlg_archive_helper_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout.setVisibility(View.GONE);
                    // Hiding the view affects only this dialog; storing false keeps later dialogs
                    // from showing the banner.
                    prefs.edit().putBoolean(HELP_PREF_KEY, false).apply();
                }
            });
        }
        archiveList = findViewById(R.id.dlg_archive_list);
        archiveList.setDivider(getResources().getDrawable(R.color.color_transparent));
        archiveList.setDividerHeight(Dimens.instance.dp(10.0F));
        archiveList.setAdapter(adapter);
        adapter.setListener(new ArchiveItemListener() {
            @Override
            public void onLoad(ArchiveEntry entry) {
                // Each handler dismisses this list first, so it is closed before the confirmation
                // dialog opens.
                dismiss();
                performAction(entry, ArchiveAction.LOAD);
            }

            @Override
            public void onSave(ArchiveEntry entry) {
                dismiss();
                performAction(entry, ArchiveAction.SAVE);
            }

            @Override
            public void onDelete(ArchiveEntry entry) {
                dismiss();
                performAction(entry, ArchiveAction.DEL);
            }

            @Override
            public void onCreateArchive(ArchiveEntry entry) {
                // Creating skips the confirmation dialog and calls the application directly.
                dismiss();
                EmuApplication.instance.performArchiveAction(entry, ArchiveAction.CREATE, null);
            }
        });
        refresh();
    }

    public void performAction(ArchiveEntry entry, ArchiveAction action) {
        DialogManager.getInstance().showDialog(new ArchiveActionDialog(mContext).
                setArchive(entry).setAction(action));
    }

    /**
     * Posts the update to the main handler so the list views are changed on the main thread. It
     * uses only the adapter's current count and data. The list is hidden when the count is zero
     * and shown otherwise.
     */
    public void refresh() {
        ThreadUtil.post(mainHandler, new Runnable() {
            @Override
            public void run() {
                archiveList.setListCount(adapter.getCount());
                adapter.notifyDataSetChanged();
                if (adapter.getCount() <= 0) {
                    archiveList.setVisibility(View.GONE);
                } else
                    archiveList.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
