/*
 * Builds lists of VIP icon items from two parallel 26-entry drawable arrays through an eagerly
 * created singleton. buildPreviewItems makes items marked as preview from the first entries and
 * takes each price from the matching song. buildItems makes items not marked as preview, starting
 * at a given index. Both methods cap the item count at count, so that value must never exceed the
 * length of the arrays.
 */
package com.drabedex.module.video;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.video.data.model.VipIconItem;

import java.util.ArrayList;
import java.util.List;

public class VipIconProvider {

    private static VipIconProvider instance = new VipIconProvider();

    public static VipIconProvider getInstance() {
        return instance;
    }

    /**
     * Upper bound on built items; it matches the 26 entries in each array, and raising it above 26
     * would make both builders index past the arrays.
     */
    public int count = 26;

    public int[] preIcons = {
            R.drawable.vip_details_icon_1set_pre,
            R.drawable.vip_details_icon_2set_pre,
            R.drawable.vip_details_icon_3set_pre,
            R.drawable.vip_details_icon_4set_pre,
            R.drawable.vip_details_icon_5set_pre,
            R.drawable.vip_details_icon_6set_pre,
            R.drawable.vip_details_icon_7set_pre,
            R.drawable.vip_details_icon_8set_pre,
            R.drawable.vip_details_icon_9set_pre,
            R.drawable.vip_details_icon_10set_pre,
            R.drawable.vip_details_icon_11set_pre,
            R.drawable.vip_details_icon_12set_pre,
            R.drawable.vip_details_icon_13set_pre,
            R.drawable.vip_details_icon_14set_pre,
            R.drawable.vip_details_icon_15set_pre,
            R.drawable.vip_details_icon_16set_pre,
            R.drawable.vip_details_icon_17set_pre,
            R.drawable.vip_details_icon_18set_pre,
            R.drawable.vip_details_icon_19set_pre,
            R.drawable.vip_details_icon_20set_pre,
            R.drawable.vip_details_icon_21set_pre,
            R.drawable.vip_details_icon_22set_pre,
            R.drawable.vip_details_icon_23set_pre,
            R.drawable.vip_details_icon_24set_pre,
            R.drawable.vip_details_icon_25set_pre,
            R.drawable.vip_details_icon_26set_pre
    };

    public int[] icons = {
            R.drawable.vip_details_icon_1set,
            R.drawable.vip_details_icon_2set,
            R.drawable.vip_details_icon_3set,
            R.drawable.vip_details_icon_4set,
            R.drawable.vip_details_icon_5set,
            R.drawable.vip_details_icon_6set,
            R.drawable.vip_details_icon_7set,
            R.drawable.vip_details_icon_8set,
            R.drawable.vip_details_icon_9set,
            R.drawable.vip_details_icon_10set,
            R.drawable.vip_details_icon_11set,
            R.drawable.vip_details_icon_12set,
            R.drawable.vip_details_icon_13set,
            R.drawable.vip_details_icon_14set,
            R.drawable.vip_details_icon_15set,
            R.drawable.vip_details_icon_16set,
            R.drawable.vip_details_icon_17set,
            R.drawable.vip_details_icon_18set,
            R.drawable.vip_details_icon_19set,
            R.drawable.vip_details_icon_20set,
            R.drawable.vip_details_icon_21set,
            R.drawable.vip_details_icon_22set,
            R.drawable.vip_details_icon_23set,
            R.drawable.vip_details_icon_24set,
            R.drawable.vip_details_icon_25set,
            R.drawable.vip_details_icon_26set
    };


    /**
     * Returns min(lastCount, count) items; a lastCount of zero or less gives an empty list. songs
     * must hold at least that many entries, since song i supplies the price of item i.
     */
    public List<VipIconItem> buildPreviewItems(int lastCount, List<SongEntity> songs) {
        List<VipIconItem> vipIconItems = new ArrayList<VipIconItem>();
        int realCount = lastCount > count ? count : lastCount;
        for (int i = 0; i < realCount; i++) {
            VipIconItem vipIconItem = new VipIconItem();
            vipIconItem.setIconRes(preIcons[i]);
            vipIconItem.setPreview(true);
            SongEntity entity = songs.get(i);
            // The price is the integer parse of getPic_bh of the song at the same index.
            vipIconItem.setPrice(StringUtils.toInt(entity.getPic_bh()));
            vipIconItems.add(vipIconItem);
        }
        return vipIconItems;
    }

    /**
     * Returns the non-preview items from index lastId up to min(totalCount, count) minus one. For
     * example, lastId 3 with totalCount 10 gives the items for icons 3 to 9, which is 7 items.
     */
    public List<VipIconItem> buildItems(int lastId, int totalCount) {
        List<VipIconItem> vipIconItems = new ArrayList<VipIconItem>();
        // A lastId past totalCount is pulled back to it, so the loop below runs zero times instead
        // of starting out of range. lastId must not be negative, since it is used directly as an
        // array index.
        if (lastId > totalCount) {
            lastId = totalCount;
        }
        // When lastId is larger than this cap, for example lastId 30 with totalCount 40 and a cap
        // of 26, the result is empty.
        int realCount = totalCount > count ? count : totalCount;
        for (int i = lastId; i < realCount; i++) {
            VipIconItem vipIconItem = new VipIconItem();
            vipIconItem.setIconRes(icons[i]);
            vipIconItem.setPreview(false);
            vipIconItems.add(vipIconItem);
        }
        return vipIconItems;
    }

}
