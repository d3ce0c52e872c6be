/*
 * Declares no fields or constructor, so an instance conveys only its type.
 */
package app.event;

public class HomeEvent {
}
