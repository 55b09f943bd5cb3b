package app.account.callbacks

import android.content.Context
import android.content.Intent
import app.share.ShareLinks
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.core.network.di.NetworkModule

/**
 * Shares a room's code ([UiActionLambda] kind 25, the create-room screen's share button): the game's
 * name and the web join link, or the code alone when it isn't of the join-code form.
 */
fun shareRoomCode(context: Context, roomCode: String, gameType: String) {
    val template = context.getString(2131690135)
    // Exhaustive over GameType, so a new game type needs its own name string here.
    val gameNameRes = when (GameType.fromId(gameType)) {
        GameType.LUDO -> 2131689737
        GameType.TICTACTOE -> 2131689739
        GameType.SNAKES -> 2131689738
        GameType.CHESS -> 2131689734
        GameType.RALSATRA -> 2131689733
        GameType.HISAAB -> 2131689735
        GameType.JODO -> 2131689736
        GameType.YAAD -> 2131689740
    }
    val gameName = context.getString(gameNameRes)
    // A join link is only offered for codes that match the expected pattern.
    val joinLink = if (ShareLinks.roomCodePattern.matches(roomCode)) {
        NetworkModule.hostUrl("https://games.example").trimEnd('/') + "/join/" + roomCode
    } else {
        null
    }
    // With a join link, the template takes the game name and the link. Otherwise a
    // code-only message is shared.
    val shareText = if (joinLink != null) {
        String.format(template, gameName, joinLink)
    } else {
        context.getString(2131690136, roomCode)
    }
    val intent = Intent("android.intent.action.SEND")
    intent.setType("text/plain")
    intent.putExtra("android.intent.extra.TEXT", shareText)
    context.startActivity(Intent.createChooser(intent, context.getString(2131690150)))
}
