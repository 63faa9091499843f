/*
 * Once setListCount gives a positive count, measures with an AT_MOST height as large as a
 * MeasureSpec holds. That lets ListView measure every row and take their full height rather than
 * scroll. With a count of zero it measures as given.
 */
package com.valranex.app.widget.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 对话框里的存档列表，高度跟随存档位的个数
 */
public class DlgArchiveListView extends ListView {

    private int listCount;

    public DlgArchiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListCount(int count) {
        listCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listCount > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
