/*
 * Declares the callback through which a category's age groups are delivered, or an empty result is
 * reported.
 */
package com.drabedex.module.pictrueBook.mvp;

import com.drabedex.module.common.bean.AgeEntity;

import java.util.List;

public interface AgeListContract {

    interface AgeListCallback {
        void onLoaded(List<AgeEntity> ageEntities);
        void onEmpty();
    }

}
