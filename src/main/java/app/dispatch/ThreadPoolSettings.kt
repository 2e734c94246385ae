package app.dispatch

import pipeline.ThreadConfig

class ThreadPoolSettings(val threadConfig: ThreadConfig) {
    /**
     * With 8 processors this gives 6; with 4 or fewer it gives 4.
     */
    val corePoolSize = maxOf(4, Runtime.getRuntime().availableProcessors() - 2) // all cores but two, at least four
    val maxPoolSize = 4; val priority = -3; val keepAliveTime = -1
}
