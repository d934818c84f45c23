/*
 * Backs the widget's category list with CategoryRemoteViewsFactory, passing it the application
 * context and the intent that holds the widget id.
 */
package it.seat.mobile.pg.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CategoryWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CategoryRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
