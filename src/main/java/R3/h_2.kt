/*
 * Two-argument function reference to j_2's createSegment that builds a k from an id and the
 * previous segment with 0 as the third argument, shared through the companion field a.
 */
package R3

import kotlin.jvm.internal.FunctionReferenceImpl

class h_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), (Long, k?) -> k {

    override fun invoke(id: Long, prev: k?): k = k(id, prev, 0)

    companion object {
        @JvmField
        val a = h_2(
            2, j_2::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
