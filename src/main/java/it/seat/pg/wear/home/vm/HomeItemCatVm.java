/*
 * Home list entry wrapping a category. The public constructor tags it with type 2, the protected
 * one lets subclasses pick another type, and both name and icon come directly from the wrapped
 * Category.
 */
package it.seat.pg.wear.home.vm;

import android.content.Context;

import it.seat.mobile.pg.settings.model.Categories.Category;

public class HomeItemCatVm extends HomeItemVm<Category> {
    public HomeItemCatVm(Category cat) {
        this(2, cat);
    }

    protected HomeItemCatVm(int type, Category category) {
        super(type, category);
    }

    @Override
    public String getName() {
        return searchToken.getName();
    }

    @Override
    public int getIconRes(Context context) {
        return searchToken.getIconRes();
    }
}
