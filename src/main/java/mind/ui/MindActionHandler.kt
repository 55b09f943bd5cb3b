/*
 * Packs several callbacks into one function object: the type given at construction picks a branch,
 * and receiver is cast to whatever that branch needs. Type 0 handles a keypad key in a HISAAB
 * duel, 1 maps a bot to its display name, 2 installs a new computer session for a chosen bot, and
 * 3 to 6 each pass a final MindUi to MindViewModel.finished.
 */
package mind.ui

import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import game.MindBot
import kotlinx.coroutines.flow.update

// Runs the action selected by [type] on [receiver].
internal class MindActionHandler(
	private val type: Int,
	private val receiver: Any,
) : (Any?) -> Any? {
	override fun invoke(p1: Any?): Any? {
		when (type) {
			0 -> {
				val key = p1 as Char
				val dc = receiver as DuelController
				val st = dc.state.value
				if (!DuelController.canAct(st)) return Unit
				if (st.game == GameType.HISAAB) {
					val q = st.questions.getOrNull(st.qIndex) ?: return Unit
					var acc = st.input
					// '<' drops the last digit and 'C' clears the entry. A digit is appended only
					// while the entry is shorter than five characters, and never as a leading
					// zero, so typing 0 then 7 gives "7".
					if (key == '<') {
						acc = acc.dropLast(1)
					} else if (key == 'C') {
						acc = ""
					} else if (key in '0'..'9' && acc.length < 5 && !(acc.isEmpty() && key == '0')) {
						acc += key
					}
					val answer = q.evaluate().toString()
					// With answer 12, typing 1 stores "1" and then 2 advances the question. Typing
					// 13 reaches the answer's length without matching, so the entry is cleared,
					// counted as wrong and onFinished is called.
					if (acc == answer) {
						dc.state.update {
							it.copy(
							    qIndex = it.qIndex + 1,
							    input = "",
							    correctSeq = it.correctSeq + 1
								)
						}
						dc.onSlotPlaced(st.qIndex, q.evaluate())
					} else if (acc.length >= answer.length) {
						dc.state.update { it.copy(input = "", wrongSeq = it.wrongSeq + 1) }
						dc.onFinished()
					} else {
						dc.state.update { it.copy(input = acc) }
					}
				}
				return Unit
			}
			1 -> {
				val b = p1 as MindBot
				return MindViewModel.displayName(b)
			}
			2 -> {
				val bot = p1 as MindBot
				val v = receiver as MindViewModel
				if (v.mode == OpponentMode.VS_COMPUTER) {
					val cur = v.stateFlow.value
					// The old session is reset before its first seat is reused as the local player
					// of the new one.
					cur?.onReset()
					v.bot = bot
					val c2 = v.stateFlow.value
					val aiSeat = c2?.readOnlyState?.value?.seats?.firstOrNull()
					val turnScope = v.viewModelScope
					// Without an existing first seat, a new local seat is created.
					val areaRow =
						aiSeat
							?: MindSeat(
							id = v.statusText,
							name = "You",
							isLocal = true,
						)
					val name = MindViewModel.displayName(bot)
					val meta =
						MindSeat(
							"bot:" + bot.id,
							name,
							null,
							bot.rating,
							isComputer = true,
							botTint = bot.tint,
							botId = bot.id,
						)
					val seats = listOf(areaRow, meta)
					val botRating = bot.rating
					// Rating maps to a tier: below 1200 gives 1, 1200 to 1599 gives 2, and 1600 or
					// more gives 3, so a rating of 1450 gives 2.
					val tiem = if (botRating < 1200) 1 else if (botRating < 1600) 2 else 3
					val play: (MindUi) -> Unit = v::finished
					v.stateFlow.value =
						ComputerGameSession(
							turnScope,
							v.gameType,
							v.mode,
							seats,
							bot,
							tiem,
							play,
						)
				}
				return Unit
			}
			3 -> {
				val finalGameState = p1 as MindUi
				(receiver as MindViewModel).finished(finalGameState)
				return Unit
			}
			4 -> {
				val finalGs = p1 as MindUi
				(receiver as MindViewModel).finished(finalGs)
				return Unit
			}
			5 -> {
				val resultUi = p1 as MindUi
				(receiver as MindViewModel).finished(resultUi)
				return Unit
			}
			6 -> {
				val finalMq = p1 as MindUi
				(receiver as MindViewModel).finished(finalMq)
				return Unit
			}
		}
		return Unit
	}
}
