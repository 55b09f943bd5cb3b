/*
 * Draws a lobby header inside a BoxScope: a title and a subtitle column beside a count chip, then
 * a spacer and a member list. The class is a composable lambda object that captures all its
 * arguments, and invoke reads them again on each recomposition. nextBid controls two things: it
 * picks the host or guest subtitle, and it is passed on to MemberList. requestQueue feeds two
 * places: the chip's first number and a StateReducer built together with okhttpClient and
 * searchCubit.
 */
package matchsearch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.account.screen.StateReducer
import app.ui.game.DiceVisualState
import app.ui.game.KwChip
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

class ArenaBackdropContent(val currentBids: java.util.ArrayList<RequestEntry>, val nextBid: Boolean, val nextItem: Boolean, val requestQueue: List<String>, val quantity: Int, val okhttpClient: String, val searchCubit: (String) -> Unit): @Composable BoxScope.() -> Unit {
    @Composable
    override fun invoke(p1: BoxScope) {
        with(p1)           { Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.lg),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        text = stringResource(R.string.room_title).uppercase(),
                        color = AppColors.gold,
                        style = Typography.eyebrow,
                    )
                    // A true nextBid selects the host subtitle and a false one selects the guest
                    // subtitle.
                    Text(
                        text = stringResource(
                            if (nextBid) R.string.lobby_subtitle_host
                            else R.string.lobby_subtitle_guest,
                        ),
                        color = AppColors.heroTextMuted,
                        style = Typography.bodyMedium,
                    )
                }
                // The format string receives requestQueue.size and then quantity, so a queue of 3
                // with a quantity of 6 formats as 3 then 6.
                KwChip(
                    text = stringResource(
                        R.string.lobby_room_code,
                        requestQueue.size,
                        quantity,
                    ),
                    kind = DiceVisualState.OnDark,
                )
            }
            Spacer(Modifier.height(Spacing.lg))
            // The arguments are positional, so their order must match MemberList's parameter
            // order.
            MemberList(
                currentBids, nextBid, nextItem,
                stringResource(R.string.lobby_players_title),
                Modifier.fillMaxWidth(),

                StateReducer (requestQueue, okhttpClient,searchCubit),
            )



        }
        }


    }}
