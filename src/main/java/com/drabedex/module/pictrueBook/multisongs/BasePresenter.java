package com.drabedex.module.pictrueBook.multisongs;

import android.content.Context;

/**
 * Holds the book screen that is in the foreground: bound in onResume, unbound in onPause.
 */
public class BasePresenter {

    private static final BasePresenter instance = new BasePresenter();
    private Object view;

    public static BasePresenter get(Context context) {
        return instance;
    }

    public void bind(Object view) {
        this.view = view;
    }

    public void unbind() {
        view = null;
    }
}
