/*
 * Builds one Collection band per stored label from the database, clearing and refilling the shared
 * list each time fetchAndRefreshFragment runs. It then notifies the adapter and shows the empty
 * message only when no band was added.
 */
package com.app.fragments;

import android.os.Bundle;
import android.view.View;

import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.database.DBHelper;
import com.app.model.BandObject;

import java.util.List;

/**
 * Shows one band per collection label
 */
public class LabelsFragment extends HorizontalBandFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "HomeFragment";
        // The sync key differs from the home tab's, so the two fragments keep separate sync keys.
        SYNC_KEY = "sync_key_for_collections";
        super.onCreate(savedInstanceState);

    }

    @Override
    public void fetchAndRefreshFragment() {
        list.clear();
        List<DBLabel> labels = DBHelper.getInstance(getActivity()).getAllLabel();

        for (int i = 0; i < labels.size(); i++) {
            DBLabel label = labels.get(i);

            List<CastItem> items = DBHelper.getInstance(getActivity()).getAllItemsOfLabel(label.getId());
            removeNonExistFiles(items);

            // Only a null list is skipped; a label whose items are all removed still gets a band
            // with an empty list.
            if (items != null) {
                BandObject labelBand = new BandObject(label, items);
                labelBand.setBandType(BandObject.BandType.Collection);
                list.add(labelBand);
            }
        }


        adaper.notifyDataSetChanged();


        // The message shows only when no label produced a non-null item list.
        if (list.size() > 0) {
            noItemsMessage.setVisibility(View.GONE);
        } else {
            noItemsMessage.setVisibility(View.VISIBLE);
        }

    }
}
