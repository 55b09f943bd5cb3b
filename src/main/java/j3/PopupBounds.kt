package j3

import app.effects2.PopupRequest

/** The popup banners waiting their turn, first in first out. */
typealias PopupBounds = ArrayDeque<PopupRequest>
