package app.ui.game

import androidx.annotation.RawRes
import com.zalritec.khelwala.R

/** The Lottie emoji animations that [KwLottie] plays; [resId] is the raw resource. */
enum class EmojiAsset(@RawRes val resId: Int) {
    Cool(R.raw.lottie_cool),
    Dice(R.raw.lottie_dice),
    Heart(R.raw.lottie_heart),
    Sparkles(R.raw.lottie_sparkles),
    TabFriends(R.raw.lottie_tab_friends),
    TabPlay(R.raw.lottie_tab_play),
    Trophy(R.raw.lottie_trophy),
}
