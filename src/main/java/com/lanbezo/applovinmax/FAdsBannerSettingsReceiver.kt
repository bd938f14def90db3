package com.lanbezo.applovinmax

typealias FAdsBannerSettingsReceiver = BannerConfigReceiver
