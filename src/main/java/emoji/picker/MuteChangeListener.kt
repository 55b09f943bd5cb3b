package emoji.picker

import android.content.Context
import android.widget.CompoundButton

class MuteChangeListener(val value: EmojiPanel) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        value.muted = isChecked
        // This uses the same preferences file and key EmojiPanel reads at construction, so the
        // choice is kept for the next panel.
        value.ctx.getSharedPreferences("kw_emoji", Context.MODE_PRIVATE).edit().putBoolean("muted", isChecked).apply()
        if (isChecked) {
            // Muting removes every shown emoji view that was not sent by this user.
            val others_ = value.attachedViews.filter { it.tag != value.myUserId }
            // filter returns a new list, so removeEntry can change attachedViews while this loop
            // runs.
            others_.forEach { value.removeEntry(it) }
        }
    }
}
