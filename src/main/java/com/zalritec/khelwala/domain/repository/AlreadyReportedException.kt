/*
 * An exception that takes no arguments and always carries the message "Already reported".
 */
package com.zalritec.khelwala.domain.repository

class AlreadyReportedException : Exception("Already reported")
