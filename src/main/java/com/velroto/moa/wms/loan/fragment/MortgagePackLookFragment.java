/*
 * Shows one image in a PhotoView inflated from view_look_banner, with its location taken from the
 * "path" argument. onCreateView reads the argument, starts the load and returns the view.
 * onDestroyView resets the flag so that the next view created for this fragment loads the image
 * again. setUserVisibleHint only prints whether the fragment is visible.
 */
package com.velroto.moa.wms.loan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velroto.moa.R;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.photoView.PhotoView;

public class MortgagePackLookFragment extends Fragment {
    /**
     * The flag belongs to this instance and is reset when the view is destroyed, so the image loads
     * once for each view that is created.
     */
    private int flag = 0;

    private PhotoView look;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_look_banner, container, false);
        look = (PhotoView) mView.findViewById(R.id.look);
        // The fragment must be created with a Bundle holding "path": getArguments() returns null
        // when none was set, and this call would then throw.
        url = getArguments().getString("path");
        Log.i("wsy", url);
        if (flag == 0) {
            flag++;
            MyImageLoaderManager.getInstance(getActivity()).loadDisplayImage(url,look);
        }
       
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flag = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are only printed; no loading or other state depends on them.
        if (isVisibleToUser) {
            System.out.println("qwer,可见");
        } else {
            System.out.println("qwer,不可见");
        }
    }
}
