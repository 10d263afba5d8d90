package com.soltedex.dogblood.module.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltedex.dogblood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every fragment. initData and onLoadData run once the view exists (onActivityCreated);
 * initViews is left to the fragments, which call it from their onCreateView.
 *
 * State layout: initStateLayout registers the container that holds the content. showLoading and
 * showLoadError take the content views out of it and show a state view instead; hideLoading puts
 * the content back as it is then (changes made to it meanwhile stay). Tapping the error view shows
 * loading again and calls onReload.
 */
public class BaseFragment extends Fragment {

    private LinearLayout stateContainer;
    /** The loading or error view now shown in stateContainer, or null when the content shows. */
    private View stateView;
    /** The container's content views, taken out while a state view shows. */
    private final List<View> contentViews = new ArrayList<View>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        onLoadData();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void onLoadData() {
    }

    /**
     * Called when the user taps the error view.
     */
    protected void onReload() {
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected void initStateLayout(LinearLayout container) {
        stateContainer = container;
    }

    protected void showLoading() {
        LinearLayout loading = new LinearLayout(getActivity());
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setText(R.string.base_state_loading);
        loading.addView(text);
        showStateView(loading);
    }

    protected void showLoadError() {
        TextView error = new TextView(getActivity());
        error.setGravity(Gravity.CENTER);
        error.setText(R.string.base_state_load_error);
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                onReload();
            }
        });
        showStateView(error);
    }

    protected void hideLoading() {
        if (stateView == null) {
            return;
        }
        stateContainer.removeView(stateView);
        stateView = null;
        for (View child : contentViews) {
            stateContainer.addView(child);
        }
        contentViews.clear();
    }

    private void showStateView(View view) {
        if (stateView != null) {
            stateContainer.removeView(stateView);
        } else {
            for (int i = 0; i < stateContainer.getChildCount(); i++) {
                contentViews.add(stateContainer.getChildAt(i));
            }
            stateContainer.removeAllViews();
        }
        stateView = view;
        stateContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
