/*
 * Base fragment that drives a loading dialog and a share button from messages sent to its public
 * mHandler. Message 2 shows the dialog. Message 3 hides it, hands the loaded list to the
 * onDataLoadcompleted hook and wires the share button to that list. A share click sends the record
 * at the index last given to refreshCurrentIndex, or the first record if no index has been set, to
 * the share configuration screen.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.view.AntaLoadDailog;

import java.io.Serializable;
import java.util.List;

public class LoadingDataFragment extends Fragment {

    private ImageButton mShareButton;
    /**
     * -1 means no index has been chosen yet; the share click then uses 0.
     */
    private int mCurrentIndex = -1;
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	// Messages that land after the host is finishing or the fragment is detached are
        	// dropped.
        	if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
        		return;
        	}
            switch (msg.what) {
                case 2:
                	showLoadingDailog(getResources().getString(R.string.login_loading_dailog_text));
                	break;
                case 3:
                	dismissLoadingDailog();
                    // msg.obj must be a List<HistoryData> or null; the cast is unchecked, so
                    // another type fails only when the list is used.
                    List<HistoryData> lists = (List<HistoryData>) msg.obj;
                    onDataLoadcompleted(lists);
                    showShareButton(lists);
                    break;
                default:
                    break;
            }
        }
    };
    private AntaLoadDailog mLoadingDialog = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mShareButton = (ImageButton) view.findViewById(R.id.running_history_share_button);
    }

    /**
     * show dialog
     *
     * @param message : 等待提示文字
     */
    private void showLoadingDailog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(getActivity());
        }
        mLoadingDialog.show(message);
    }


    /**
     * dismiss dialog
     */
    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * destroy dialog
     */
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and its reference cleared before the fragment is destroyed.
        destroyLoadingDailog();
        super.onDestroy();
    }

    /**
     * Empty hook, called on the handler's thread with each loaded list; subclasses override it to
     * show the data.
     */
    public void onDataLoadcompleted(List<HistoryData> lists) {}
    
    private void showShareButton(final List<HistoryData> lists) {
        // The button appears only when the view supplied it and the host HistoryMainActivity
        // reports view scope 1. Each load replaces the click listener, so sharing always uses the
        // newest list.
        if (null != mShareButton && ((HistoryMainActivity) getActivity()).getViewScope() == 1) {
            mShareButton.setVisibility(View.VISIBLE);
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    int index = mCurrentIndex;
                    if (mCurrentIndex < 0) {
                        index = 0;
                    }
                    // A null list or an index past the end, e.g. index 3 on a 2-item list, makes
                    // the click do nothing.
                    if (lists == null || index >= lists.size()) {
                        return;
                    }
                    // The record must be Serializable for this cast to succeed.
                    bundle.putSerializable("com.melrolia.smartsports.history.share.list", (Serializable) lists.get(index));
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HistoryShareConfigurePage.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    protected void refreshCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }
}
