/*
 * Previews a post before sharing and hands its text to ShareHelper when the user confirms.
 * onCreate reads title, content and shareLink back from the arguments bundle, onCreateDialog
 * captures the context, and onActivityCreated binds the views and wires the buttons. Both buttons
 * dismiss the dialog.
 */
package com.soltedex.dogblood.module.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.thirdparty.ShareHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.utils.L;

/**
 * Previews a post's title and content, with a share button and a cancel button. The texts come
 * through newInstance as arguments, so a recreated dialog has them too; the list view lives only
 * in a field of this instance.
 */
public class Dialog_Share extends DialogFragment {

    @ViewInject(R.id.share_title)
    private TextView titleView;

    @ViewInject(R.id.share_content)
    private TextView contentView;

    @ViewInject(R.id.share_btn)
    private TextView shareButton;

    @ViewInject(R.id.share_dis_btn)
    private TextView cancelButton;

    private String title, content, shareLink;

    private ListView shareListView;
    private Context context;
    /**
     * Puts the three texts in the arguments bundle that onCreate reads back, and assigns
     * shareListView straight onto the new instance.
     */
    public static Dialog_Share newInstance(String title, String content, String shareLink, ListView listView) {
        Dialog_Share dialog =  new Dialog_Share();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("shareLink", shareLink);
        dialog.setArguments(args);
        dialog.shareListView = listView;
        return dialog;
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.RewardDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        L.d("onCreateDialog");
        // Captured here because the share action and replaceEmotionTags both use this context. The
        // dialog is built before onCreateView, so the field is set by the time the buttons are
        // wired.
        context = getContext();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        shareLink = getArguments().getString("shareLink");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_logout_share, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.inject(this, getView());

        titleView.setText(title);
        contentView.setText(this.content);
        // The displayed content keeps its raw form and is only filtered for display. The shared
        // text goes through replaceEmotionTags instead.
        UiHelper.applyTextFilter(context, contentView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Content is shared with its emotion tags replaced by descriptive text. The title
                // is passed twice: once as the title and once as the last argument.
                new ShareHelper(context).share(title,replaceEmotionTags(content),shareLink,shareListView,false,title);
                dismiss();
            }
        });

    }
    /**
     * Replaces each tag [EM01_n] with the n-th entry, counted from 1, of the emotion_desc array.
     * With three entries, [EM01_1] becomes entry 0 and [EM01_3] becomes entry 2. The closing
     * bracket keeps [EM01_1] from matching inside [EM01_12], and String.replace swaps every
     * occurrence of a tag at once.
     */
    private String replaceEmotionTags(String content) {
        String[] emotion= context.getResources().getStringArray(R.array.emotion_desc);
        for (int i=0;i<emotion.length;i++){
            String tag="[EM01_"+(i+1)+"]";
            if (content.contains(tag)){
                content=content.replace(tag,emotion[i]);
            }
        }
        return content;
    }
}
