package mind.ui

import game.TimingCalculator

/**
 * รอ 700ms แล้วถ้ายังเป็นตาของ seat idx ที่กำลังเล่นอยู่
 * ให้ส่งค่าหน่วงเวลาที่คำนวณจาก level ของ seat, mistakeCounts และ seed ต่อไป
 */
private suspend fun ComputerGameSession.playDelayed(idx: Int) {
    kotlinx.coroutines.delay(700)
    // State is re-read after the delay, since turns may change during the 700ms.
    val current = state.value
    // seats must hold an entry for idx, because this read comes before the turn check.
    val ply = current.seats[idx]

    // เช็คสถานะหลัง delay ว่า phase ยัง PLAYING, ยังเป็นตาของ seat idx และ seat นั้นยังไม่จบ
    if (current.phase == DuelPhase.PLAYING && current.activeSeat == idx && !ply.done) {
        val mistakes = mistakeCounts[idx]
        val delayMs = TimingCalculator.calculateDelay(ply.level, mistakes, seed)
        onDelayElapsed(delayMs)
    }
}
