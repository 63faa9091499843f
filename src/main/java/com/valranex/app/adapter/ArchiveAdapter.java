/*
 * Feeds a list of save slots to a list view, one row per ArchiveEntry. Each row shows the save
 * time and screenshot when the slot is saved, and blanks them otherwise. It also shows either the
 * load, save and delete buttons or the create button. Button taps go straight to the
 * ArchiveItemListener along with that row's entry.
 */
package com.valranex.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.app.res.R;

import com.valranex.app.config.ArchiveEntry;
import com.valranex.app.k.TimeUtils;
import com.valranex.app.listener.ArchiveItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 存档位列表：已保存的显示时间和截图，可以读取、覆盖、删除；空的可以新建
 */
public class ArchiveAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The list starts empty, so getCount is 0 before setArchives. setArchives stores the given
     * list itself, not a copy.
     */
    private List<ArchiveEntry> archives = new ArrayList<ArchiveEntry>();
    /**
     * This must be set before any button is tapped, because the click handlers call it without a
     * null check.
     */
    private ArchiveItemListener listener;

    public ArchiveAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setArchives(List<ArchiveEntry> archives) {
        this.archives = archives;
    }

    public void setListener(ArchiveItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return archives.size();
    }

    @Override
    public ArchiveEntry getItem(int position) {
        return archives.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, which is why every view below is reset for each
        // position.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.dlg_archive_item, parent, false);
        final ArchiveEntry entry = getItem(position);
        ImageView image = view.findViewById(R.id.dlg_archive_item_image);
        TextView time = view.findViewById(R.id.dlg_archive_item_time);
        // Both branches set the time and image, so a recycled row never keeps the previous slot's
        // time or screenshot.
        if (entry.saved) {
            time.setText(TimeUtils.formatDateTime(entry.time));
            image.setImageBitmap(BitmapFactory.decodeFile(entry.imageFile.getAbsolutePath()));
        } else {
            time.setText("");
            image.setImageDrawable(null);
        }
        // Load, save and delete share one visibility and create gets the opposite one, so a row
        // shows exactly one group: saved slots get three buttons, empty slots get create.
        int savedVisibility = entry.saved ? View.VISIBLE : View.GONE;
        bind(view, R.id.dlg_archive_item_load, savedVisibility, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoad(entry);
            }
        });
        bind(view, R.id.dlg_archive_item_save, savedVisibility, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSave(entry);
            }
        });
        bind(view, R.id.dlg_archive_item_del, savedVisibility, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(entry);
            }
        });
        bind(view, R.id.dlg_archive_item_create, entry.saved ? View.GONE : View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateArchive(entry);
            }
        });
        return view;
    }

    /**
     * The click listener is replaced on every bind, so a recycled row's buttons act on the current
     * entry. Hidden buttons get a listener too.
     */
    private void bind(View row, int id, int visibility, View.OnClickListener l) {
        View button = row.findViewById(id);
        button.setVisibility(visibility);
        button.setOnClickListener(l);
    }
}
