package com.zalritec.khelwala.feature.home.streak

import androidx.core.content.FileProvider

// StreakShareProvider.kt — file provider used when sharing streak content.
class StreakShareProvider : FileProvider()
