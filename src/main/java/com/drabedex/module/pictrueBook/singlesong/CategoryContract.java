/*
 * Declares the two sides of category loading: the Presenter side receives songs, errors and a
 * content-shown call, and the View2 side loads a category by id.
 */
package com.drabedex.module.pictrueBook.singlesong;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.common.bean.AgeEntity;

import java.util.List;

public interface CategoryContract {
    interface Presenter extends BasePresenter2<View2> {
        void showSongs(List<AgeEntity> categories);
        void showError();
        void showContent();
    }
    interface View2 extends BasePresenter {
        void loadCategory(int categoryId);
    }
}
