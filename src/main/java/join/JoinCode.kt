package join

/** A room's join code as a join link carries it (`khelwala://join/{code}`): letters and digits. */
object JoinCode {
    val pattern = Regex("[A-Za-z0-9]{4,12}")
}
