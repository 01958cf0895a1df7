package com.fennorio.yunandroid

import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.fennorio.yunandroid.widget.IndexWidgetReceiver
import com.fennorio.yunandroid.widget.IndexWidgetWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun launch(action: String = Intent.ACTION_MAIN) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(action).setClass(app, MainActivity::class.java)).setup()

    private val prefs get() = app.getSharedPreferences("app.widget", Context.MODE_PRIVATE)

    /** A placed widget starts the refresh; it ends with the test. */
    @After
    fun stopRefresh() = IndexWidgetWorker.cancel(app)

    @Test
    fun shortcutGoesToDartOnlyAfterAgreement() {
        val engine = launch("x/y/scan").get().flutterEngine!!
        val sent = engine.listen()
        assertEquals("success true", engine.call("agreedPrivacyAgreement", false).answer)
        assertTrue(sent.isEmpty())
        assertEquals("success true", engine.call("agreedPrivacyAgreement", true).answer)
        assertEquals(listOf("shortcutItemAction scan"), sent.map { "${it.method} ${it.arguments}" })
    }

    @Test
    fun newIntentShortcutIsForwardedAtOnce() {
        val controller = launch()
        val sent = controller.get().flutterEngine!!.listen()
        controller.newIntent(Intent(Intent.ACTION_VIEW))
        controller.newIntent(Intent("a/b/message"))
        assertEquals(listOf("shortcutItemAction message"), sent.map { "${it.method} ${it.arguments}" })
    }

    @Test
    fun taskDescriptionIsFixed() {
        val activity = launch().get()
        activity.setTaskDescription(ActivityManager.TaskDescription("other"))
        val description = ReflectionHelpers.getField<ActivityManager.TaskDescription>(activity, "mTaskDescription")
        assertEquals("示例应用", description.label)
        assertEquals(R.drawable.ic_app_icon, description.iconResource)
    }

    @Test
    fun updateBadgeSendsTheLauncherBroadcast() {
        assertEquals("success true", launch().get().flutterEngine!!.call("updateBadge", 4).answer)
        val badge = shadowOf(app).broadcastIntents.single { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(4, badge.getIntExtra("badge_count", 0))
        assertEquals(app.packageName, badge.getStringExtra("badge_count_package_name"))
        assertEquals(MainActivity::class.java.name, badge.getStringExtra("badge_count_class_name"))
    }

    @Test
    fun placedWidgetShowsTheUnreadCount() {
        val id = placeWidget(app)
        val engine = launch().get().flutterEngine!!
        assertEquals("success true", engine.call("updateUnReadMessageCount", 3).answer)
        assertEquals("3", shownCount(app, id))
        prefs.edit().putInt("unReadMessageCount", 8).commit()
        assertEquals("success true", engine.call("updateUserInfo", hashMapOf("base_url" to "http://127.0.0.1:8000")).answer)
        assertEquals("http://127.0.0.1:8000", prefs.getString("baseUrl", null))
        assertEquals("8", shownCount(app, id))
        engine.call("updateUserInfo", hashMapOf<String, Any>())
        assertEquals("null", prefs.getString("baseUrl", null))
    }

    @Test
    fun pinAppWidgetAsksTheLauncherForTheReceiversWidget() {
        placeWidget(app)
        val manager = AppWidgetManager.getInstance(app)
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        assertEquals("success true", launch().get().flutterEngine!!.call("pinAppWidget", null).answer)
        val provider = ComponentName(app, IndexWidgetReceiver::class.java)
        assertEquals(2, manager.getAppWidgetIds(provider).size)
        assertTrue(shadowOf(app).broadcastIntents.any { it.component == provider })
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", launch().get().flutterEngine!!.call("share", null).answer)
    }
}
