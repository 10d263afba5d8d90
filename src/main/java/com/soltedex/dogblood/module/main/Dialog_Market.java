/*
 * Shows a cancellable, untitled dialog that asks the user to rate the app and lists three choices
 * in a ListView: open the app's market page, open the feedback screen, or close. onCreateDialog
 * builds the window, onCreateView inflates the layout, and onActivityCreated binds the annotated
 * views and fills the list. Each row is a MarketItem that pairs a label with a MarketAction. The
 * click listener looks up the item by position and runs its action, and every action ends by
 * dismissing the dialog.
 */
package com.soltedex.dogblood.module.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_FeedBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

public class Dialog_Market extends DialogFragment {

    @ViewInject(R.id.dialog_title)
    private TextView titleView;

    @ViewInject(R.id.dialog_content)
    private TextView contentView;

    @ViewInject(R.id.logout_tip_lv)
    private ListView tipListView;

    private CommonAdapter<MarketItem> adapter;

    /**
     * Host context captured in onCreateDialog. The support DialogFragment builds its dialog while
     * creating the layout inflater, before onCreateView, so the rate action set up in
     * onActivityCreated can read this field later.
     */
    private Context context;
    public static Dialog_Market newInstance() {
        return new Dialog_Market();
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent window with no title lets the inflated layout draw the whole visible
        // frame, and both the back key and a tap outside cancel it.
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
        return  inflater.inflate(R.layout.fragment_logout_tip, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the @ViewInject fields to the inflated view. They stay null until this runs, so
        // every line below depends on it.
        ViewUtils.inject(this, getView());

        titleView.setText(R.string.app_name);
        contentView.setText("看着不错的话，跪求好评哦~");
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        contentView.setTextColor(Color.parseColor("#ffa512"));
        // The list is built only while no adapter exists. Insertion order fixes the row positions
        // that onItemClick resolves: 0 rates the app, 1 opens feedback, 2 closes.
        if (adapter == null) {
            List<MarketItem> itemList = new ArrayList<>();
            itemList.add(new MarketItem("果断好评", new MarketAction() {
                @Override
                public void onAction() {
                    JumpLogic.openMarketForApp(context);
                    dismiss();
                }
            }));
            itemList.add(new MarketItem("我要吐槽", new MarketAction() {
                @Override
                public void onAction() {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),Activity_FeedBack.class);
                    getActivity().startActivity(intent);
                    dismiss();
                }
            }));
            itemList.add(new MarketItem("我再想想", new MarketAction() {
                @Override
                public void onAction() {
                    dismiss();
                }
            }));
            // CommonAdapter inflates item_logout_tip_item for each row, and convert writes only
            // the item's title. The action stays in the item for the click listener to use.
            adapter=   new CommonAdapter<MarketItem>(getActivity(),R.layout.item_logout_tip_item,itemList) {
                @Override
                protected void convert(ViewHolder holder, MarketItem item) {

                    holder.setText(R.id.title_tv,item.title);
                }
            };

            tipListView.setAdapter(adapter);


            tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter was built from, so tapping the
                    // second row runs the feedback action.
                    adapter.getItem(position).action.onAction();
                }
            });
        }
    }

    /**
     * Row model that pairs a displayed label with the callback run when the row is tapped.
     */
    class MarketItem {
        public String title;
        public MarketAction action;
        public MarketItem(String t, MarketAction act) {
            title = t;
            action = act;
        }
    }

    interface MarketAction {
        void onAction();
    }
}
