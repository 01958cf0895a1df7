package widgetsupport

import android.content.Context
import android.widget.RemoteViews
import com.fennorio.yunandroid.R

/**
 * Writes the stored unread message count into the widget's views.
 */
object WidgetRenderer {

    fun render(views: RemoteViews, context: Context) {
        val count = context.getSharedPreferences("app.widget", Context.MODE_PRIVATE).getInt("unReadMessageCount", 0)
        views.setTextViewText(R.id.unReadMessageCount, count.toString())
    }
}
