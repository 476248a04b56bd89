/*
 * Base for gallery pages: it inflates a layout holding a progress bar, an info message and a
 * RecyclerView, then asks for external storage write permission once the activity exists. Loading
 * follows checkPermissions, then loadPage, showDataView, onInitDataLoading and finally the
 * subclass's onStartLoadingData; the subclass reports back through onEndDataLoading. The
 * IS_LIST_VIEW preference, which defaults to list, chooses between one column and
 * Constants.NO_OF_CELLS columns. The item decoration reads the same preference to pad the first
 * row.
 */
package com.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.ui.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends AnalyticsFragment {

    /**
     * Hides AnalyticsFragment's TAG, so logging in this class and in subclasses that do not
     * redeclare it uses this value.
     */
    protected String TAG = "BaseFragment";

    protected View mainView = null;
    protected RecyclerView mRecyclerView = null;
    /**
     * Must match the case in onRequestPermissionsResult; results with other codes are passed to
     * the superclass.
     */
    final int PERMISSION_REQUEST_CODE = 10;
    private final String PERMISSION_MESSAGE = "Permission for GET Account is required";

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        // Inflated without a parent, so layout_ attributes on the layout's root are not resolved
        // against container.
        mainView = inflater.inflate(R.layout.gallery_fragment_view, null);
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // Arguments are (leftRightPadding, verticalSpaceHeight): 6 dp of side and outer padding
        // and a 9 dp gap between rows, converted to pixels.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Util.dpToPx(getActivity().getApplicationContext(), 6), Util.dpToPx(getActivity().getApplicationContext(), 9)));
        return mainView;
    }


    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment object and its fields across configuration changes; its view is
        // still rebuilt through onCreateView.
        setRetainInstance(true);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mainView and mRecyclerView exist before loadPage touches
        // them.
        checkPermissions(getActivity());

    }

    /**
     * Shows the spinner and hides the message and the list before the subclass starts loading;
     * onEndDataLoading reverses each step.
     */
    private void onInitDataLoading() {
        if (mainView != null) {
            ProgressBar progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            TextView infoMessage = (TextView) mainView.findViewById(R.id.infoMessage);
            // Unlike the progress bar this is not null-checked, so the layout must contain
            // infoMessage.
            infoMessage.setVisibility(View.GONE);

            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
        }
        onStartLoadingData();
    }

    /**
     * Started from onInitDataLoading once the layout manager is set; the spinner stays visible
     * until onEndDataLoading is called.
     */
    public abstract void onStartLoadingData();

    public void onEndDataLoading(boolean hasData) {
        if (mainView != null) {
            ProgressBar progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            TextView infoMessage = (TextView) mainView.findViewById(R.id.infoMessage);

            // With hasData false the empty-state message is shown and the list is still made
            // visible.
            if (hasData) {
                infoMessage.setVisibility(View.GONE);
            } else {
                infoMessage.setVisibility(View.VISIBLE);
            }

            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Takes the list or grid choice from the caller rather than from the preference, as
     * showDataView does. It needs mainView, so it only works after onCreateView.
     */
    public void onChangeNumberOfCells(boolean isListView) {
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);

        GridLayoutManager gridLayoutManager;

        if (isListView) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), Constants.NO_OF_CELLS);
        }

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

    }

    /**
     * Loads the page if the permission is granted, otherwise requests it; the result handler below
     * then loads the page or exits.
     */
    private void checkPermissions(Activity activity) {
        int hasStoragePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permission is missing, the load waits for onRequestPermissionsResult instead of
        // running now.
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            loadPage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_REQUEST_CODE: {

                // An interrupted request (empty arrays, as when another page's request is still
                // open) grants nothing and denies nothing: the open request's answer decides.
                if (grantResults.length == 0)
                    break;
                // The permission starts out as denied, so a result that leaves it out counts as a
                // denial. Example: permissions [WRITE_EXTERNAL_STORAGE] with grantResults
                // [PERMISSION_GRANTED] overwrites the denial and the page loads.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    loadPage();

                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    // A denial closes the whole hosting activity, not just this page.
                    getActivity().finish();
                }
            }
            // Ends the handled case so the result is not also passed to the superclass.
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void showDataView() {
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // Defaults to list view, one column, when the preference has never been set.
        boolean isListView = SharedPreferencesController.getInstance(getContext()).getBoolean(Constants.IS_LIST_VIEW, true);
        GridLayoutManager gridLayoutManager;

        if (isListView) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), Constants.NO_OF_CELLS);
        }

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void loadPage() {
        showDataView();
        onInitDataLoading();
    }


    /**
     * Non-static so it can read the view preference through the fragment's getContext().
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mVerticalSpaceHeight;
        private final int mleftRightPadding;

        public VerticalSpaceItemDecoration(int leftRightPadding, int verticalSpaceHeight) {
            mVerticalSpaceHeight = verticalSpaceHeight;
            mleftRightPadding = leftRightPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Every item gets equal side padding; rows are separated only by bottom spacing, with
            // no top spacing by default.
            outRect.left = outRect.right = mleftRightPadding;
            outRect.top = 0;
            outRect.bottom = mVerticalSpaceHeight;
            // The last adapter item takes the outer padding as its bottom margin instead of the
            // row gap. With 6 dp padding and a 9 dp gap, the last item gets a 6 dp bottom margin.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = mleftRightPadding;
            }

            boolean isListView = SharedPreferencesController.getInstance(getContext()).getBoolean(Constants.IS_LIST_VIEW, true);

            // Top padding marks the first row: item 0 in list mode, or items 0 to NO_OF_CELLS-1 in
            // grid mode.
            if (parent.getChildAdapterPosition(view) == 0 || (!isListView && parent.getChildAdapterPosition(view) < Constants.NO_OF_CELLS)) {
                outRect.top = mleftRightPadding;
            }
        }
    }


}
