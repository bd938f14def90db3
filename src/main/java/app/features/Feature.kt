package app.features

/**
 * A flag that a [FeatureChecker] answers for; [FeatureFlag] lists the ad module's flags.
 */
interface Feature
