/*
 * The two periods a Challenge can run over: daily or weekly.
 */
package com.zalritec.khelwala.domain.repository

enum class ChallengePeriod { DAILY, WEEKLY }
