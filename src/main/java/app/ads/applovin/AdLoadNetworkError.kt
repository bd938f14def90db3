package app.ads.applovin

// Одна ошибка загрузки от одной конкретной рекламной сети (по данным waterfall).
data class AdLoadNetworkError(
    val name: String,           // имя сети, уже отнормализованное через NetworkNameMapper
    val errorCode: Int,         // код ошибки, который вернула сеть (mediatedNetworkErrorCode)
    val errorMessage: String     // описание ошибки от сети, обрезается до 300 символов
)
