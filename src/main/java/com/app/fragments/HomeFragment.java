/*
 * Rebuilds the home list as a fixed run of bands: a Social header and a Facebook band, a Gallery
 * header with Videos and Images bands, a Collections header, and then one Collection band for each
 * stored label that still has existing files. The shared list is cleared and refilled on each
 * call, after which the adapter is notified and the empty message is updated.
 */
package com.app.fragments;

import android.os.Bundle;
import android.view.View;

import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.database.DBHelper;
import com.app.model.BandObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: social, gallery and collection bands
 */
public class HomeFragment extends HorizontalBandFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG and SYNC_KEY are assigned before super.onCreate, so the base class's onCreate sees
        // these values if it reads them.
        TAG = "HomeFragment";
        SYNC_KEY = "sync_key_for_home";
        super.onCreate(savedInstanceState);

    }

    @Override
    public void fetchAndRefreshFragment() {
        // Clearing first keeps repeated refreshes from appending the bands a second time.
        list.clear();

        //temp cast items
        List<CastItem> castItems = new ArrayList<CastItem>();

        // Header
        DBLabel headerLabel = new DBLabel();
        headerLabel.setName("Social");
        headerLabel.setDescription("View your shared facebook videos and images.");

        // Header bands carry no items, only the label's name and description.
        BandObject headerBandObject = new BandObject(headerLabel, null);
        headerBandObject.setBandType(BandObject.BandType.Header);
        list.add(headerBandObject);


        // Facebook
        DBLabel facebookLabel = new DBLabel();
        facebookLabel.setName("Facebook");

        // The Facebook, Videos and Images bands share the same empty list instance.
        BandObject facebookLabelBand = new BandObject(facebookLabel, castItems);
        facebookLabelBand.setBandType(BandObject.BandType.FB);
        list.add(facebookLabelBand);

        // Header
        headerLabel = new DBLabel();
        headerLabel.setName("Gallery");
        headerLabel.setDescription("Watch videos and images of gallery.");

        headerBandObject = new BandObject(headerLabel, null);
        headerBandObject.setBandType(BandObject.BandType.Header);
        list.add(headerBandObject);



        // Videos
        DBLabel videoLabel = new DBLabel();
        videoLabel.setName("Videos");

        BandObject videoLabelBand = new BandObject(videoLabel, castItems);
        videoLabelBand.setBandType(BandObject.BandType.GalleryVideo);
        list.add(videoLabelBand);


        // Image
        DBLabel imageLabel = new DBLabel();
        imageLabel.setName("Images");

        BandObject imageLabelBand = new BandObject(imageLabel, castItems);
        imageLabelBand.setBandType(BandObject.BandType.GalleryImage);
        list.add(imageLabelBand);


        // Header
        headerLabel = new DBLabel();
        headerLabel.setName("Collections");
        headerLabel.setDescription("Here is list of all collection of your favourite videos, music and images from different sources like gallery, facebook and sd card");

        headerBandObject = new BandObject(headerLabel, null);
        headerBandObject.setBandType(BandObject.BandType.Header);
        list.add(headerBandObject);



        // Each label's items are fetched with a separate database query inside the loop.
        List<DBLabel> labels = DBHelper.getInstance(getActivity()).getAllLabel();

        for (int i = 0; i < labels.size(); i++) {
            DBLabel label = labels.get(i);

            List<CastItem> items = DBHelper.getInstance(getActivity()).getAllItemsOfLabel(label.getId());
            removeNonExistFiles(items);

            // Labels with no items left after removing missing files are skipped, so no empty
            // collection band appears.
            if ( items == null || items.size() <= 0 ) continue;

            BandObject labelListBand = new BandObject(label, items);
            labelListBand.setBandType(BandObject.BandType.Collection);

            list.add(labelListBand);
        }




        // The adapter is notified once, after the whole list is rebuilt.
        adaper.notifyDataSetChanged();


        // The six fixed bands are always added, so the size is at least 6 and the message is
        // hidden.
        if (list.size() > 0) {
            noItemsMessage.setVisibility(View.GONE);
        } else {
            noItemsMessage.setVisibility(View.VISIBLE);
        }

    }
}
