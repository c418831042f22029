/*
 * Implements Tracker by holding a coroutine mutex plus a thread-safe list and a thread-safe set.
 */
package com.draratix.android.sdk.tracking

import java.util.Collections
import kotlinx.coroutines.sync.Mutex

class TrackingRegistry : Tracker {

    private val logicMutex = Mutex()
    private val items: MutableList<Any> = Collections.synchronizedList(mutableListOf())
    /**
     * The list and set each lock separately, so a change that touches both is not atomic.
     */
    private val uniqueItems: MutableSet<Any> = Collections.synchronizedSet(mutableSetOf())
}
