/*
 * Default factory for LocalLifecycleOwner, so a lookup with nothing provided yields null.
 */
package app.ui.locals

object NullDefaultProvider : Function0<Any?> {
    override fun invoke(): Any? = null
}
