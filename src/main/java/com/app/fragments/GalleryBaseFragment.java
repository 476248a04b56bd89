package com.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for the gallery lists: it inflates a recycler view and starts loading only after the
 * storage permission is confirmed.
 */
public abstract class GalleryBaseFragment extends Fragment {

    protected String TAG = "GalleryBaseFragment";

    protected View mainView = null;
    private RecyclerView mRecyclerView = null;
    protected SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * This code is matched in onRequestPermissionsResult, so a permission request must use this
     * same value.
     */
    final int PERMISSION_REQUEST_CODE = 9;

    public abstract void onStartLoadingData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with no parent, so layout parameters from the container are not
        // applied.
        mainView = inflater.inflate(R.layout.gallery_recycler_cursor_vertical_view, null);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Retain across rotation
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The permission is checked here, after the activity exists, because getActivity() is
        // needed for the check and for finish().
        checkPermissions( getActivity() );
    }

    /**
     * Checks the WRITE_EXTERNAL_STORAGE permission.
     * Loads the page if it is granted, otherwise requests it; onRequestPermissionsResult then
     * loads the page or exits.
     *
     * @param theActivity the actvity required to perform checkSelfPermission
     */
    private void checkPermissions(Activity theActivity) {

        int hasStoragePermission = ContextCompat.checkSelfPermission(theActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            loadPage();
        }
    }

    /**
     * When user returns after allow-deny the request for the permission
     * PackageManager.PERMISSION_GRANTED is checked for all permission.
     *
     * @param requestCode  my own Code for this request see PERMISSION_REQUEST_CODE
     * @param permissions  permission to be checked
     * @param grantResults permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An interrupted request (empty arrays, as when another page's request is still
                // open) grants nothing and denies nothing: the open request's answer decides.
                if (grantResults.length == 0)
                    break;
                Map<String, Integer> perms = new HashMap();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                // This assumes grantResults has at least as many entries as permissions.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    loadPage();
                } else {
                    exitApp();
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }


    private void showDataView() {

        SwipeRefreshLayout data = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        data.setVisibility(View.VISIBLE);

        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Fixed size tells the RecyclerView that item changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        // Swipe-to-refresh is turned off; the layout is only used for its progress colours.
        mSwipeRefreshLayout.setEnabled(false);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_color, R.color.base_color, R.color.base_color);


      }

    /**
     * Shows a toast that a permission is denied and finishes the hosting activity.
     */
    private void exitApp() {
        Toast.makeText(getActivity(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        // Finishing the hosting activity closes every fragment it holds, not just this one.
        getActivity().finish();
    }


    private void loadPage() {
        // The views must exist before loading starts, because subclasses fill mRecyclerView and
        // mSwipeRefreshLayout.
        showDataView();
        onStartLoadingData();
    }
}
