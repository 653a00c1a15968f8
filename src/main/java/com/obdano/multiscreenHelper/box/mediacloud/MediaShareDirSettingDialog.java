/*
 * Lets the user choose which scanned directories of one media type are shared; the type comes from
 * the "type" extra (0 image, 1 audio, 2 video). onCreate starts MediaStoreUtils.scanMediaDir with
 * a listener whose finish calls Init. Init binds the views and listeners and builds a DirAdapter
 * from the static MediaStoreUtils name and state arrays for that type. The adapter edits its own
 * copy of the check states. Confirm writes that copy back to MediaStoreUtils, stores the checked
 * names through SharedPrefsHelper and sets result 1, 2 or 3; every other way out leaves result 0.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 文件夹选择对话框，分图片，语音，视频三种不同的资源分别扫描文件夹
 */
public class MediaShareDirSettingDialog extends FragmentActivity {
    private static final String TAG = "MediaShareDirSettingDialog";
    private MediaStoreUtils mediaStoreUtils;
    /**
     * Stays 0 unless confirm saved a selection; finish returns it to the launching activity.
     */
    private int resultCode = 0;
    private DirAdapter adapter;
    private int dirType;
    private ListView dirList;
    private Button confirmButton;
    private Button cancelButton;
    private TextView pathMsg;
    private View outsidePanel;
    private LinearLayout inputLayout;
    /**
     * Set by Init to the MediaStoreUtils map for dirType, keyed by directory name. getView reads
     * the file lists from it.
     */
    Map<String, List<MediaInfo>> dirMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.media_dir_select_dialog);
        mediaStoreUtils = new MediaStoreUtils();
        scanDirs();
    }

    private void scanDirs() {
        // A missing extra gives -1. In that case no listener is registered and no scan is started,
        // so Init is never reached from here.
        dirType = getIntent().getIntExtra("type", -1);
        if (dirType == -1) {
            Logger.error(TAG, "type is empty");
        } else {
            // type: 0 图片，1 音频，2 视频
            switch (dirType) {
                // The listener is registered before scanMediaDir is called, so it is already in
                // place when the scan reports that it has finished.
                case 0:
                    mediaStoreUtils.setImageLoadFinished(loadListener);
                    break;
                case 1:
                    mediaStoreUtils.setAudioLoadFinished(loadListener);
                    break;
                case 2:
                    mediaStoreUtils.setVideoLoadFinished(loadListener);
                    break;
                default:
                    break;
            }
            mediaStoreUtils.scanMediaDir(this, dirType, false);
        }

    }

    /**
     * One listener instance serves all three types, even though its declared type is
     * AudioLoadListener. Its finish passes control to Init.
     */
    private MediaStoreUtils.AudioLoadListener loadListener = new MediaStoreUtils.AudioLoadListener() {
        @Override
        public void finish() {
            Init();
        }
    };

    @Override
    public void finish() {
        // Every exit path goes through here, so the caller always receives 0 or the code set by
        // saveSelection.
        setResult(resultCode);
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Normally Init has already created the adapter. The null branch builds one from the current
     * static arrays so that checkedStates can be read.
     */
    private void saveSelection(int type) {
        if (adapter == null) {
            adapter = new DirAdapter(this);
            dirList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            // checkedStates is null when the type's static arrays were missing. In that case
            // nothing is saved and resultCode stays 0.
            if (adapter.checkedStates != null) {
                switch (type) {
                    case 0:
                        // A clone keeps the stored array separate from the adapter's array, so
                        // later toggles in this adapter do not change MediaStoreUtils.
                        MediaStoreUtils.imageDirStates = adapter.checkedStates.clone();
                        String dirs = "";
                        for (int i = 0, length = MediaStoreUtils.imageDirStates.length; i < length; i++) {
                            if (MediaStoreUtils.imageDirStates[i]) {
                                // Builds the string in index order: the first checked name goes in
                                // bare and each later one gets a leading comma. Names
                                // ["DCIM","Music","Camera"] with states [true,false,true] give
                                // "DCIM,Camera". With nothing checked the result is "", which the
                                // settings screen shows as 0.
                                dirs = dirs + ("".equals(dirs) ? MediaStoreUtils.imageDirNames[i] : "," + MediaStoreUtils.imageDirNames[i]);
                            }
                        }
                        // The string is persisted and also copied into
                        // MediaStoreUtils.sharedImageDirs, so code that reads the static field
                        // sees the new value without going back to preferences.
                        SharedPrefsHelper.saveSharedImageDir(this, dirs);
                        MediaStoreUtils.sharedImageDirs = dirs;
                        resultCode = 1;
                        break;

                    // Same steps as the image case, applied to the audio arrays, with result code
                    // 2.
                    case 1:
                        MediaStoreUtils.audioDirStates = adapter.checkedStates.clone();
                        String audioDirs = "";
                        for (int i = 0, length = MediaStoreUtils.audioDirStates.length; i < length; i++) {
                            if (MediaStoreUtils.audioDirStates[i]) {
                                audioDirs = audioDirs + ("".equals(audioDirs) ? MediaStoreUtils.audioDirNames[i] : "," + MediaStoreUtils.audioDirNames[i]);
                            }
                        }
                        SharedPrefsHelper.saveSharedAudioDir(this, audioDirs);
                        MediaStoreUtils.sharedAudioDirs = audioDirs;
                        resultCode = 2;

                        break;

                    // Same steps again for the video arrays, with result code 3.
                    case 2:
                        MediaStoreUtils.videoDirStates = adapter.checkedStates.clone();
                        String videoDirs = "";
                        for (int i = 0, length = MediaStoreUtils.videoDirStates.length; i < length; i++) {
                            if (MediaStoreUtils.videoDirStates[i]) {
                                videoDirs = videoDirs + ("".equals(videoDirs) ? MediaStoreUtils.videoDirNames[i] : "," + MediaStoreUtils.videoDirNames[i]);
                            }
                        }
                        SharedPrefsHelper.saveSharedVideoDir(this, videoDirs);
                        MediaStoreUtils.sharedVideoDirs = videoDirs;
                        resultCode = 3;

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs when the scan's listener fires. dirMap has to be chosen before the adapter is created,
     * because getView reads it for every row.
     */
    public void Init() {
        if (dirType == 0) {
            dirMap = MediaStoreUtils.imageDirMap;
        } else if (2 == dirType) {
            dirMap = MediaStoreUtils.videoDirMap;
        } else if (1 == dirType) {
            dirMap = MediaStoreUtils.audioDirMap;
        }
        dirList = (ListView) findViewById(R.id.lv_dir_list);
        LinearLayout dir_ctr_lay = (LinearLayout) findViewById(R.id.dir_ctr_lay);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        pathMsg = (TextView) findViewById(R.id.tv_path_msg);

        outsidePanel = findViewById(R.id.dir_setting_outside_panel);
        inputLayout = (LinearLayout) findViewById(R.id.layout_discuss_input);
        bindListeners();
        adapter = new DirAdapter(this);
        dirList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The list and the button bar become visible only when the map has entries; otherwise the
        // visibilities from the layout are left unchanged.
        if (!dirMap.isEmpty()) {
            pathMsg.setVisibility(View.GONE);
            dirList.setVisibility(View.VISIBLE);
            dir_ctr_lay.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries the ViewHolder that getView stored in its tag. The toggle is
                // copied into checkedStates because getView resets every recycled row's box from
                // that array.
                ViewHolder vh = (ViewHolder) view.getTag();
                vh.checkBox.toggle();
                adapter.checkedStates[position] = vh.checkBox.isChecked();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // saveSelection runs before finish, so resultCode is already set when finish
                // passes it back.
                saveSelection(dirType);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the outside panel dismisses the dialog without saving, just like cancel.
        outsidePanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // A tap on the input layout also closes the dialog without saving.
        inputLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Caches one row's subviews in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        CheckBox checkBox;
        ImageView thumbView;
        TextView nameText;
        TextView countText;
    }

    public class DirAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Refers directly to the MediaStoreUtils array for the type. checkedStates, by contrast,
         * is a clone, so toggles change nothing shared until confirm.
         */
        String[] dirNames = null;
        public boolean[] checkedStates;

        public DirAdapter(Context context) {
            // dirType must already be set, because the constructor reads it. If either static
            // array for the type is null, dirNames and checkedStates stay null and the list has no
            // rows.
            switch (dirType) {
                case 0:
                    if (MediaStoreUtils.imageDirNames != null && MediaStoreUtils.imageDirStates != null) {
                        dirNames = MediaStoreUtils.imageDirNames;
                        checkedStates = MediaStoreUtils.imageDirStates.clone();
                    }
                    break;
                case 1:
                    if (MediaStoreUtils.audioDirNames != null && MediaStoreUtils.audioDirStates != null) {
                        dirNames = MediaStoreUtils.audioDirNames;
                        checkedStates = MediaStoreUtils.audioDirStates.clone();
                    }
                    break;
                case 2:
                    if (MediaStoreUtils.videoDirNames != null && MediaStoreUtils.videoDirStates != null) {
                        dirNames = MediaStoreUtils.videoDirNames;

                        checkedStates = MediaStoreUtils.videoDirStates.clone();
                    }
                    break;
                default:
                    break;
            }
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return dirNames == null ? 0 : dirNames.length;
        }

        @Override
        public Object getItem(int i) {
            return dirNames == null ? null : dirNames[i];
        }

        @Override
        public long getItemId(int i) {
            return dirNames == null ? 0 : i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder vh;

            if (view == null) {
                view = inflater.inflate(R.layout.dir_item_templete, null);

                vh = new ViewHolder();
                vh.checkBox = (CheckBox) view.findViewById(R.id.cb_item_check);
                vh.thumbView = (ImageView) view.findViewById(R.id.img_item_folder);
                vh.nameText = (TextView) view.findViewById(R.id.tv_dir_name);
                vh.countText = (TextView) view.findViewById(R.id.tv_file_count);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // A row is filled only when dirMap has entries. The name at position i is used as the
            // map key, and the row shows the size of that directory's list as its file count. Each
            // listed name needs at least one MediaInfo in dirMap, because get(0) supplies the
            // thumbnail.
            if (dirMap != null && !dirMap.isEmpty()) {
                switch (dirType) {
                    case 0:
                        if (MediaStoreUtils.imageDirNames[i] != null) {
                            vh.nameText.setText(MediaStoreUtils.imageDirNames[i]);
                            vh.countText.setText(getString(R.string.image_count, dirMap.get(MediaStoreUtils.imageDirNames[i]).size()));
                            String path = dirMap.get(MediaStoreUtils.imageDirNames[i]).get(0).getAbsolutePath();
                            Glide.with(MediaShareDirSettingDialog.this)
                                    .load("file:///" + path)
                                    .override(240, 400)
                                    .into(vh.thumbView);
                        }
                        break;
                    case 1:
                        if (MediaStoreUtils.audioDirNames[i] != null) {
                            vh.nameText.setText(MediaStoreUtils.audioDirNames[i]);
                            vh.countText.setText(getString(R.string.audio_count, dirMap.get(MediaStoreUtils.audioDirNames[i]).size()));
                            String path = dirMap.get(MediaStoreUtils.audioDirNames[i]).get(0).getThumbPath();
                            Glide.with(MediaShareDirSettingDialog.this)
                                    .load(path)
                                    .override(240, 400)
                                    .into(vh.thumbView);
                        }
                        break;
                    case 2:
                        if (MediaStoreUtils.videoDirNames[i] != null) {
                            vh.nameText.setText(MediaStoreUtils.videoDirNames[i]);
                            vh.countText.setText(getString(R.string.video_count, dirMap.get(MediaStoreUtils.videoDirNames[i]).size()));
                            String path = dirMap.get(MediaStoreUtils.videoDirNames[i]).get(0).getAbsolutePath();
                            Glide.with(MediaShareDirSettingDialog.this)
                                    .load("file:///" + path)
                                    .override(240, 400)
                                    .into(vh.thumbView);
                        }
                        break;
                    default:
                        break;
                }
                // The check state is set on every bind, because rows are recycled and a reused row
                // would otherwise show another directory's state.
                vh.checkBox.setChecked(checkedStates[i]);
            }
            return view;

        }
    }

}
