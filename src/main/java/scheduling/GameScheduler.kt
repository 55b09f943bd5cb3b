package scheduling

/** The offline room's job queue, as the event broadcaster names it. */
typealias GameScheduler = app.scheduling.ScheduledJobs
