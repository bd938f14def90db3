/*
 * Singleton object with no members and no supertype besides Any.
 */
package app.http.body

object EmptyBody
