/*
 * Lets the user choose which labels a single media item belongs to, and shows a preview of that
 * item. onCreate rebuilds a CastItem from saved state or intent extras and closes the screen if
 * there is no file path. It then shows an ad, sets up the toolbar, loads every label plus this
 * path's label ids from DBHelper, and renders a checkbox grid. Each checkbox click writes to the
 * database at once, and a dialog can create a new label, after which both lists reload. Tapping
 * the preview, the fab or the menu button either opens the cast popup while connected or hands the
 * file to another app. On leaving, a preference records whether anything changed and, if so, a
 * sync broadcast is fired.
 */
package com.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.app.cast.CCManager;
import com.app.common.BoardingManager;
import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.database.DBHelper;
import com.app.glide.audio.AudioCover;
import com.app.service.datasync.SyncUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.app.common.util.CastUtil;
import com.googleanalytics.CastAnalytics;

import java.io.File;
import java.util.ArrayList;

public class LabelAddRemoveActivity extends CastBaseActivity {

	/**
	 * Used both as the log tag and as the key passed to BoardingManager.showIntroFromDrawable.
	 */
	protected String TAG="LabelAddRemoveActivity";

	/**
	 * Created on the first renderLabelViewPanel call and reused when the panel is rendered again
	 * after a label is created or renamed.
	 */
	LabelViewAdapter labelViewAdapter=null;
    /**
     * Every label from DBHelper.getAllLabel. Adapter row positions index straight into this list,
     * so it must be refilled before notifyDataSetChanged. After onDestroy sets it to null,
     * getCount returns 0 instead of throwing.
     */
    private ArrayList<DBLabel>allLabelsList=new ArrayList<DBLabel>(5);
    /**
     * Ids of the labels currently attached to this file path. Each row's checked state is derived
     * from membership here, and the checkbox listener keeps it in step with each database write.
     */
    private ArrayList<Integer>fileLabelsList=new ArrayList<Integer>(5);
	/**
	 * Only an initial value; renderLabelViewPanel overwrites it from a resource integer before the
	 * grid uses it.
	 */
	int NO_OF_COLUMNS_OF_FOLDER_VIEW=1;
	/**
	 * Set by any checkbox click in either direction and never reset, so checking and then
	 * unchecking the same label still counts as a change in onBackPressed.
	 */
	private boolean userHasChange=false;

	AdLayout amazonAdView=null;
	AdView adView=null;
    /**
     * The item being labelled. onSaveInstanceState reads its fields back, and addCastItem stores
     * it with its label field overwritten by each newly checked label id.
     */
    CastItem castItem = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_add_remove_view_new);
        CastAnalytics.getInstance().registerPage("CollectionsAddRemoveScreen");

        String fileTitle=null;
        String filePath = null;
        int type = Constants.FILE_TYPE_IMAGE;
        String description = null;
        String studio = null;
        int sourceType = Constants.SOURCE_GALLERY;
        String sourceId= null;
        String duration = null;
        String primaryThumbnailImagePath = null;
        // Saved state wins over the intent so a recreated activity restores the same item. Both
        // branches use the same keys and the same defaults: image type and gallery source.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("contentType", Constants.FILE_TYPE_IMAGE);
            sourceType=savedInstanceState.getInt("sourceType",Constants.SOURCE_GALLERY);
            sourceId = savedInstanceState.getString("source_id");
            filePath = savedInstanceState.getString("filePath");
            description = savedInstanceState.getString("description");
            studio = savedInstanceState.getString("studio");
            duration = savedInstanceState.getString("duration");
            primaryThumbnailImagePath = savedInstanceState.getString("primary_thumbnail");
            fileTitle = savedInstanceState.getString("fileTitle");
        } else {
            Intent intent = getIntent();
            type = intent.getIntExtra("contentType", Constants.FILE_TYPE_IMAGE);
            sourceType= intent.getIntExtra("sourceType",Constants.SOURCE_GALLERY);
            sourceId = intent.getStringExtra("source_id");
            filePath = intent.getStringExtra("filePath");
            description = intent.getStringExtra("description");
            studio = intent.getStringExtra("studio");
            duration = intent.getStringExtra("duration");
            primaryThumbnailImagePath = intent.getStringExtra("primary_thumbnail");
            fileTitle = intent.getStringExtra("fileTitle");
        }

        // "studio" is stored as the bucket and "fileTitle" as the file name; onSaveInstanceState
        // writes them back under those same keys.
        castItem=new CastItem();
        castItem.setFileName(fileTitle);
        castItem.setDescription(description);
        castItem.setFilePath(filePath);
        castItem.setSource(sourceType);
        castItem.setSourceId(sourceId);
        castItem.setType(type);
        castItem.setDuration(duration);
        castItem.setBucket(studio);
        castItem.setPrimaryThumbnailImagePath(primaryThumbnailImagePath);

        // A null or empty path leaves nothing to label or preview. The return after finish() skips
        // ads, toolbar, the label queries and the Glide loads.
        if(filePath==null || filePath.equals("")){
            Message.showToast(this,"Fail to load file, please try again.");
            finish();
            return;
        }
        showAd();
        setupToolbar();
		retrieveAllLabels();
        renderLabelViewPanel();
	}

   /**
    * Writes exactly the nine keys that onCreate reads. A key renamed on only one side silently
    * falls back to the onCreate default, for example type reverting to image.
    */
   @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
       savedInstanceState.putInt("contentType", castItem.getType());
       savedInstanceState.putInt("sourceType", castItem.getSource());
       savedInstanceState.putString("source_id", castItem.getSourceId());
         savedInstanceState.putString("filePath", castItem.getFilePath());
       savedInstanceState.putString("description", castItem.getDescription());
         savedInstanceState.putString("studio", castItem.getBucket());
       savedInstanceState.putString("duration", castItem.getDuration());
       savedInstanceState.putString("primary_thumbnail", castItem.getPrimaryThumbnailImagePath());
       savedInstanceState.putString("fileTitle", castItem.getFileName());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The toolbar shows the raw file name from the extras, while the header TextView may show the
     * last segment of the path instead.
     */
    private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(castItem.getFileName());
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Both ad views are kept in fields and destroyed here.
		if(amazonAdView!=null){
			amazonAdView.destroy();
			amazonAdView=null;
		}
		if(adView!=null){
			adView.destroy();
			adView=null;
		}
		labelViewAdapter=null;
		allLabelsList.clear();
		allLabelsList=null;
		super.onDestroy();		
	}
	
	/**
	 * This method will copy all DBLabels into local ArrayList
	 */
	public void retrieveAllLabels() {
		allLabelsList.clear();
		allLabelsList.addAll(DBHelper.getInstance(this).getAllLabel());
		fileLabelsList.clear();
		fileLabelsList.addAll( DBHelper.getInstance(this).findAllLabelsIdsOfCastItem(castItem.getFilePath()));
	}
	
	private void onItemTap(DBLabel label){
		//do nothing
	}
	
	/**
	 * Runs from onCreate and again after each successful create or rename in the dialog. Every run
	 * reattaches the listeners, re-applies visibility and restarts the image load, but keeps the
	 * existing adapter.
	 */
	private void renderLabelViewPanel() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setTag(castItem);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
        // The fab starts hidden, is shown for video and audio, and is also shown while a cast
        // session is connected. For example, an image file with no connection keeps the fab
        // hidden.
        fab.setVisibility(View.GONE);

        BoardingManager.showIntroFromDrawable(this, TAG, R.drawable.intro_2, null);
		Button newLabelButton=(Button)findViewById(R.id.add_collection);
		newLabelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No label is passed and isNew is true, so the dialog opens empty and its positive
				// button creates a label.
				addEditLabel(getResources().getString(R.string.new_collection), "Create", null, true);
			}
		});

		GridView labelGridView = (GridView) findViewById(R.id.labelGridView);

		// The column count comes from a resource, so it can differ by configuration.
		NO_OF_COLUMNS_OF_FOLDER_VIEW=getResources().getInteger(R.integer.folder_view_number_of_columns);
		labelGridView.setNumColumns(NO_OF_COLUMNS_OF_FOLDER_VIEW);

		labelGridView.setVisibility(View.VISIBLE);
		if (labelViewAdapter == null) {
			labelViewAdapter = new LabelViewAdapter(this);
		}
		labelGridView.setAdapter(labelViewAdapter);
		labelViewAdapter.notifyDataSetChanged();

        String title;
        // For other sources the title is the last segment of filePath, e.g. /sdcard/DCIM/a.jpg
        // shows a.jpg.
        if(castItem.getSource() == Constants.SOURCE_FACEBOOK){
            title=castItem.getFileName();
        }else{
            title=new File(castItem.getFilePath()).getName();
        }
        TextView titleView=(TextView)findViewById(R.id.title);
        titleView.setText(title);
        TextView descriptionTV=(TextView)findViewById(R.id.description);
        descriptionTV.setText(castItem.getDescription());

        ImageView playIcon = (ImageView)findViewById(R.id.playIcon);
        playIcon.setVisibility(View.GONE);

        int fileType = castItem.getType();
        if(fileType==Constants.FILE_TYPE_VIDEO || fileType==Constants.FILE_TYPE_AUDIO) {
                playIcon.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
        }

        // The fab shows the cast icon while connected and the play icon otherwise; onConnected and
        // onDisconnected re-apply this same choice later.
        if(CCManager.getInstance(getApplicationContext()).isConnected(getApplicationContext())){
            fab.setImageResource(R.drawable.mr_ic_media_route_off_holo_dark);
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setImageResource(R.drawable.ic_action_av_play);
        }

        ImageView imageView  = (ImageView)findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });

        // Visible only while connected; onTap also uses it as the anchor for the cast popup.
        ImageButton menu = (ImageButton)findViewById(R.id.menu);

        if(CCManager.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            menu.setVisibility(View.VISIBLE);
        }else{
            menu.setVisibility(View.GONE);
        }

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });

        int sourceType = castItem.getSource();
        // Facebook items load from a URL string: a video uses its thumbnail path and an image its
        // file path. Any other type leaves the url empty, so Glide is given an empty Uri.
        if(sourceType==Constants.SOURCE_FACEBOOK) {
            String url = "";
            if(castItem.getType()==Constants.FILE_TYPE_VIDEO){
                url = castItem.getPrimaryThumbnailImagePath();
            }else if(castItem.getType()==Constants.FILE_TYPE_IMAGE){
                url = castItem.getFilePath();
            }
            Glide.with(getApplicationContext())
                    .load(Uri.parse(url))
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .centerCrop()
                    .into(imageView);

        }else{
        // Local items load from a file URI. Audio goes through an AudioCover model, and its
        // signature becomes part of Glide's cache key.
        if (fileType == Constants.FILE_TYPE_VIDEO) {
            Glide.with(getApplicationContext())
                    .load(Uri.fromFile(new File(castItem.getFilePath())))
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .centerCrop()
                    .into(imageView);
        } else if (fileType == Constants.FILE_TYPE_AUDIO) {
            AudioCover model = new AudioCover(castItem.getFilePath());
            Glide.with(getApplicationContext())
                    .load(model)
                    .signature(model.signature)
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .centerCrop()
                    .into(imageView);

        } else if (fileType == Constants.FILE_TYPE_IMAGE) {
            Glide.with(getApplicationContext())
                    .load(Uri.fromFile(new File(castItem.getFilePath())))
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .centerCrop()
                    .into(imageView);
        }
        }
	}

    /**
     * Reads the activity's two lists directly rather than holding copies. getItem and getItemId
     * return null and 0, so any caller must go through position and allLabelsList.
     */
    public class LabelViewAdapter extends BaseAdapter {
        private Context mContext = null;
        public LabelViewAdapter(Context context) {
            mContext = context;
        }
        public int getCount() {
            return allLabelsList==null?0:allLabelsList.size();
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Row views are recycled, so the tag, the listeners and the checked state are set again on
         * every bind. Setting checked explicitly both ways stops a reused row from keeping the
         * previous label's tick.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.label_add_remove_row_item, null);
            }

            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index=(Integer)v.getTag();
                    DBLabel label=allLabelsList.get(index);
                }
            });

            DBLabel label = allLabelsList.get(position);
            String labelName=label.getName();
            CheckBox checkBox= (CheckBox) convertView.findViewById(R.id.checkBox);
            checkBox.setText(labelName);
            checkBox.setTag(label);
            if(fileLabelsList.contains(label.getId())){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            // There is no separate save step. Checking sets the item's label and adds a cast item
            // row, while unchecking removes the row for this path and label id. Integer.valueOf
            // makes the list call remove(Object), so for id 3 the value 3 is removed, not the
            // element at index 3.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userHasChange=true;
                    DBLabel label=(DBLabel) v.getTag();
                    CheckBox cb=(CheckBox)v;
                    if(cb.isChecked()){
                        fileLabelsList.add(label.getId());
                        castItem.setLabel(label.getId());
                        DBHelper.getInstance(LabelAddRemoveActivity.this).addCastItem(castItem);
                    }else {
                        DBHelper.getInstance(LabelAddRemoveActivity.this).removeCastItem(castItem.getFilePath(),label.getId());
                        fileLabelsList.remove(Integer.valueOf(label.getId()));
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * The menu is inflated before super, and returning true lets it be shown.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_collection_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * The action runs first, and the item is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		executeActionId(menuItem.getItemId());
		return super.onOptionsItemSelected(menuItem);
	}



    /**
     * Both ids go through onBackPressed, so the toolbar up arrow records the change flag and fires
     * sync just like the back key.
     */
    private void executeActionId(int actionId) {
		switch (actionId) {
			case android.R.id.title:
			case android.R.id.home:{
				onBackPressed();
			}break;
		}
	}
	
	/**
	 * Serves both create and rename. lbl is the label being renamed and is null on create, while
	 * isNew picks addLabel or updateLabel.
	 */
	private void addEditLabel(String title,String buttonText, final DBLabel lbl,final boolean isNew) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		RelativeLayout container=new RelativeLayout(this);
		RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.setMargins(10,0,10,0);
		
		final EditText input = new EditText(this);
		if(lbl==null){
			input.setText("");
		}else{
			input.setText(lbl.getName());
		} 
		input.selectAll();
		container.addView(input,rp);
		builder.setTitle(title);
		builder.setView(container);
		builder.setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The name is trimmed, so input of only spaces is rejected. The existence
						// check runs before any write, for rename as well as create.
						String labelName=input.getText().toString().trim();
						if(labelName.equals("")){
							Message.showToast(LabelAddRemoveActivity.this,"Please provide a valid "+getResources().getString(R.string.collections)+" name");	
						}else{
							boolean isLabelExists=DBHelper.getInstance(LabelAddRemoveActivity.this).isLabelExist(labelName);
							if(isLabelExists){
                                Message.showToast(LabelAddRemoveActivity.this, "'" + input.getText().toString().trim() + "' "+getResources().getString(R.string.collections)+" already exists.");
                            }else{
                                // result stays -1 unless a write succeeds: addLabel returns -1 on
                                // failure, and a successful update sets it to 1. Only then are the
                                // lists reloaded and the panel re-rendered, so a failed write
                                // leaves the grid as it was.
                                long result=-1;
                                if(isNew){
                                    DBLabel label=new DBLabel(labelName,-1);
                                    result=DBHelper.getInstance(LabelAddRemoveActivity.this).addLabel(label);
                                    if(result==-1){
                                        Message.showToast(LabelAddRemoveActivity.this, "Fail to create new "+getResources().getString(R.string.collections)+" '" + input.getText().toString().trim() + "'.");
                                    }else{
                                        Message.showToast(LabelAddRemoveActivity.this, "'" + input.getText().toString().trim() + "' "+getResources().getString(R.string.collections)+" created successfully.");
                                    }
                                    CastAnalytics.getInstance().registerEvent("Label","Add Label", LabelAddRemoveActivity.this.getClass().getSimpleName(), 0);
                                }else{
                                    // Copies id, parent, json and reserved from the original
                                    // label, so updateLabel changes only the name.
                                    DBLabel label=new DBLabel();
                                    label.setId(lbl.getId());
                                    label.setParentLabelId(lbl.getParentLabelId());
                                    label.setName(labelName);
                                    label.setJson(lbl.getJson());
                                    label.setReserved(lbl.getReserved());
                                    boolean isUpdated=DBHelper.getInstance(LabelAddRemoveActivity.this).updateLabel(label);
                                    if(isUpdated){
                                        result=1;
                                        Message.showToast(LabelAddRemoveActivity.this, "'" + input.getText().toString().trim() + "' "+getResources().getString(R.string.collections)+" updated successfully.");
                                        CastAnalytics.getInstance().registerEvent("Label","Edit Label", LabelAddRemoveActivity.this.getClass().getSimpleName(), 0);
                                    }else{
                                        Message.showToast(LabelAddRemoveActivity.this, getResources().getString(R.string.collections) + " '" + input.getText().toString().trim() + "' already exist.");
                                    }
                                }
                                if (result != -1) {
                                    retrieveAllLabels();
                                    renderLabelViewPanel();
                                }
                            }
						} 
					}
				});
		// Cancel only dismisses the dialog; nothing is written.
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();  
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Saves "1" or "0" on every exit, so the stored flag reflects only the latest visit. The sync
     * broadcast is sent only when a checkbox was clicked.
     */
    @Override
	public void onBackPressed() {
		SharedPreferencesController sp=SharedPreferencesController.getInstance(this);
		if(userHasChange){
			SyncUtils.fireSyncBroadcastNotification(getApplicationContext(), Constants.SYNC_BROADCAST, Constants.LABEL_NAME_UPDATED);

			sp.saveValueToShPreferences("userHasChangeLabels", "1");

		}else{
			sp.saveValueToShPreferences("userHasChangeLabels", "0");
		}
		super.onBackPressed();
	}

    /**
     * While connected, this opens the cast popup anchored on the menu button. Otherwise it builds
     * an ACTION_VIEW intent from a URL for Facebook items or a file URI for local ones.
     */
    private void onTap() {

        if(CCManager.getInstance(getApplicationContext()).isConnected(getApplicationContext())){

            final ImageButton menu = (ImageButton)findViewById(R.id.menu);
            CastUtil.showPopup(this, null, menu, castItem, false);

        } else {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if(castItem.getSource() == Constants.SOURCE_FACEBOOK){
                String url = "";
                if(castItem.getType() == Constants.FILE_TYPE_IMAGE){
                    url = castItem.getPrimaryThumbnailImagePath();
                }else if(castItem.getType() == Constants.FILE_TYPE_VIDEO ){
                    url = castItem.getFilePath();
                }

                Uri.Builder builder=Uri.parse(url).buildUpon();

                uri = builder.build();

            }else{
                File file = new File(castItem.getFilePath());
                uri = Uri.fromFile(file);
            }


            // The MIME type follows the item type. Any other type leaves the intent without data
            // or a type.
            if(castItem.getType()==Constants.FILE_TYPE_IMAGE){
                intent.setDataAndType(uri, "image/*");
            }else if(castItem.getType()==Constants.FILE_TYPE_VIDEO){
                intent.setDataAndType(uri, "video/*");
            }else if(castItem.getType()==Constants.FILE_TYPE_AUDIO){
                intent.setDataAndType(uri, "audio/*");
            }
            // The intent is started only when Util.isCallable reports true; otherwise a long toast
            // shows the URI.
            if (Util.isCallable(getApplicationContext(), intent)) {
                startActivity(intent);
            } else {
                Message.showLongToast(this, "No appropriate application found to load '" +uri.toString()+"'");
            }
        }
    }

    /**
     * The menu is null-checked before use. The fab icon is re-derived from CCManager's current
     * state rather than from which callback fired, and fab visibility is left unchanged.
     */
    @Override
    public void onConnected() {
        ImageButton menu = (ImageButton)findViewById(R.id.menu);
        if(menu!=null) {
            menu.setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        if(CCManager.getInstance(getApplicationContext()).isConnected(getApplicationContext())){
            fab.setImageResource(R.drawable.mr_ic_media_route_off_holo_dark);
        }else{
            fab.setImageResource(R.drawable.ic_action_av_play);
        }
    }

    @Override
    public void onDisconnected() {
        // Mirrors onConnected: the menu is hidden and the fab icon again follows CCManager's live
        // state.
        ImageButton menu = (ImageButton)findViewById(R.id.menu);
        if(menu!=null){
            menu.setVisibility(View.GONE);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        if(CCManager.getInstance(getApplicationContext()).isConnected(getApplicationContext())){
            fab.setImageResource(R.drawable.mr_ic_media_route_off_holo_dark);
        }else{
            fab.setImageResource(R.drawable.ic_action_av_play);
        }
    }

    /**
     * Ads show only when not premium. The is_for_amazon string picks an Amazon AdLayout or an
     * AdMob banner, and either view is kept in a field for onDestroy.
     */
    private void showAd() {
        if (!Constants.isPremiumVersion) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
            if (getResources().getString(R.string.is_for_amazon).equals("true")) {
                //amazon ad view
                amazonAdView = new AdLayout(this);
                adLayout.addView(amazonAdView, p);
                AdTargetingOptions adOptions = new AdTargetingOptions();
                amazonAdView.loadAd(adOptions);
            } else {
                //admob add view
                try {
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
                    adLayout.addView(adView, p);
                    AdRequest adRequest = Util.getGoogleAdRequest();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    Logger.i(TAG, e.toString());
                }
            }
        } else {
            hideAd();
        }
    }

    /**
     * Premium builds remove any child views and hide the container; the null check covers a layout
     * without adLayout.
     */
    private void hideAd() {
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        if(adLayout!=null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

}
