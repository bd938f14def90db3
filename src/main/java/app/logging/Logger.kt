package app.logging

import app.logging.Logger
import logging.LoggerFactory

// Фабрика логгеров: возвращает логгер с заданным именем.
fun createLogger(name: String): Logger = LoggerFactory.getLogger(name)
