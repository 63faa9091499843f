/*
 * Base for the app's dialogs. onCreate is final and runs a fixed sequence: getLayoutId, inflating
 * that layout, setContentView, bindContent and then afterCreate, so subclasses fill in only those
 * hooks. show does nothing for a finishing context and moves itself to the main thread when called
 * from elsewhere. dismiss reports each close to DialogManager. The with... methods and showFluent
 * return this for chaining.
 */
package com.valranex.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.valranex.app.k.AnimatorUtil;
import com.valranex.app.util.DialogManager;
import com.valranex.app.k.ThreadUtil;

public abstract class BaseDialog extends AlertDialog {

    protected BaseDialog dialog;
    protected View contentView;
    protected LayoutInflater inflater;
    protected Context mContext;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Only this constructor sets inflater; the protected theme constructor leaves it null, so
     * subclasses that use inflater need to come through this one.
     */
    public BaseDialog(Context context) {
        this(context, THEME_TRADITIONAL);
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public BaseDialog withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public BaseDialog withDismissListener(OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public Context getThemedContext() {
        return AnimatorUtil.resolveContext(mContext);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = this;
        // bindContent can find views only after setContentView, so this order must hold;
        // afterCreate runs last, when all views are bound.
        int layoutId = getLayoutId();
        contentView = AnimatorUtil.inflate(getContext(), layoutId);
        setContentView(contentView);
        bindContent(contentView);
        afterCreate();
    }

    public static void dismissSafely(BaseDialog dialog){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    protected abstract int getLayoutId();

    protected void afterCreate() {
    }

    public BaseDialog showFluent(){
        show();
        return this;
    }

    protected abstract void bindContent(View contentView);

    public String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    @Override
    public void dismiss() {
        // Every dismissal, including through dismissSafely and subclasses calling dismiss, reaches
        // DialogManager.onDialogDismissed after the window closes.
        super.dismiss();
        DialogManager.getInstance().onDialogDismissed(this);
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    @Override
    public void show() {
        if (AnimatorUtil.isFinishing(mContext)) return;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            super.show();
        } else
            // not on the main thread: post the actual show to the main handler
            ThreadUtil.post(mainHandler, new Runnable() {
                @Override
                public void run() {
                    BaseDialog.super.show();
                }
            });
    }
}
