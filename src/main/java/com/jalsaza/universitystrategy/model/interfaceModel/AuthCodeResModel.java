/*
 * Response carrying a single auth code string as its payload.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class AuthCodeResModel extends InterfaceResponseBase {
    public AuthCodeModel res;

    public class AuthCodeModel {
        public String authcode;
    }
}
