package widgetsupport

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL

/**
 * Loads the widget's data from the back end at the stored base url and stores it for the renderer.
 * Any failure is thrown to the caller.
 */
object WidgetDataLoader {

    suspend fun load(context: Context) = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences("app.widget", Context.MODE_PRIVATE)
        val data = JSONObject(URL("${prefs.getString("baseUrl", null)}/widget").readText())
        prefs.edit().putInt("unReadMessageCount", data.getInt("unReadMessageCount")).apply()
    }
}
