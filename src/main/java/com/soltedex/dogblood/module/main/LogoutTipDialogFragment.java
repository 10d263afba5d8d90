/*
 * Shows a dialog with three logout choices: log out and jump away via UiHelper, open the screen
 * for binding a third-party account, or close. MainActivity opens it only when no social account
 * is bound, so binding is offered as an alternative to logging out. onCreateDialog builds the
 * window, onActivityCreated binds the ListView and builds the list once, and a row tap runs the
 * LogoutAction of the item at that position.
 */
package com.soltedex.dogblood.module.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_Bind_ThirdPart;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LogoutTipDialogFragment extends DialogFragment {

    @ViewInject(R.id.logout_tip_lv)
    private ListView listView;

    private CommonAdapter<LogoutItem> adapter;

    public static LogoutTipDialogFragment newInstance() {
        return new LogoutTipDialogFragment();
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent, untitled window lets the layout draw the whole frame, and both the back
        // key and a tap outside cancel it.
        Dialog dialog = new Dialog(getActivity(), R.style.RewardDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        L.d("onCreateDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_logout_tip, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills listView, which is null before this call.
        ViewUtils.inject(this, getView());

        // Built only while no adapter exists. Row positions follow insertion order: 0 logs out, 1
        // binds an account, 2 closes.
        if (adapter == null) {
            List<LogoutItem> itemList = new ArrayList<>();
            itemList.add(new LogoutItem("退出登陆", new LogoutAction() {
                @Override
                public void onAction() {
                    // getActivity() is read when the row is tapped, so it refers to the activity
                    // the fragment is attached to at that moment.
                    UiHelper.logoutAndJump(getActivity());
                    dismiss();
                }
            }));
            itemList.add(new LogoutItem("绑定社交账号", new LogoutAction() {
                @Override
                public void onAction() {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),Activity_Bind_ThirdPart.class);
                    getActivity().startActivity(intent);
                    dismiss();
                }
            }));
            itemList.add(new LogoutItem("我再想想", new LogoutAction() {
                @Override
                public void onAction() {
                    dismiss();
                }
            }));
            // Each row shows only the item's title, using item_logout_tip_item. The action is
            // looked up when the row is tapped.
            adapter=   new CommonAdapter<LogoutItem>(getActivity(),R.layout.item_logout_tip_item,itemList) {
                @Override
                protected void convert(ViewHolder holder, LogoutItem item) {

                    holder.setText(R.id.title_tv,item.title);
                }
            };

            listView.setAdapter(adapter);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Runs the action of the item at the tapped position. Each action dismisses
                    // the dialog itself.
                    adapter.getItem(position).action.onAction();
                }
            });
        }
    }

    /**
     * Row model that holds a label and the callback run when the row is tapped.
     */
    class LogoutItem {
        public String title;
        public LogoutAction action;
        public LogoutItem(String t, LogoutAction act) {
            title = t;
            action = act;
        }
    }

    interface LogoutAction {
        void onAction();
    }
}
