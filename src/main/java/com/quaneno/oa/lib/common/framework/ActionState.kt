/*
 * A pooled status object: obtain reuses a released instance or clones a blank template, then
 * resets code, subCode, message and the other slots before handing it out, and recycle returns it
 * to a pool holding at most ten.
 */
package com.quaneno.oa.lib.common.framework

import androidx.core.util.Pools

class ActionState(var code: Int) : Cloneable {

    var subCode = 0

    var message: String? = null

    fun setData(data: Any?) {
    }

    fun setError(error: Throwable?) {
    }

    fun setExtra(extra: Int) {
    }

    // Hands out pooled instances; new ones are cloned from a blank template
    companion object ActionStateFactory {
        private val pool = Pools.SynchronizedPool<ActionState>(10)

        private val defaultState = ActionState(0)


        fun obtain(status: Int): ActionState {
            val state = pool.acquire() ?: defaultState.clone()
            state.code = status
            state.setData(null)
            state.subCode = 0
            state.message = null
            state.setError(null)
            state.setExtra(0)
            return state
        }


        /**
         * SynchronizedPool throws if this exact instance is already in the pool, and silently
         * drops it once ten are held.
         */
        fun recycle(state: ActionState) {
            pool.release(state)
        }
    }

    public override fun clone(): ActionState {
        return super.clone() as ActionState
    }
}
