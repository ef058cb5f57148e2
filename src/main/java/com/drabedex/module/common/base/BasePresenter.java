package com.drabedex.module.common.base;

/**
 * Presenter side of a contract.
 */
public interface BasePresenter {

    default void start() {
    }

    default void detach() {
    }
}
