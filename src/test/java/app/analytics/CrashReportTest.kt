/*
 * Checks that an exception logged through LogConfig.logger with CrashReporter reaches
 * StandIn.server's feedback. The report is matched by the exception's message inside its JSON
 * "stack" field.
 */
package app.analytics

import app.dialog.LogConfig
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    @Test
    fun anErrorLoggedWithTheCrashReporterReachesTheFeedbackEndpoint() {
        StandIn.startApp()
        LogConfig.logger.log(IllegalStateException("teszt hiba"), CrashReporter)
        StandIn.waitUntil { StandIn.server.feedback().any { JSONObject(it).optString("stack").contains("teszt hiba") } }
    }
}
