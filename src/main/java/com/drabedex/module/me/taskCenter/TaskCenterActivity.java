/*
 * Shows the signed-in user's points and task list, and completes a task when its row is tapped.
 * loadTasks fills tasks and the rows from the server in one callback, so row positions and tasks
 * stay aligned. doTask posts the task id, credits points through ServerSync on success and calls
 * loadTasks again to redraw. Without a stored user the screen closes itself on load.
 */
package com.drabedex.module.me.taskCenter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.GsonResult;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.UserApi;
import com.drabedex.module.me.data.bean.GsonTaskResult;
import com.drabedex.module.me.data.bean.TaskEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务中心 (login-gated): today's tasks from the server; tapping an open task does it there and adds
 * its points to the user.
 */
public class TaskCenterActivity extends BaseBackActivity {

    TextView pointText;
    ListView taskList;
    /**
     * Each load replaces this list rather than changing it. Until the first answer arrives it is
     * empty and the list has no rows to tap.
     */
    List<TaskEntity> tasks = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_task_title;
    }

    @Override
    protected void initView() {
        pointText = (TextView) findViewById(R.id.tv_me_list_head);
        taskList = (ListView) findViewById(R.id.lv_me_list);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doTask(tasks.get(position));
            }
        });
        loadTasks();
    }

    void loadTasks() {
        final UserEntity user = UserManager.getUser();
        if (user == null) {
            // With no stored user the screen ends here and nothing is requested.
            finish();
            return;
        }
        pointText.setVisibility(View.VISIBLE);
        // The points are read from the stored user before the request, so they show the value
        // stored at that moment.
        pointText.setText("我的积分：" + user.getPoint());
        UserApi.post("app/task/get_task_list", user.getUid(), user.getPassword(), null, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonTaskResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonTaskResult.class);
                // A missing level anywhere in the answer yields an empty list, which clears the
                // rows.
                tasks = result != null && result.getData() != null && result.getData().getTask_list() != null
                        ? result.getData().getTask_list() : Collections.<TaskEntity>emptyList();
                List<String> rows = new ArrayList<>();
                for (TaskEntity t : tasks) {
                    // For example, title T, point 5, 1 of 3 done and is_done "1" gives "T  +5积分
                    // 1/3  已完成". Any is_done other than "1" leaves off the suffix.
                    rows.add(t.getTask_title() + "  +" + t.getTask_point() + "积分  " + t.getDo_times() + "/"
                            + t.getTask_max_times() + ("1".equals(t.getIs_done()) ? "  已完成" : ""));
                }
                taskList.setAdapter(new ArrayAdapter<>(TaskCenterActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show("网络错误，请稍后再试");
            }
        });
    }

    void doTask(final TaskEntity task) {
        final UserEntity user = UserManager.getUser();
        // Taps on done tasks, or while signed out, are ignored; is_done here is the value from the
        // last load.
        if (user == null || "1".equals(task.getIs_done())) {
            return;
        }
        // The task id goes as the only extra field, "tid", next to uid and password.
        UserApi.post("app/task/do_task", user.getUid(), user.getPassword(), Collections.<String, Object>singletonMap("tid", task.getId()), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                GsonResult result = JsonParser.fromJson(StringUtils.decode((String) body), GsonResult.class);
                if (result != null && "0".equals(result.getRetcode())) {
                    // Points are credited using the title and point of the task as listed, and the
                    // list is then reloaded to show the new counts.
                    ServerSync.updatePoints(user, task.getTask_title(), task.getTask_point());
                    ToastUtils.show("完成任务，积分+" + task.getTask_point());
                    loadTasks();
                } else if (result != null) {
                    // A failure that parsed shows the server's message; a body that did not parse
                    // shows nothing.
                    ToastUtils.show(result.getMsg());
                }
            }
        });
    }
}
