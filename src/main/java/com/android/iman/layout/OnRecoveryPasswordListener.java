package com.android.iman.layout;

/**
 * Escucha los cambios en el proceso definición de la contraseña.
 */
public interface OnRecoveryPasswordListener {
    /**
     * Se dispara cuando el usuario ha ingresado una nueva contraseña.
     * @param password Cadena de texto con una nueva contraseña.
     */
    void onPasswordSubmitted(String password);
}
