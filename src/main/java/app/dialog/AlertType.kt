/*
 * Alert kinds that createAlertDialog maps to a default title; NONE means the dialog gets no title
 * text.
 */
package app.dialog

enum class AlertType {
    NONE,
    INFORMATION,
    QUESTION,
    CONFIRMATION,
    WARNING,
    ERROR
}
