/*
 * Supplies an object on demand, chosen by value: 0 yields Unit, and any other value configures a
 * new D_2 with three durations and returns it wrapped in E_2.
 */
package app.tictactoe

import e4.D_2
import e4.E_2
import java.util.concurrent.TimeUnit

internal class ClientFactory(val `value`: Int) : Function0<Any> {
  override operator fun invoke(): Any {
    when(value) {
      0 -> return Unit
    }
    val builder = D_2().apply {
      a(10, TimeUnit.SECONDS)
      c(0, TimeUnit.MILLISECONDS)
      b(20, TimeUnit.SECONDS)
    }
    return E_2(builder)
  }

  public companion object {
    public val noop: ClientFactory = ClientFactory(0)

    public val httpClient: ClientFactory = ClientFactory(1)
  }
}
