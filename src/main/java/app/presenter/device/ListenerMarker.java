/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package app.presenter.device;

public interface ListenerMarker {
}
