/*
 * Presenter/view pair for publishing: the view calls publish with credentials, a description and
 * files. The presenter answers through the three view callbacks.
 */
package com.drabedex.module.shop.gallery.crop;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;

import java.io.File;
import java.util.List;

public interface PublishContract {

    interface PublishPresenter extends BasePresenter {

        void publish(String uid, String password, String description, List<File> file, boolean test);

    }

    interface PublishView extends BasePresenter2<PublishPresenter> {

        void onPublishSuccess();

        void onPublishFailed();

        void onPublishReset();

    }

}
