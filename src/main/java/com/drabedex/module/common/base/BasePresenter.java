package com.drabedex.module.common.base;

/**
 * Presenter side of the contracts.
 */
public interface BasePresenter {

    default void start() {
    }

    default void detach() {
    }
}
