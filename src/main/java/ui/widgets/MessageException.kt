/*
 * Defines an open unchecked exception that carries a message, which other exception types can
 * extend.
 */
package ui.widgets

open class MessageException(message: String) : RuntimeException(message)
