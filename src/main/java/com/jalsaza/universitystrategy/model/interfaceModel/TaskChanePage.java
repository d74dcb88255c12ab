/*
 * Declares no members, so it exposes only what InterfaceResponseBase provides.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class TaskChanePage extends InterfaceResponseBase {
}
