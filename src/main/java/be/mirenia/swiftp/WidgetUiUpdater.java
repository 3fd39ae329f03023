package be.mirenia.swiftp;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.HashSet;
import java.util.Iterator;

public class WidgetUiUpdater {

    // the widget ids are used to iterate when updating
    private static HashSet widgetIds = new HashSet();
    private static Context context;
    private static AppWidgetManager appWidgetManager;
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            updateWidgets();
        }
    };


    protected static void clearWidgetIds() {
        widgetIds.clear();
    }


    protected static void removeWidgetIds(int[] ids) {
        if (!widgetIds.isEmpty()) {
            for (int id: ids) {
                widgetIds.remove(new Integer(id));
            }
        }
    }


    protected static void registerWidgets(int[] ids, Context ctx,
            AppWidgetManager appWidgets) {
        WidgetUiUpdater.context = ctx;
        WidgetUiUpdater.appWidgetManager = appWidgets;
        for (int id : ids) {
            widgetIds.add(new Integer(id));
        }
    }


    protected static void onServerStarted() {
    }


    protected static void onServerStopped() {
    }


    // this will be called when a change of ANY widget is needed
    static void updateWidgets() {
        String pkgName = context.getPackageName();
        RemoteViews updateView = new RemoteViews(pkgName, AppUtil.getResourceId(context,"R.layout.exmobi_widget"));
        boolean isRunning = FTPServerService.isRunning();
        if (isRunning) {
            updateView.setViewVisibility(AppUtil.getResourceId(context,"R.id.exmobi_widget_button_on"),
                    View.VISIBLE);
            updateView.setViewVisibility(AppUtil.getResourceId(context,"R.id.exmobi_widget_button_off"),
                    View.GONE);
        } else {
            updateView.setViewVisibility(AppUtil.getResourceId(context,"R.id.exmobi_widget_button_on"),
                    View.GONE);
            updateView.setViewVisibility(AppUtil.getResourceId(context,"R.id.exmobi_widget_button_off"),
                    View.VISIBLE);
        }
        // push the new view to every registered widget
        for (Iterator it = widgetIds.iterator(); it.hasNext();) {
            Integer id = (Integer) it.next();
            int intId = id.intValue();
            appWidgetManager.updateAppWidget(intId, updateView);
        }
    }
}
