package com.fennorio.yunandroid.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker.Result
import androidx.work.WorkerParameters
import com.fennorio.yunandroid.placeWidget
import com.fennorio.yunandroid.shownCount
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class IndexWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val requests = AtomicInteger()

    /** The app's back end on 127.0.0.1: answers `<baseUrl>/widget` with the given status and body. */
    private val backEnd = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private fun serve(status: Int, body: String) {
        backEnd.createContext("/widget") { exchange ->
            requests.incrementAndGet()
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        backEnd.start()
        app.getSharedPreferences("app.widget", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", "http://127.0.0.1:${backEnd.address.port}").commit()
    }

    @After
    fun stop() {
        IndexWidgetWorker.cancel(app)
        backEnd.stop(0)
    }

    private fun work(attempt: Int) = runBlocking { IndexWidgetWorker(app, WorkerParameters(attempt)).doWork() }

    @Test
    fun workerLoadsFromBackEndAndRendersPlacedWidgets() {
        val id = placeWidget(app)
        assertEquals("0", shownCount(app, id))
        serve(200, """{"unReadMessageCount": 5}""")
        assertEquals(Result.success(), work(0))
        assertEquals("5", shownCount(app, id))
    }

    @Test
    fun failedLoadRetriesThenFailsFromTheTenthRetry() {
        val id = placeWidget(app)
        assertEquals(Result.retry(), work(0))
        serve(200, "not json")
        assertEquals(Result.retry(), work(9))
        assertEquals(Result.failure(), work(10))
        assertEquals("0", shownCount(app, id))
    }

    @Test
    fun firstWidgetStartsTheRefreshAndLastRemovalStopsIt() {
        serve(500, "")
        placeWidget(app)
        // Each run fails, so the worker keeps retrying until it is cancelled.
        val deadline = System.currentTimeMillis() + 10_000
        while (requests.get() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(requests.get() >= 2)
        IndexWidgetReceiver().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        Thread.sleep(300)
        val afterCancel = requests.get()
        Thread.sleep(1500)
        assertEquals(afterCancel, requests.get())
    }
}
