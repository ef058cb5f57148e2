package com.drabedex.module.common.base;

/**
 * View side of a contract: the presenter hands itself over when it is made.
 */
public interface BasePresenter2<T> {

    void setPresenter(T presenter);
}
