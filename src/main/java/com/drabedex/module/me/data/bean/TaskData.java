/*
 * Holds task_list, the TaskEntity items that GsonTaskResult carries as its payload. The list stays
 * null until setTask_list is called.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;
import java.util.List;

public class TaskData implements Serializable{
    public List<TaskEntity> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<TaskEntity> task_list) {
        this.task_list = task_list;
    }

    List<TaskEntity> task_list;
}
