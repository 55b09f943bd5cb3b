package mindprogress

import android.content.Context
import com.zalritec.khelwala.core.model.GameType
import game.Difficulty2

/**
 * The bot tiers beaten in [game], as MindViewModel stores them (`kw_mind_games`, `beaten_<id>`: the tiers' names);
 * a name no longer in [Difficulty2] is skipped.
 */
fun beatenTiers(context: Context, game: GameType): Set<Difficulty2> =
    context.applicationContext.getSharedPreferences("kw_mind_games", Context.MODE_PRIVATE)
        .getStringSet("beaten_" + game.id, emptySet()).orEmpty()
        .mapNotNullTo(LinkedHashSet()) { name -> Difficulty2.entries.firstOrNull { it.name == name } }
