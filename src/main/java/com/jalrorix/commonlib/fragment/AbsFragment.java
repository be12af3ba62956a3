package com.jalrorix.commonlib.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalrorix.commonlib.activity.AbsFunctionActivity;

import java.util.HashMap;

/**
 * Base of the SDK fragments: a view name the events address it by, a way to close its host and a
 * channel back to its content.
 */
public abstract class AbsFragment extends Fragment {

    public interface CloseViewListener {
        void closeSelf();
    }

    protected CloseViewListener closeViewListener;
    protected String viewName = "";

    public void setCloseViewListener(CloseViewListener closeViewListener) {
        this.closeViewListener = closeViewListener;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName == null ? "" : viewName;
    }

    /**
     * The host's listener, or null when the host is not an AbsFunctionActivity or the fragment is
     * detached.
     */
    protected CommonListener getCommonListener() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbsFunctionActivity ? ((AbsFunctionActivity) activity).getCommonListener() : null;
    }

    public abstract void doSendMessage(HashMap<String, Object> message);

    public abstract void onBackControl();

    public abstract void refreshView(String destViewName, String url);
}
