/*
 * Defines the picture-book loading contract: a load call that answers its view with either the
 * assembled page data or an empty state.
 */
package com.drabedex.module.pictrueBook.mvp;

import com.drabedex.module.pictrueBook.mvp.bean.PictureBookData;

public interface PictureBookContract {

    interface PictureBookView{
        void showData(PictureBookData bookData);
        void showEmpty();
    }

    void load(PictureBookView view);
}
