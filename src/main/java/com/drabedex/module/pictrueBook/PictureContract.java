/*
 * Declares the callbacks a picture-book list screen gets for loaded data, a failed load and the
 * loading state, plus its presenter type.
 */
package com.drabedex.module.pictrueBook;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.pictrueBook.mvp.bean.PictureBookData;

public interface PictureContract {

    interface View2{
        void onDataLoaded(PictureBookData data);
        void onLoadFailed();
        void onLoading();
    }

    interface Presenter extends BasePresenter {
    }
}
