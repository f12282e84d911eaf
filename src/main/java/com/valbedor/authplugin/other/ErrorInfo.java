package com.valbedor.authplugin.other;

/**
 * An error answer for which no code or description was read: a PayResult made from it carries
 * neither.
 */
public class ErrorInfo {
}
