package com.fennorio.yunandroid.ui.activity

import android.content.Intent
import com.fennorio.yunandroid.base.activity.YMFlutterActivity
import com.fennorio.yunandroid.call
import com.fennorio.yunandroid.listen
import com.netease.nim.uikit.common.util.activity.ActivityFinishUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(data: HashMap<String, Any>? = null) = Robolectric.buildActivity(
        ReportActivity::class.java,
        Intent(app, ReportActivity::class.java).apply { data?.let { putExtra(ReportActivity.reportDataKey, it) } }
    ).setup().get()

    @Test
    fun reportDataGoesToDartAndPopWithDataShowsToast() {
        val activity = open(hashMapOf("id" to "42"))
        val engine = activity.obtainFlutterEngine()!!
        assertEquals("main report", "${engine.entrypoint} ${engine.initialRoute}")
        assertEquals(listOf("initData {id=42}"), engine.listen().map { "${it.method} ${it.arguments}" })
        assertEquals("success null", engine.call("pop", hashMapOf("data" to true)).answer)
        assertEquals("举报已受理", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun popWithoutDataFinishesSilentlyAndOtherCallsGoToApp() {
        val activity = open()
        val engine = activity.obtainFlutterEngine()!!
        assertEquals(listOf("initData null"), engine.listen().map { "${it.method} ${it.arguments}" })
        assertEquals("notImplemented", engine.call("share", hashMapOf<String, Any>()).answer)
        assertEquals("notImplemented", engine.call("share", "x").answer)
        assertFalse(activity.isFinishing)
        assertEquals("success null", engine.call("pop", null).answer)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishUtilFinishesOpenFlutterScreens() {
        val report = open()
        val other = Robolectric.buildActivity(YMFlutterActivity::class.java).setup().get()
        ActivityFinishUtil.finishOtherAllActivity(listOf("ui.activity.ReportActivity"))
        assertTrue(other.isFinishing)
        assertFalse(report.isFinishing)
        ActivityFinishUtil.finishAllActivity()
        assertTrue(report.isFinishing)
    }
}
