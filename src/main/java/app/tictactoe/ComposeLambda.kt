/*
 * Adapts two composables to Compose's restartable-lambda shape: each constructor stores one call's
 * arguments in shared untyped fields, tagged by kind, and invoke casts them back and replays that
 * call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tictactoe

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import matchsearch.matchmakingPanel

// Re-runs one of two composables with the captured arguments when its scope recomposes.
internal class ComposeLambda : Function2<Composer, Int, Unit> {
  /**
   * Set to 0 for playerChip and 1 for matchmakingPanel; invoke treats any value other than 0 as
   * the matchmakingPanel case.
   */
  private val kind: Int
  /**
   * The fields below hold differently typed values per kind; for example, extra is a Float? for
   * kind 0 but the onAction callback for kind 1. The casts in invoke only hold if kind matches the
   * constructor that filled them.
   */
  private val `data`: Any?
  private val enabled: Boolean
  private val extra: Any?
  private val visible: Boolean
  private val changedFlags: Int
  private val payload: Any?
  private val modifier: Modifier
  private val aux: Any?
  private val flags: Int

  constructor(
    `data`: TttSeat,
    enabled: Boolean,
    extra: Float?,
    visible: Boolean,
    changedFlags: Int,
    payload: Int?,
    modifier: Modifier,
    aux: Modifier,
    flags: Int,
  ) {
    kind = 0
    this.data = data
    this.enabled = enabled
    this.extra = extra
    this.visible = visible
    this.changedFlags = changedFlags
    this.payload = payload
    this.modifier = modifier
    this.aux = aux
    this.flags = flags
  }

  constructor(
    items: List<*>,
    enabled: Boolean,
    modifier: Modifier,
    visible: Boolean,
    onAction: () -> Unit,
    onSelect: (Any?) -> Unit,
    text: String,
    changedFlags: Int,
    flags: Int,
  ) {
    kind = 1
    this.data = items
    this.enabled = enabled
    this.modifier = modifier
    this.visible = visible
    this.extra = onAction
    this.payload = onSelect
    this.aux = text
    this.changedFlags = changedFlags
    this.flags = flags
  }

  @Suppress("UNCHECKED_CAST")
  public override operator fun invoke(composer: Composer, `$changed`: Int) {
    // The two calls place the flags differently: kind 0 passes changedFlags as a plain argument
    // and sets bit 0 on flags, while kind 1 sets bit 0 on changedFlags and passes flags last.
    when (kind) {
      0 -> playerChip(data as TttSeat, enabled, extra as Float?, visible, changedFlags, payload as Int?,
          modifier, aux as Modifier, composer, updateChangedFlags(flags or 1))
      else -> matchmakingPanel(data as List<Any?>, enabled, modifier, visible, extra as () -> Unit,
          payload as (Any?) -> Unit, aux as String, composer, updateChangedFlags(changedFlags or 1), flags)
    }
  }
}
