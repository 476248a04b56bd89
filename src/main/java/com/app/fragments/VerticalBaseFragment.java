/*
 * Shows a vertical RecyclerView list behind a Facebook login gate and leaves the loading and
 * refreshing of its data to subclasses. Once the activity exists, checkPermissions picks between
 * the login button and the data view. The data view needs both the GET_ACCOUNTS runtime permission
 * and FBUtils reporting a logged-in user. Tapping the button asks for the permission if needed,
 * then starts a Facebook login for user_posts; the result comes back through onActivityResult to
 * the shared CallbackManager and the callback registered in showLoginView. A successful or
 * existing login leads to loadPage, which reveals the list and calls the abstract
 * onStartLoadingData.
 */
package com.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.FBUtils;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.service.datasync.SyncUtils;
import com.app.ui.GalleryActivity;
import com.app.ui.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.googleanalytics.CastAnalytics;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class VerticalBaseFragment extends AnalyticsFragment {

    protected String TAG = "VerticalBaseFragment";
    /**
     * Root view from onCreateView; every later findViewById in this class and its subclasses goes
     * through it, so those calls must come after onCreateView.
     */
    protected View mainView = null;
    private RecyclerView mRecyclerView = null;
    /**
     * Stays null until showDataView runs, so code that uses it before the data view is shown has
     * to check for null.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Created in onCreate and shared by every login callback registration and by onActivityResult,
     * which must reach this same instance for a login result to be delivered.
     */
    CallbackManager callbackManager;

    final int PERMISSION_REQUEST_CODE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.gallery_recycler_vertical_view, null);

        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // Side padding of 6 dp and item spacing of 9 dp, both converted by Util.dpToPx and passed
        // in the order the constructor's parameters expect.
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Util.dpToPx(getActivity().getApplicationContext(), 6), Util.dpToPx(getActivity().getApplicationContext(), 9)));
        CastAnalytics.getInstance().registerPage("FBScreen");
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment instance is kept across configuration changes, so fields such as
        // callbackManager survive while the views are inflated again.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mainView exists when the login or data view is chosen.
        checkPermissions(getActivity());

    }

    /**
     * Only reads the permission state and never requests it; a missing permission and a logged-out
     * user both end in the login view, where the request is made on tap.
     */
    public void checkPermissions(Activity activity) {
        int hasAccountsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);

        if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
            showLoginView();
        } else if (FBUtils.isUserLogin()) {
            loadPage();
        } else {
            showLoginView();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The map starts with GET_ACCOUNTS marked denied, so an interrupted request (empty
                // result arrays) shows the login button again rather than starting the login.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // With a single GET_ACCOUNTS entry granted, for example permissions {GET_ACCOUNTS}
                // and grantResults {PERMISSION_GRANTED}, the map lookup yields granted and the
                // Facebook login starts straight away without a second tap.
                if (perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_posts"));
                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    showLoginView();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Hides the list, shows the login button and registers the login callback again on each call;
     * the cancel and error callbacks call it too, so a failed login returns to this state.
     */
    private void showLoginView() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setVisibility(View.GONE);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Records the login in shared preferences and creates the sync account
                        // before loadPage, so the sync refresh that loadPage triggers runs after
                        // the account exists.
                        SharedPreferencesController.getInstance(getContext()).saveBoolean(Constants.IS_USER_LOGIN_ALREADY_ON_FB, true);
                        Logger.i(TAG, "onSuccess");
                        Logger.i(TAG, "Access token received");

                        SyncUtils.createSyncAccount(getContext().getApplicationContext());
                        loadPage();
                    }

                    @Override
                    public void onCancel() {
                        Logger.i(TAG, "onCancel");
                        showLoginView();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.e(TAG, "", exception);
                        showLoginView();
                    }
                });
        TextView fb_login = (TextView) mainView.findViewById(R.id.fb_login);
        fb_login.setVisibility(View.VISIBLE);
        fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                int hasAccountsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);

                if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
                    // One request per tap: a second one would be answered at once as interrupted.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {

                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_REQUEST_CODE);
                        return;
                    }
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_REQUEST_CODE);
                } else {

                    // Permission already granted: the login flow opens at once, and its result
                    // arrives through onActivityResult.
                    Collection<String> permissions = Arrays.asList("user_posts");
                    LoginManager.getInstance().logInWithReadPermissions(VerticalBaseFragment.this, permissions);
                }


            }
        });
    }

    /**
     * Reverses showLoginView's visibility, gives the list a vertical LinearLayoutManager and wires
     * pull-to-refresh to the abstract onRefresh.
     */
    private void showDataView() {
        TextView fb_login = (TextView) mainView.findViewById(R.id.fb_login);
        fb_login.setVisibility(View.GONE);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_color, R.color.base_color, R.color.base_color);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks the subclass for the newest data, passing the layout along
                // for the subclass to control its spinner.
                VerticalBaseFragment.this.onRefresh(Constants.FETCH_LATEST_DATA, mSwipeRefreshLayout);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the CallbackManager; without this the Facebook login
        // flow would never reach the callback registered in showLoginView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared end point of a successful or existing login; the data view is set up before
     * onStartLoadingData so the list and its refresh layout exist when loading begins.
     */
    private void loadPage() {
        Activity activity = getActivity();
        if (activity instanceof GalleryActivity) {
            SharedPreferencesController.getInstance(getContext().getApplicationContext()).saveBoolean("isFacebookFragmentContentShownFromGalleryActivity", true);
        }

        SyncUtils.triggerRefresh(getContext().getApplicationContext());

        showDataView();
        onStartLoadingData();
    }

    /**
     * Called from loadPage once the data view is visible.
     */
    public abstract void onStartLoadingData();

    /**
     * fetchType is one of the Constants fetch values; pull-to-refresh here passes
     * FETCH_LATEST_DATA.
     */
    public abstract void onRefresh(int fetchType, SwipeRefreshLayout swipeRefreshLayout);

    /**
     * Inner, non-static decoration that spaces list items: each item gets equal left and right
     * padding and a bottom gap, with no top gap.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;
        private final int mleftRightPadding;

        public VerticalSpaceItemDecoration(int leftRightPadding, int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
            this.mleftRightPadding = leftRightPadding;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent
                , RecyclerView.State state) {

            // Offsets are in pixels, so the constructor expects values already converted from dp,
            // as onCreateView does.
            outRect.top = 0;
            outRect.bottom = mVerticalSpaceHeight;
            outRect.left = outRect.right = mleftRightPadding;
            // The last item gets the side padding as its bottom spacing
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = mleftRightPadding;
            }
        }
    }
}
