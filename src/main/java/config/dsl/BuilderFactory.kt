/*
 * Runs the given block on a fresh ConfigBuilder and wraps that builder in a Config.
 */
package config.dsl

import builder.BlockFactory
import builder.BuildResult

object BuilderFactory : BlockFactory<ConfigBuilder> {

    override fun build(block: ConfigBuilder.() -> Unit): BuildResult =
        ConfigBuilder().apply(block).let(::Config)
}
