// Stand-in for the RenlaRix ad SDK's bidding partners (the SDK can't be had here): called members
// only.
package com.renlarix.sdk.internal.bidding

enum class Partner { LIVERAMP, NEUSTAR }
