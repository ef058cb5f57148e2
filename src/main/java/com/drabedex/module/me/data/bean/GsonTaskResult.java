/*
 * Extends BaseResult with a TaskData payload, which is null until set.
 */
package com.drabedex.module.me.data.bean;

import com.drabedex.module.common.bean.BaseResult;

public class GsonTaskResult extends BaseResult {
    public TaskData getData() {
        return data;
    }

    public void setData(TaskData data) {
        this.data = data;
    }

    TaskData data;
}
