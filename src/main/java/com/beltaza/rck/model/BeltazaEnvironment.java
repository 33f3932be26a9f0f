/*
 * Declares three fixed environment values: alpha, beta and production.
 */
package com.beltaza.rck.model;

public enum BeltazaEnvironment {
    ALPHA,
    BETA,
    PRODUCTION
}
