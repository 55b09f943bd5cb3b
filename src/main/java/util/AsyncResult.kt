package util

import java.util.Random

/** Holds one value; a new holder starts with a java.util.Random, the one AiMoveChooser draws from. */
class AsyncResult(var value: Any? = Random())
