/*
 * Difficulty.values() wrapped by l_2.p into one b_2, built once at class load.
 */
package app.difficulty;

import com.zalritec.khelwala.core.model.Difficulty;

import app.helpers.l_2;
import app.enums.b_2;

public abstract class DifficultyConstants {
   public static final b_2 ENTRIES = l_2.p(Difficulty.values());
}
