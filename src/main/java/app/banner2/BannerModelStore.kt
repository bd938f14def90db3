/*
 * Keeps one shared MaxAdapter list in a companion; getModelList returns that list object itself.
 */
package app.banner2

import app.nativead.mediation.MaxAdapter
import java.util.concurrent.CopyOnWriteArrayList

internal class BannerModelStore {

    companion object {
        private var models = CopyOnWriteArrayList<MaxAdapter>()

        /**
         * Swaps in a new list, so references taken earlier keep the old models.
         */
        fun replaceModels(models: List<MaxAdapter>): List<MaxAdapter> {
            this.models = CopyOnWriteArrayList()
            this.models.addAll(models)
            return this.models
        }

        fun getModelList(): List<MaxAdapter> {
            return models
        }

        fun clearModels() {
            models.clear()
        }
    }
}
