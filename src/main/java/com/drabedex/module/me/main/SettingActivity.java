/*
 * Lists the download folders from DownloadPathUtils as single-choice rows and stores the tapped
 * row's index under "settingDownPath". The stored index is the only link between a row and a
 * folder, so the order returned by getSettingPaths must stay stable.
 */
package com.drabedex.module.me.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.SettingDownPathEntity;
import com.drabedex.module.common.support.DownloadPathUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.me.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置: the download folder, stored as the index "settingDownPath" that the download manager reads
 * when it starts.
 */
public class SettingActivity extends BaseBackActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_setting_title;
    }

    @Override
    protected void initView() {
        List<String> paths = new ArrayList<>();
        for (SettingDownPathEntity p : DownloadPathUtils.getSettingPaths(this)) {
            paths.add("下载到：" + p.getPath());
        }
        ListView list = (ListView) findViewById(R.id.lv_me_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, paths));
        // The stored index is capped at the last row, so an index left from a longer folder list
        // (say 3 with two folders) checks row 1. With nothing stored, row 0 is checked.
        list.setItemChecked(Math.min(PreferenceStore.getInstance().getInt("settingDownPath", 0), paths.size() - 1), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is saved on tap with no confirm step, and the index, not the path
                // text, is what is stored.
                PreferenceStore.getInstance().putInt("settingDownPath", position);
            }
        });
    }
}
