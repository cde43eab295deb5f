/*
 * Drives the app's sync work end to end under Robolectric. JS calls on WorkerModule enqueue work,
 * WorkManager runs it on its own threads, and the work starts headless task services, which the
 * test waits for with awaitStart. The test then plays JS's part, either finishing the headless
 * task or reporting a result. await polls both the real clock and the main looper's clock until a
 * condition holds; awaitStart, states and keepAlive are built on it. Services the app binds are
 * registered through service() before the JS call that starts the work.
 */
package eu.lanmetix.missionplanner.work

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.facebook.react.jstasks.HeadlessJsTaskContext
import eu.lanmetix.missionplanner.MainActivity
import eu.lanmetix.missionplanner.MainApplication
import eu.lanmetix.missionplanner.headlessjs.GetSpecificOperationsTaskService
import eu.lanmetix.missionplanner.headlessjs.GetSyncTaskService
import eu.lanmetix.missionplanner.headlessjs.PutSpecificOperationsTaskService
import eu.lanmetix.missionplanner.headlessjs.PutSyncTaskService
import eu.lanmetix.missionplanner.host.AppTestRunner
import eu.lanmetix.missionplanner.modules.AppHost
import eu.lanmetix.missionplanner.services.KeepAliveService
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The sync work as WorkManager runs it, its headless JS tasks on the JS host stand-in. */
@RunWith(AppTestRunner::class)
class SyncWorkTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Lazy, so a test that never touches js, such as keepAliveWithoutReactRestartsTheAppHidden,
     * builds no AppHost.
     */
    private val js by lazy { AppHost() }
    private val workManager = WorkManager.getInstance(app)
    /**
     * Holds service starts already drained from the shadow application but not yet claimed by
     * awaitStart. It is kept across calls so that a start seen early is not lost.
     */
    private val started = mutableListOf<Intent>()

    /** Android's side of a service the app binds and starts: made once, its binder handed out. */
    private fun <T : Service> service(type: Class<T>): ServiceController<T> {
        val controller = Robolectric.buildService(type).create()
        // Makes bindService on an intent for this class hand back the created service's own
        // binder, so the app talks to this controller's instance.
        shadowOf(js.app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(js.app, type), ComponentName(js.app, type), controller.get().onBind(Intent()))
        return controller
    }

    /** Waits until found gives a value: WorkManager runs on its own threads, on the device's clock. */
    private fun <T : Any> await(tries: Int, failure: () -> String, found: () -> T?): T {
        // Each try sleeps 100 ms of real time for WorkManager's threads and moves the main looper
        // 100 ms on. So 100 tries give about ten seconds of each.
        repeat(tries) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            found()?.let { return it }
        }
        // failure is only evaluated here, so its message shows the state at the moment of giving
        // up.
        throw AssertionError(failure())
    }

    /** The next start of the service type by the app. */
    private fun awaitStart(type: Class<*>): Intent = await(100, { "${type.simpleName} not started; started: $started" }) {
        generateSequence { shadowOf(js.app).nextStartedService }.toCollection(started)
        // Removing the claimed intent makes a later call for the same type wait for a new start.
        started.firstOrNull { it.component!!.className == type.name }?.also { started.remove(it) }
    }

    /** The states of the unique work once all of it has finished. */
    private fun states(uniqueWork: String): List<WorkInfo.State> = await(50, { "$uniqueWork: ${workManager.getWorkInfosForUniqueWork(uniqueWork).get()}" }) {
        // isNotEmpty is needed because all is true on an empty list, which would pass before any
        // work was enqueued.
        workManager.getWorkInfosForUniqueWork(uniqueWork).get().map { it.state }.takeIf { states -> states.isNotEmpty() && states.all { it.isFinished } }
    }

    /** The headless task that the service's start brings to JS; JS then says it finished. */
    private fun runTask(service: ServiceController<*>, intent: Intent, taskName: String) {
        service.withIntent(intent).startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        js.host.settle(300)
        // The last matching line is taken, so a task logged by an earlier runTask call is not
        // picked up again.
        val task = js.output().last { it.startsWith("js AppRegistry.startHeadlessTask") }
        assertTrue(task, task.contains("\"$taskName\"") && task.contains(intent.getStringExtra("workId")!!))
        // The task id is the first number in the logged arguments: a line reading
        // startHeadlessTask: [3, ... gives 3.
        val taskId = Regex("""startHeadlessTask: \[(\d+)""").find(task)!!.groupValues[1].toInt()
        // Finishing the task as JS would lets the work behind it complete.
        HeadlessJsTaskContext.getInstance(js.host.context).finishTask(taskId)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun keepAliveThenTheSyncChainThenTheUpload() {
        val put = service(PutSyncTaskService::class.java)
        val get = service(GetSyncTaskService::class.java)
        js.call("WorkerModule.setRegisteredTasks()")
        js.call("WorkerModule.startSyncing()")
        // The keep-alive service is built from the very intent the app started it with, and must
        // then run in the foreground on its own channel.
        val keepAlive = Robolectric.buildService(KeepAliveService::class.java, awaitStart(KeepAliveService::class.java)).create().startCommand(0, 1).get()
        assertEquals("KeepAliveServiceChannel", shadowOf(keepAlive).lastForegroundNotification.channelId)

        // Put runs before get: the get start is only awaited once the put task has finished, and
        // the chain must end with both works succeeded.
        runTask(put, awaitStart(PutSyncTaskService::class.java), "PutSyncTask")
        runTask(get, awaitStart(GetSyncTaskService::class.java), "GetSyncTask")
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), states("syncChainWorker"))
        // The upload work only has to be enqueued after the chain, not finished.
        assertTrue(workManager.getWorkInfosForUniqueWork("uploadWorker").get().isNotEmpty())

        js.call("WorkerModule.stopSyncing()")
        assertEquals(WorkInfo.State.CANCELLED, states("syncKeepAliveWorker").single())
    }

    /** A specific operation's work: its task's start, then the result JS gives for it. */
    private fun specificWork(call: String, service: Class<out Service>, result: Int): String {
        js.call(call)
        val intent = awaitStart(service)
        // The "12" passed from JS arrives in the intent as the long 12.
        assertEquals(12L, intent.getLongExtra("operationId", 0))
        // A fresh service with no registered binder is enough here, since the result comes back
        // through onWorkResult rather than finishTask.
        Robolectric.buildService(service, intent).create().startCommand(0, 1)
        js.host.settle(300)
        assertTrue(js.output().any { it.startsWith("js AppRegistry.startHeadlessTask") && it.contains(intent.getStringExtra("workId")!!) })
        js.call("""WorkerModule.onWorkResult("${intent.getStringExtra("workId")}", $result)""")
        return intent.getStringExtra("workId")!!
    }

    @Test
    fun specificOperationsFollowTheResultJsGives() {
        js.call("WorkerModule.setRegisteredTasks()")
        // Result 1 puts the work back to ENQUEUED after one attempt, a retry; 0 ends it SUCCEEDED
        // and -1 FAILED.
        specificWork("""WorkerModule.sendDataNow("12", false)""", PutSpecificOperationsTaskService::class.java, 1)
        // A fixed wait, since ENQUEUED is not a finished state and states() would never return it.
        Thread.sleep(500)
        val retried = workManager.getWorkInfosForUniqueWork("putSpecificOperationsWorker").get().single()
        assertEquals(WorkInfo.State.ENQUEUED to 1, retried.state to retried.runAttemptCount)
        // Cancelling keeps the retried work out of the cases that follow.
        workManager.cancelAllWork()

        specificWork("""WorkerModule.sendDataNow("12", false)""", PutSpecificOperationsTaskService::class.java, 0)
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), states("putSpecificOperationsWorker"))
        specificWork("""WorkerModule.getDataNow("12")""", GetSpecificOperationsTaskService::class.java, -1)
        assertEquals(listOf(WorkInfo.State.FAILED), states("getSpecificOperationsWorker"))
    }

    @Test
    fun screenOffSkipsGetsAndScreenOnSyncs() {
        val keepAlive = Robolectric.buildService(KeepAliveService::class.java).create()
        // While the screen is off, getDataNow enqueues no get work.
        js.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        js.call("""WorkerModule.getDataNow("12")""")
        assertTrue(workManager.getWorkInfosForUniqueWork("getSpecificOperationsWorker").get().isEmpty())
        js.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        // Turning the screen back on enqueues the sync chain's two works.
        assertEquals(2, workManager.getWorkInfosForUniqueWork("syncChainWorker").get().size)
        keepAlive.destroy()
    }

    /** The keep-alive work once its first run ended. */
    private fun keepAlive(): WorkInfo = await(50, { "the keep-alive work did not run" }) {
        // A runAttemptCount above 0 and a state other than RUNNING mean the first run has ended;
        // ENQUEUED then means the run asked to be retried.
        workManager.getWorkInfosForUniqueWork("syncKeepAliveWorker").get().single()
            .takeIf { it.runAttemptCount > 0 && it.state != WorkInfo.State.RUNNING }
    }

    @Test
    fun keepAliveRetriesUntilTheTasksAreRegistered() {
        js.call("WorkerModule.startSyncing()")
        assertEquals(WorkInfo.State.ENQUEUED, keepAlive().state)
        // Without setRegisteredTasks, the keep-alive run retries and enqueues no chain work.
        assertTrue(workManager.getWorkInfosForUniqueWork("syncChainWorker").get().isEmpty())
    }

    @Test
    fun keepAliveWithoutReactRestartsTheAppHidden() {
        // Starts sync from the native scheduler without ever touching js, so no AppHost is built.
        app.workScheduler.startSync()
        assertEquals(WorkInfo.State.ENQUEUED, keepAlive().state)
        // With no React running, the keep-alive work launches MainActivity and records a hidden
        // restart.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(SharedPreferencesManager.isRunningHiddenRestart())
    }
}
