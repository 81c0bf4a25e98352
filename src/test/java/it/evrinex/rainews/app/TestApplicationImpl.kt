package it.evrinex.rainews.app

import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * Robolectric runs the manifest's ApplicationImpl through this subclass (its "Test" name): each test gets a new
 * Application, so the Koin that the previous one started is stopped after each test.
 */
class TestApplicationImpl : ApplicationImpl(), TestLifecycleApplication {
    override fun beforeTest(method: Method?) = Unit
    override fun prepareTest(test: Any?) = Unit
    override fun afterTest(method: Method?) {
        stopKoin()
    }
}
