/*
 * Shows a dialog that announces an app update, with its text taken from the update entity stored
 * in AppPreferences. onActivityCreated binds the view and loads the entity. The download button
 * either installs an APK already sitting at the entity's local path, or starts VersionUpdateServie
 * with the entity to fetch it. Both buttons dismiss the dialog.
 */
package com.soltedex.dogblood.module.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.base.util.ToastHelper;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.ApkInstaller;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.Entity.Update_Attribute_Entity;
import com.soltedex.dogblood.module.version.VersionUpdateServie;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

public class Dialog_Update extends DialogFragment {

    @ViewInject(R.id.appdialog_content)
    private TextView contentView;

    public static Dialog_Update newInstance() {
        return new Dialog_Update();
    }
    private Context context;
    /**
     * Loaded in onActivityCreated. It stays null when no update is stored, and then the download
     * button only dismisses the dialog.
     */
    private Update_Attribute_Entity updateEntity;
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.RewardDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        L.d("onCreateDialog");
        context=getContext();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.layout_download_app_version_dialog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.inject(this, getView());
        updateEntity = AppPreferences.getInstance(context).getUpdateEntity();
        if (updateEntity != null) {
            // Trimmed so leading or trailing whitespace in the stored text does not pad the dialog
            // body.
            contentView.setText(updateEntity.UpdateContent.trim());
        }
    }

    /**
     * xUtils routes clicks on both buttons here once ViewUtils.inject has bound this fragment to
     * its view.
     */
    @OnClick({R.id.Cancle, R.id.Download})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.Cancle:
                dismiss();
                break;
            case R.id.Download:
                startDownload();
                dismiss();
                break;
        }
    }

    private void startDownload() {
        if (updateEntity != null) {
            // An existing file at APKLocalPath counts as a finished download and is installed
            // directly. Otherwise the service is started with the entity passed as the
            // Update_Attribute_Entity extra.
            File file = new File(updateEntity.APKLocalPath);
            if (file.exists()) {
                ApkInstaller.install(context, file);
            } else {
                // The cast holds because context comes from getContext() in onCreateDialog, which
                // returns the host activity for a fragment shown by an activity.
                ToastHelper.showToast((Activity) context, "开始下载");
                Intent updateIntent = new Intent(context, VersionUpdateServie.class);
                updateIntent.putExtra("Update_Attribute_Entity", updateEntity);
                context.startService(updateIntent);
            }
        }
    }
}
