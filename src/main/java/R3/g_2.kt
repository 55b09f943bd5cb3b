/*
 * Two-argument function reference named createSegment on j_2 that builds a new k from an id and
 * the previous segment, always passing 0 as the third argument; a holds the shared instance.
 */
package R3

import kotlin.jvm.internal.FunctionReferenceImpl

class g_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), (Long, k?) -> k {

    override fun invoke(id: Long, prev: k?): k = k(id, prev, 0)

    companion object {
        @JvmField
        val a = g_2(
            2, j_2::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
