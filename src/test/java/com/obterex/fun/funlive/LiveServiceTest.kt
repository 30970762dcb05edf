/*
 * Calls ServiceRouter.uploadFiles against the stub gateway. Two readable files succeed with code
 * 200 and urls whose stored objects hold the files' bytes. An unreadable path gives -1. An empty
 * list calls back -1 at once with a message. Each callback saves its result in a local var, which
 * waitFor polls while it runs the main looper.
 */
package com.obterex.`fun`.funlive

import android.app.Application
import android.os.Looper
import com.obterex.`fun`.funbase.route.ServiceRouter
import com.obterex.stub.LiveGateway
import com.obterex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** V1: the OSS upload as the bridge reaches it, through ServiceRouter. */
@RunWith(RobolectricTestRunner::class)
class LiveServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The stub server has to be running before any upload is made.
        StubServer.start()
    }

    private fun waitFor(done: () -> Boolean) {
        // Ten-second deadline. On timeout waitFor returns without failing, and the following
        // result!! then throws, which fails the test.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread; the short sleep gives background
            // upload work time to move on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun uploadReportsEachFileOrFailure() {
        val a = File(app.cacheDir, "a.png").apply { writeText("A") }
        val b = File(app.cacheDir, "b.jpg").apply { writeText("B") }
        var result: Triple<Int, List<String>, String>? = null
        // The urls are copied, so later changes to the list passed in can't alter what is
        // asserted.
        ServiceRouter.uploadFiles(arrayListOf(a.path, b.path)) { code, urls, message -> result = Triple(code, ArrayList(urls), message) }
        waitFor { result != null }
        assertEquals(200, result!!.first)
        // Each url minus the OSS_HOST/ prefix is a key in LiveGateway.objects. Its bytes, read as
        // text, must be "A" then "B", in file order.
        assertEquals(listOf("A", "B"), result!!.second.map { String(LiveGateway.objects[it.removePrefix(LiveGateway.OSS_HOST + "/")]!!) })
        // A file that cannot be read fails the batch.
        result = null
        ServiceRouter.uploadFiles(arrayListOf(File(app.cacheDir, "gone.jpg").path)) { code, urls, message -> result = Triple(code, urls, message) }
        waitFor { result != null }
        assertEquals(-1, result!!.first)
        // Nothing to upload fails at once.
        ServiceRouter.uploadFiles(arrayListOf()) { code, urls, message -> result = Triple(code, urls, message) }
        // No wait is needed here: the callback has already run before uploadFiles returns.
        assertEquals(Triple(-1, emptyList<String>(), "请选择图片"), result)
    }
}
