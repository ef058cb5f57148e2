/*
 * Searches stored SongEntity rows by title as the user types and plays a tapped result. Each text
 * change trims the input and runs search, which refills two lists kept in step: songs holds the
 * entities and the adapter holds their titles at the same positions. A tap uses that shared
 * position to pick the song and sends a copy of all current results as the playlist.
 */
package com.drabedex.module.main.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.main.R;

import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored songs by title; a tap plays the song, with the results as the playlist.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Index-aligned with the adapter rows; search clears and refills both together.
     */
    private final List<SongEntity> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText input = findViewById(R.id.et_search);
        ListView list = findViewById(R.id.lv_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The results are copied, so a later search that clears songs does not change the
                // list placed in the Bundle.
                bundle.putSerializable("songList", (Serializable) new ArrayList<>(songs));
                ARouter.getInstance().build("/video/play").withInt("type", 3).withInt("isCategoryData", 2)
                        .withInt("conid", songs.get(position).getConid()).withBundle("videoBundle", bundle).navigation();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input made only of spaces searches nothing and leaves the list
                // empty.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.iv_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search(String word) {
        songs.clear();
        adapter.clear();
        // An empty word clears the results instead of running a pattern of just the two wildcards,
        // which would match every title.
        if (word.length() > 0) {
            // The word is matched anywhere in the title through a bound LIKE parameter.
            songs.addAll(DataSupport.where("title like ?", "%" + word + "%").find(SongEntity.class));
            for (SongEntity song : songs) {
                adapter.add(song.getTitle());
            }
        }
    }
}
