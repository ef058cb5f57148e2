/*
 * Offers fixed stop choices as single-choice rows, saves the tapped text under
 * "SETTING_SLEEP_TIME" and shows it in a toast.
 */
package com.drabedex.module.me.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.me.R;

import java.util.Arrays;
import java.util.List;

/**
 * 定时播放: chooses when the player stops, stored as "SETTING_SLEEP_TIME" (the player reads the
 * same texts; none stored counts as "15分").
 */
public class SleepTimeActivity extends BaseBackActivity {

    /**
     * Values are stored and matched as text, so changing a label stops it matching a value saved
     * earlier. Minute choices ("分") and song-count choices ("首") share this one list.
     */
    static final List<String> OPTIONS = Arrays.asList("15分", "30分", "45分", "60分", "3首", "5首", "10首");

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_sleep_title;
    }

    @Override
    protected void initView() {
        ListView list = (ListView) findViewById(R.id.lv_me_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, OPTIONS));
        String current = PreferenceStore.getInstance().getStringOrNull("SETTING_SLEEP_TIME");
        // indexOf gives -1 for null or for any text not in OPTIONS, and max turns that into row 0,
        // the first option.
        list.setItemChecked(Math.max(0, OPTIONS.indexOf(current)), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text itself is stored, not the position, so reordering OPTIONS does not
                // change what an existing value means.
                PreferenceStore.getInstance().putString("SETTING_SLEEP_TIME", OPTIONS.get(position));
                ToastUtils.show("已设置：" + OPTIONS.get(position));
            }
        });
    }
}
