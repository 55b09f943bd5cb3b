package runtime

/** The offline connection's job queue, as the in-process socket names it. */
typealias AiPlayer = app.scheduling.ScheduledJobs
