/*
 * Every companion instance is one function object. Each is cast to NavOptionsBuilder.() -> Unit,
 * PopUpToBuilder.() -> Unit or (Int) -> Int, which works because a function type with a receiver
 * is the same one-argument function at runtime as (Any?) -> Any?. The navigation kinds pass
 * popUpTo kinds as their popUpTo blocks: 3 uses 2, 9 uses 8, 11 uses 10, each odd kind from 13 to
 * 21 uses the kind just before it, 23 uses 22, 25 uses 24, and 29 uses 28. A value of the wrong
 * type makes invoke throw ClassCastException.
 */
package app.navigation

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

// One class backs the transition offsets and the navigation option blocks; kind selects the behaviour.
class NavOptionsAction(private val kind: Int) : (Any?) -> Any? {
    /**
     * The instances are created once and shared, so the same block object is passed on every
     * navigation.
     */
    companion object {
        val fullOffsetFirst = NavOptionsAction(0)
        val fullOffsetSecond = NavOptionsAction(1)
        val saveStatePopUp = NavOptionsAction(2)
        val homeTabNavigation = NavOptionsAction(3)
        val fifthOffsetFirst = NavOptionsAction(4)
        val negativeFifthOffsetFirst = NavOptionsAction(5)
        val negativeFifthOffsetSecond = NavOptionsAction(6)
        val fifthOffsetSecond = NavOptionsAction(7)
        val inclusivePopUp = NavOptionsAction(8)
        val clearBackStackNavigation = NavOptionsAction(9)
        val ticTacToeInclusivePopUp = NavOptionsAction(10)
        val leaveTicTacToeNavigation = NavOptionsAction(11)
        val createRoomPopUpFirst = NavOptionsAction(12)
        val leaveCreateRoomFirst = NavOptionsAction(13)
        val createRoomPopUpSecond = NavOptionsAction(14)
        val leaveCreateRoomSecond = NavOptionsAction(15)
        val createRoomPopUpThird = NavOptionsAction(16)
        val leaveCreateRoomThird = NavOptionsAction(17)
        val createRoomPopUpFourth = NavOptionsAction(18)
        val leaveCreateRoomFourth = NavOptionsAction(19)
        val createRoomPopUpFifth = NavOptionsAction(20)
        val leaveCreateRoomFifth = NavOptionsAction(21)
        val homeInclusivePopUp = NavOptionsAction(22)
        val leaveToHomeNavigation = NavOptionsAction(23)
        val keepHomePopUpFirst = NavOptionsAction(24)
        val homeSingleTopFirst = NavOptionsAction(25)
        val singleTopFirst = NavOptionsAction(26)
        val singleTopSecond = NavOptionsAction(27)
        val keepHomePopUpSecond = NavOptionsAction(28)
        val homeSingleTopSecond = NavOptionsAction(29)

        // The names that NavAction and the bottom bar's slide call these kinds by.
        /** Leaving the room screen for home, with the room popped. */
        @Suppress("UNCHECKED_CAST")
        val navigateRouteM = leaveToHomeNavigation as NavOptionsBuilder.() -> Unit
        /**
         * This is the same instance as navigateRouteM, so both names give identical options.
         */
        @Suppress("UNCHECKED_CAST")
        val navigateHomeRoute5 = leaveToHomeNavigation as NavOptionsBuilder.() -> Unit
        /** A room's game, opened from its lobby with the lobby popped (RoomJoinHandler). */
        @Suppress("UNCHECKED_CAST")
        val mindRouteOptions = leaveCreateRoomFirst as NavOptionsBuilder.() -> Unit
        /**
         * Each of the five room games pops the create-room route inclusively through its own pair
         * of kinds. The five blocks behave the same way.
         */
        @Suppress("UNCHECKED_CAST")
        val ralsatraRouteOptions = leaveCreateRoomSecond as NavOptionsBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST")
        val snakesRouteOptions = leaveCreateRoomThird as NavOptionsBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST")
        val chessRouteOptions = leaveCreateRoomFourth as NavOptionsBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST")
        val ticTacToeRouteOptions = leaveCreateRoomFifth as NavOptionsBuilder.() -> Unit
        /**
         * This only sets launchSingleTop and leaves the back stack untouched.
         */
        @Suppress("UNCHECKED_CAST")
        val navigateRouteN = singleTopFirst as NavOptionsBuilder.() -> Unit
        /** Home from history, keeping home and launching it single top. */
        @Suppress("UNCHECKED_CAST")
        val navigateHomeRoute8 = homeSingleTopFirst as NavOptionsBuilder.() -> Unit
        /** The screens' slides, a fifth of the width: in from the right, out to the left, back in from the left, out to the right. */
        @Suppress("UNCHECKED_CAST")
        val navigateHomeRoute2 = fifthOffsetFirst as (Int) -> Int
        @Suppress("UNCHECKED_CAST")
        val navigateHomeRoute3 = negativeFifthOffsetFirst as (Int) -> Int
        @Suppress("UNCHECKED_CAST")
        val popUpToRouteA = negativeFifthOffsetSecond as (Int) -> Int
        @Suppress("UNCHECKED_CAST")
        val popUpToRouteB = fifthOffsetSecond as (Int) -> Int
        /** An inbox item's route, launched single top. */
        @Suppress("UNCHECKED_CAST")
        val fromInbox = NavArgumentConfigurer.singleTopOptions as NavOptionsBuilder.() -> Unit
        /**
         * These return the value unchanged, so a slide uses the full width as its offset.
         */
        @Suppress("UNCHECKED_CAST")
        val intIdentity = fullOffsetFirst as (Int) -> Int
        @Suppress("UNCHECKED_CAST")
        val intIdentity2 = fullOffsetSecond as (Int) -> Int
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // Kinds 0 and 1 give the full offset, for example 1080 gives 1080.
            0, 1 -> (value as Number).toInt()
            2 -> {
                (value as PopUpToBuilder).saveState = true
                Unit
            }
            // Pops back to home while saving its state, then launches single top and restores any
            // saved state of the target.
            3 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo("home", saveStatePopUp as (PopUpToBuilder.() -> Unit))
                navigate.launchSingleTop = true
                navigate.restoreState = true
                Unit
            }
            // This uses integer division that truncates toward zero, so 1080 gives 216 and 7 gives
            // 1.
            4 -> (value as Number).toInt() / 5
            // Unary minus is applied before the division, so 1080 gives -216 and 7 gives -7 / 5,
            // which is -1.
            5, 6 -> -(value as Number).toInt() / 5
            7 -> (value as Number).toInt() / 5
            8, 10, 12, 14, 16, 18, 20, 22 -> {
                (value as PopUpToBuilder).inclusive = true
                Unit
            }
            // Pops inclusively up to the destination with id 0, then launches single top.
            9 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(0, inclusivePopUp as (PopUpToBuilder.() -> Unit))
                navigate.launchSingleTop = true
                Unit
            }
            // With inclusive set to false, home stays on the stack when these blocks are used by
            // kinds 25 and 29.
            24, 28 -> {
                (value as PopUpToBuilder).inclusive = false
                Unit
            }
            // Removes the tic-tac-toe route and everything above it. It does not set single top.
            11 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(TicTacToeRoute.TIC_TAC_TOE.route, ticTacToeInclusivePopUp as (PopUpToBuilder.() -> Unit))
                Unit
            }
            // Kinds 13 to 21 all pop the create-room route inclusively, so going back from a game
            // skips the lobby.
            13 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(CreateRoomRoute.route, NavOptionsAction.createRoomPopUpFirst as (PopUpToBuilder.() -> Unit))
                Unit
            }
            15 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(CreateRoomRoute.route, createRoomPopUpSecond as (PopUpToBuilder.() -> Unit))
                Unit
            }
            17 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(CreateRoomRoute.route, createRoomPopUpThird as (PopUpToBuilder.() -> Unit))
                Unit
            }
            19 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(CreateRoomRoute.route, createRoomPopUpFourth as (PopUpToBuilder.() -> Unit))
                Unit
            }
            21 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo(CreateRoomRoute.route, createRoomPopUpFifth as (PopUpToBuilder.() -> Unit))
                Unit
            }
            // Pops home inclusively, so the home that is opened afterwards replaces the old entry.
            23 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo("home", homeInclusivePopUp as (PopUpToBuilder.() -> Unit))
                Unit
            }
            25 -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo("home", keepHomePopUpFirst as (PopUpToBuilder.() -> Unit))
                navigate.launchSingleTop = true
                Unit
            }
            26, 27 -> {
               (value as NavOptionsBuilder).launchSingleTop = true
               Unit
            }
            else -> {
                val navigate = value as NavOptionsBuilder
                navigate.popUpTo("home", keepHomePopUpSecond as (PopUpToBuilder.() -> Unit))
                navigate.launchSingleTop = true
                Unit
            }
        }
    }
}
