package ads.core

/**
 * The ad-review SDK's data on one blocked or reported ad, which SolmevelAdManager reports with its
 * block and report reasons (AppSolmevelDataKt).
 */
interface AppSolmevelData
