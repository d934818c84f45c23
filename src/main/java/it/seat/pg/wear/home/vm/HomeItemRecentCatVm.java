/*
 * Category entry tagged with type 1, used for categories found among recent searches.
 */
package it.seat.pg.wear.home.vm;

import it.seat.mobile.pg.settings.model.Categories.Category;

public class HomeItemRecentCatVm extends HomeItemCatVm {
    public HomeItemRecentCatVm(Category content) {
        super(1, content);
    }
}
