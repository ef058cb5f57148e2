/*
 * Describes one task: its id, type, title, point value, how many times it has been done against a
 * maximum, a done flag and a creation time. Every field is a String with no conversion, so callers
 * must parse values themselves before doing arithmetic or comparisons.
 */
package com.drabedex.module.me.data.bean;

import java.io.Serializable;

public class TaskEntity implements Serializable{
    String create_at;
    /**
     * do_times pairs with task_max_times. Both are text, so compare them as numbers after parsing:
     * as strings, "10" sorts before "9".
     */
    String do_times;
    String id;

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getDo_times() {
        return do_times;
    }

    public void setDo_times(String do_times) {
        this.do_times = do_times;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_done() {
        return is_done;
    }

    public void setIs_done(String is_done) {
        this.is_done = is_done;
    }

    public String getTask_max_times() {
        return task_max_times;
    }

    public void setTask_max_times(String task_max_times) {
        this.task_max_times = task_max_times;
    }

    public String getTask_point() {
        return task_point;
    }

    public void setTask_point(String task_point) {
        this.task_point = task_point;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * is_done is a String flag rather than a boolean. These fields are declared after the
     * accessors that use them.
     */
    String is_done;
    String task_max_times;
    String task_point;
    String task_title;
    String type;
}
